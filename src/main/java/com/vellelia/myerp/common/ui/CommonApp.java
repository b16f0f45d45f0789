/*
 * Keeps per-context lists of JSON commands and JavaScript strings as IContext attributes, and
 * derives two run-mode flags from DataConstant.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.intf.IContext;

import java.util.ArrayList;

import net.sf.json.JSONObject;

public class CommonApp {

	public static void addCommands(IContext context, JSONObject cmd) {
		ArrayList<JSONObject> list = (ArrayList<JSONObject>) context.getAttribute("WEB_CMDLIST");
		// The list is created on the first add and stored in the context, so later calls append to
		// the same list; getCommands and getJavascriptList return null until then.
		if (list == null) {
			list = new ArrayList<JSONObject>();
			context.setAttribute("WEB_CMDLIST", list);
		}
		list.add(cmd);
	}

	public static ArrayList<JSONObject> getCommands(IContext context) {
		ArrayList<JSONObject> list = (ArrayList<JSONObject>) context.getAttribute("WEB_CMDLIST");
		return list;
	}

	public static void addJavascriptList(IContext context, String js) {
		ArrayList<String> list = (ArrayList<String>) context.getAttribute("WEB_JSLIST");
		if (list == null) {
			list = new ArrayList<String>();
			context.setAttribute("WEB_JSLIST", list);
		}
		list.add(js);
	}

	public static ArrayList<String> getJavascriptList(IContext context) {
		ArrayList<String> list = (ArrayList<String>) context.getAttribute("WEB_JSLIST");
		return list;
	}

	public static boolean isWebMid() {
		// A null isWebCall value counts as false; with STARTWITHAPP and isNewDesigner both false,
		// the result is true regardless of isWebCall.
		return (!DataConstant.STARTWITHAPP && !DataConstant.isNewDesigner)
				|| (DataConstant.isWebCall.get() != null && DataConstant.isWebCall.get());
	}

	public static boolean canPaint() {
		// Reduces to true when any of STARTWITHAPP, SHOWMONITOR or isNewDesigner is true.
		return (DataConstant.STARTWITHAPP || (!DataConstant.STARTWITHAPP && DataConstant.SHOWMONITOR)
				|| DataConstant.isNewDesigner);
	}
}
