package com.dorrobex.third.yoga;

/** Stand-in for the maker's repackaged Yoga layout engine (no jar is served). */
public enum YogaAlign {
	AUTO, FLEX_START, CENTER, FLEX_END, STRETCH, BASELINE, SPACE_BETWEEN, SPACE_AROUND
}
