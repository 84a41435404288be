package cn.pda.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the rfid scanner device (not rebuilt): a scan delivers the barcode that the user
 * gave in the system property pda.barcode as the device does, Message 1001 on the handler with
 * byte[] "dataBytes". With no barcode nothing is delivered. With pda.rfid=absent there is no device
 * to open, and creating the thread fails.
 */
public class ScanThread extends Thread {

	private final Handler mHandler;

	public ScanThread(Handler handler) {
		if ("absent".equals(System.getProperty("pda.rfid"))) {
			throw new IllegalStateException("no rfid scanner");
		}
		mHandler = handler;
	}

	public void scan() {
		String barcode = System.getProperty("pda.barcode");
		if (null != barcode) {
			Bundle data = new Bundle();
			data.putByteArray("dataBytes", barcode.getBytes());
			Message msg = mHandler.obtainMessage(1001);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
