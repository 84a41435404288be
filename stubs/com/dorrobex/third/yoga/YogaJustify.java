package com.dorrobex.third.yoga;

/** Stand-in for the maker's repackaged Yoga layout engine (no jar is served). */
public enum YogaJustify {
	FLEX_START, CENTER, FLEX_END, SPACE_BETWEEN, SPACE_AROUND, SPACE_EVENLY
}
