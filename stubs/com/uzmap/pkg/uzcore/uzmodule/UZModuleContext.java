package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the host engine's call context: the params JSON of one call from JavaScript, the
 * window it came from, and the callback that success and error answer. An answer with delete set
 * removes the callback, so later answers on this context go nowhere.
 */
public class UZModuleContext {

	public interface Callback {
		void onResult(boolean success, JSONObject ret);
	}

	private final JSONObject mParams;
	private final UZWebView mWebView;
	private Callback mCallback;

	public UZModuleContext(JSONObject params, UZWebView webView, Callback callback) {
		mParams = params;
		mWebView = webView;
		mCallback = callback;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name) {
		return mParams.optInt(name);
	}

	public double optDouble(String name) {
		return mParams.optDouble(name);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mParams.optBoolean(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return mParams.optJSONObject(name);
	}

	public JSONArray optJSONArray(String name) {
		return mParams.optJSONArray(name);
	}

	public Context getContext() {
		return mWebView.getActivity();
	}

	public void success(JSONObject ret, boolean delete) {
		answer(true, ret, delete);
	}

	public void error(JSONObject err, boolean delete) {
		answer(false, err, delete);
	}

	private void answer(boolean success, JSONObject ret, boolean delete) {
		Callback callback = mCallback;
		if (delete) {
			mCallback = null;
		}
		if (null != callback) {
			callback.onResult(success, ret);
		}
	}

	/**
	 * fs:// is the app's files folder and widget:// the widget folder; other paths and URLs stay.
	 */
	public String makeRealPath(String path) {
		if (path.startsWith("fs://")) {
			return new File(getContext().getFilesDir(), path.substring(5)).getAbsolutePath();
		}
		if (path.startsWith("widget://")) {
			return new File(mWebView.getWidgetDir(), path.substring(9)).getAbsolutePath();
		}
		return path;
	}
}
