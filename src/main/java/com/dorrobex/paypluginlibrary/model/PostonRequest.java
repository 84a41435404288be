/*
 * Holds one payment order as public string fields and turns it into a JSON object by reflection
 * over every public field. A field added here joins the JSON body with no change to toString().
 */
package com.dorrobex.paypluginlibrary.model;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Order posted for aliPay and posFastPay; toString() is the JSON body that is sent.
 */
public class PostonRequest {
	public String tid;
	public String msgSrc;
	public String requestTimestamp;
	public String merOrderId;
	public String totalAmount;
	public String mid;
	public String msgType;
	public String instMid;
	public String msgId;
	public String orderSource;
	public String mobile;
	public String merchantUserId;
	public String sign;
	public String secureTransaction;
	public String srcReserve;
	public String notifyUrl;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		// Unset fields are null. Android's JSONObject.put with a null value removes the key, so
		// the body carries only the fields that were set.
		for (Field field : getClass().getFields()) {
			try {
				json.put(field.getName(), field.get(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}
