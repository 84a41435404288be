package com.chinaums.pppay.unify;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the unified pay SDK (a billing service, not rebuilt): no payment is ever made. Each
 * request is answered on the listener as cancelled, naming the channel it was sent to.
 */
public class UnifyPayPlugin {

	private static UnifyPayPlugin sInstance;
	private UnifyPayListener mListener;

	public static synchronized UnifyPayPlugin getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new UnifyPayPlugin();
		}
		return sInstance;
	}

	public void setListener(UnifyPayListener listener) {
		mListener = listener;
	}

	public void sendPayRequest(UnifyPayRequest request) {
		if (null == mListener) {
			return;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("payChannel", request.payChannel);
			result.put("resultMsg", "cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mListener.onResult(result.toString(), "1000");
	}
}
