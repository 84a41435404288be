/*
 * Static helpers that build a JSONObject and hand it to the context's success or error callback.
 * The status and msg forms always pass true as the delete flag. The map forms pass the caller's
 * flag through unchanged.
 */
package com.dorrobex.paypluginlibrary.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Answers a module call on its context: success or error, with the given entries as JSON.
 */
public class MouleUtil {

	public static void succes(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}

	public static void succes(UZModuleContext moduleContext, Map<String, Object> map, boolean delete) {
		moduleContext.success(new JSONObject(map), delete);
	}

	/**
	 * Puts msg under the msg key only. A null msg makes put remove the key, so the error body is
	 * then {}.
	 */
	public static void error(UZModuleContext moduleContext, String msg) {
		JSONObject err = new JSONObject();
		try {
			err.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.error(err, true);
	}

	public static void error(UZModuleContext moduleContext, Map<String, Object> map, boolean delete) {
		moduleContext.error(new JSONObject(map), delete);
	}
}
