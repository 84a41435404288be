package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the host engine's resource lookup: layouts and ids by name in the app's resources.
 */
public class UZResourcesIDFinder {

	static Context sContext;

	public static int getResLayoutID(String name) {
		return sContext.getResources().getIdentifier(name, "layout", sContext.getPackageName());
	}

	public static int getResIdID(String name) {
		return sContext.getResources().getIdentifier(name, "id", sContext.getPackageName());
	}
}
