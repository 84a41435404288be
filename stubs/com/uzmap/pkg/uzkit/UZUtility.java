package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for the host engine's utility kit: CSS colours, dp to pixels, local images and the
 * external storage path.
 */
public class UZUtility {

	/** Reads #rgb, #rrggbb, #rrggbbaa and rgba(r,g,b,a) with a from 0 to 1. */
	public static int parseCssColor(String color) {
		String css = color.trim();
		if (css.startsWith("rgba(")) {
			String[] parts = css.substring(5, css.indexOf(')')).split(",");
			return Color.argb(Math.round(Float.parseFloat(parts[3].trim()) * 255),
					Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		}
		String hex = css.substring(1);
		if (hex.length() == 3) {
			hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
		}
		if (hex.length() == 6) {
			hex += "ff";
		}
		long rgba = Long.parseLong(hex, 16);
		return (int) ((rgba & 0xff) << 24 | rgba >> 8);
	}

	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** The image at an absolute path, or null where no such file is. */
	public static Bitmap getLocalImage(String path) {
		return TextUtils.isEmpty(path) || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
	}

	public static String getExternaStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
