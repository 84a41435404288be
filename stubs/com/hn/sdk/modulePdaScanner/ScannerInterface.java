package com.hn.sdk.modulePdaScanner;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the idata scanner device (not rebuilt): a scan delivers the barcode that the user
 * gave in the system property pda.barcode as the device does, a broadcast of
 * android.intent.action.SCANRESULT with the extra "value". With no barcode nothing is delivered.
 */
public class ScannerInterface {

	private final Context mContext;

	public ScannerInterface(Context context) {
		mContext = context;
	}

	public void open() {
	}

	public void setOutputMode(int mode) {
	}

	public void enablePlayBeep(boolean enable) {
	}

	public void enableFailurePlayBeep(boolean enable) {
	}

	public void scan_start() {
		String barcode = System.getProperty("pda.barcode");
		if (null != barcode) {
			mContext.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", barcode));
		}
	}
}
