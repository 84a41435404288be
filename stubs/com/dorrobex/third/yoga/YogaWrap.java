package com.dorrobex.third.yoga;

/** Stand-in for the maker's repackaged Yoga layout engine (no jar is served). */
public enum YogaWrap {
	NO_WRAP, WRAP, WRAP_REVERSE
}
