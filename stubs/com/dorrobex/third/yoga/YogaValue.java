package com.dorrobex.third.yoga;

/**
 * Stand-in for the maker's repackaged Yoga layout engine (no jar is served): a style value read
 * from a number ("12"), a percentage ("50%" gives 50), "auto" or "undefined" (NaN for both).
 */
public class YogaValue {

	public final float value;

	public YogaValue(float value) {
		this.value = value;
	}

	public static YogaValue parse(String s) {
		if ("undefined".equals(s) || "auto".equals(s)) {
			return new YogaValue(Float.NaN);
		}
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1);
		}
		return new YogaValue(Float.parseFloat(s));
	}
}
