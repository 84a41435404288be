package com.chinaums.pppay.unify;

/** Stand-in for the unified pay SDK (a billing service): hears how a payment ended. */
public interface UnifyPayListener {
	void onResult(String resultStr, String error_code);
}
