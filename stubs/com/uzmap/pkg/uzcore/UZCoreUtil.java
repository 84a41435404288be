package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

/**
 * Stand-in for the host engine's core helper: pixels to dp at the display's density.
 */
public class UZCoreUtil {

	public static int pixToDip(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
