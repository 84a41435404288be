package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat (served only as AARs; the r7 jar predates
 * this call): hands on to the framework. It hides r7's own ActivityCompat, which nothing here uses.
 */
public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
