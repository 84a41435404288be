package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the host engine's module base: the engine creates one module per window and calls
 * its jsmethod_NAME(UZModuleContext) methods.
 */
public class UZModule {

	protected Activity mContext;

	public UZModule(UZWebView webView) {
		mContext = webView.getActivity();
	}

	public Activity context() {
		return mContext;
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	/**
	 * Adds the view to the window's content with its layout params. The stand-in window has no
	 * frames and no scrolling page, so fixedOn and fixed change nothing.
	 */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
		ViewGroup content = (ViewGroup) mContext.findViewById(android.R.id.content);
		content.addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeView(view);
		}
	}
}
