package com.uzmap.pkg.uzcore;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the host engine's web view: the window (Activity) a module runs in and the widget
 * folder that widget:// paths point into. Creating it lets UZResourcesIDFinder use the app's
 * resources, as the engine does at start.
 */
public class UZWebView {

	private final Activity mActivity;
	private final File mWidgetDir;

	public UZWebView(Activity activity, File widgetDir) {
		mActivity = activity;
		mWidgetDir = widgetDir;
		UZResourcesIDFinder.sContext = activity.getApplicationContext();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public File getWidgetDir() {
		return mWidgetDir;
	}
}
