package com.qw.soul.permission.callbcak;

import android.content.Intent;

/** Stand-in for SoulPermission (not served): called when the user is back from the app details. */
public interface GoAppDetailCallBack {
	void onBackFromAppDetail(Intent intent);
}
