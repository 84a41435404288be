/*
 * A singleton lifecycle listener keeps one pending permission listener and one pending app-details
 * callback, answering and clearing each on the next Activity resume; init must run first.
 */
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.qw.soul.permission.bean.Special;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;
import com.qw.soul.permission.callbcak.SpecialPermissionListener;

/**
 * Stand-in for SoulPermission (not served), a small working replacement: it opens the system's
 * settings screens for this app and answers when an Activity of the app resumes, that is when the
 * user comes back.
 */
public class SoulPermission implements Application.ActivityLifecycleCallbacks {

	private static final SoulPermission INSTANCE = new SoulPermission();

	private Application mApplication;
	private Special mPendingSpecial;
	private SpecialPermissionListener mPendingListener;
	private Intent mPendingDetail;
	private GoAppDetailCallBack mPendingDetailCallBack;

	public static SoulPermission getInstance() {
		return INSTANCE;
	}

	public static void init(Application application) {
		if (null != INSTANCE.mApplication) {
			INSTANCE.mApplication.unregisterActivityLifecycleCallbacks(INSTANCE);
		}
		INSTANCE.mApplication = application;
		application.registerActivityLifecycleCallbacks(INSTANCE);
	}

	public boolean checkSpecialPermission(Special special) {
		// The Special given is ignored and write-settings access is always checked, unlike
		// SoulPermission, which checks the permission the Special names.
		return Settings.System.canWrite(mApplication);
	}

	public void checkAndRequestPermission(Special special, SpecialPermissionListener listener) {
		if (checkSpecialPermission(special)) {
			listener.onGranted(special);
			return;
		}
		mPendingSpecial = special;
		mPendingListener = listener;
		open(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	}

	public void goApplicationSettings(GoAppDetailCallBack callBack) {
		mPendingDetailCallBack = callBack;
		mPendingDetail = open(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	}

	private Intent open(String action) {
		Intent intent = new Intent(action, Uri.parse("package:" + mApplication.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplication.startActivity(intent);
		return intent;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		SpecialPermissionListener listener = mPendingListener;
		if (null != listener) {
			mPendingListener = null;
			if (checkSpecialPermission(mPendingSpecial)) {
				listener.onGranted(mPendingSpecial);
			} else {
				listener.onDenied(mPendingSpecial);
			}
		}
		GoAppDetailCallBack callBack = mPendingDetailCallBack;
		if (null != callBack) {
			mPendingDetailCallBack = null;
			callBack.onBackFromAppDetail(mPendingDetail);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
