package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Special;

/** Stand-in for SoulPermission (not served): the answer to a special permission request. */
public interface SpecialPermissionListener {
	void onGranted(Special permission);

	void onDenied(Special permission);
}
