package com.qw.soul.permission.bean;

/** Stand-in for SoulPermission (not served): the special permission that pdaScanner asks for. */
public enum Special {
	WRITE_SETTINGS
}
