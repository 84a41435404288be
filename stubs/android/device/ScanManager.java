package android.device;

import android.app.ActivityThread;
import android.content.Intent;

/**
 * Stand-in for the urovo scanner device (not rebuilt): a decode delivers the barcode that the user
 * gave in the system property pda.barcode as the device does, a broadcast of the action set as
 * parameter 200000 with byte[] "barcode" and int "length". With no barcode nothing is delivered.
 * The action is the one the device is set to send, given in pda.action, by default the factory one.
 */
public class ScanManager {

	private static final int ACTION_PARAMETER = 200000;
	private static final String ACTION = "android.intent.ACTION_DECODE_DATA";

	public boolean openScanner() {
		return true;
	}

	public boolean switchOutputMode(int mode) {
		return true;
	}

	public void setOutputParameter(int id, int value) {
	}

	public String[] getParameterString(int[] ids) {
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = ids[i] == ACTION_PARAMETER ? System.getProperty("pda.action", ACTION) : "";
		}
		return values;
	}

	public boolean startDecode() {
		String barcode = System.getProperty("pda.barcode");
		if (null != barcode) {
			byte[] bytes = barcode.getBytes();
			Intent intent = new Intent(System.getProperty("pda.action", ACTION)).putExtra("barcode", bytes).putExtra("length", bytes.length);
			ActivityThread.currentApplication().sendBroadcast(intent);
		}
		return true;
	}
}
