package com.dorrobex.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

/**
 * Stand-in for the maker's repackaged Glide: hands on to Glide 3.7.0.
 */
public class Glide {

	public static RequestManager with(Context context) {
		return com.bumptech.glide.Glide.with(context);
	}
}
