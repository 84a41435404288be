package com.chinaums.pppay.unify;

/** Stand-in for the unified pay SDK (a billing service): one payment request for a channel. */
public class UnifyPayRequest {
	public String payChannel;
	public String payData;
}
