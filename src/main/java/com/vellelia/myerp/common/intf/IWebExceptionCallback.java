package com.vellelia.myerp.common.intf;

import net.sf.json.JSONObject;

/**
 * Last look at the JSON answer of a web command that failed with error; returns the answer sent.
 */
public interface IWebExceptionCallback {

	public JSONObject deal(JSONObject result, Throwable error);
}
