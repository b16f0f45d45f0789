/*
 * Static helpers that convert bill documents and row sets to and from JSON, each delegating to
 * Json2Java or Java2Json. json2Doc takes the bill metadata and the environment from the given
 * context.
 */
package com.vellelia.myerp.mid.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.webservice.Java2Json;
import com.vellelia.myerp.webservice.Json2Java;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WebServiceUtil {
	public WebServiceUtil() {

	}

	public static BillDocument json2Doc(IMapContext billcontext, String sDocJson) throws Throwable {
		return Json2Java.json2Doc(sDocJson, billcontext.getBillMetaData(), billcontext.getEnv());
	}

	public static JSONObject doc2Json(BillDocument doc) throws Throwable {
		return Java2Json.doc2Json(doc);
	}

	public static JSONObject queryData2Json(BKRowSet rst) throws Throwable {
		return Java2Json.queryData2Json(rst);
	}

	public static BKRowSet Json2queryData(String sDocJson) throws Throwable {
		JSONObject jsonObjAll = JSONObject.fromObject(sDocJson);
		// Only the first element of the rstDatas array is converted and any others are ignored; an
		// absent or empty array throws instead of returning null.
		JSONArray rstDatasJson = jsonObjAll.getJSONArray("rstDatas");
		JSONObject rstJson = rstDatasJson.getJSONObject(0);
		return Json2Java.json2Rst(rstJson, null, -1);
	}

	public static JSONObject RowSet2Json(BKRowSet rst) throws Throwable {
		return Java2Json.rstData2Json(rst);
	}

	public static BKRowSet Json2RowSet(String sDocJson) throws Throwable {
		return Json2Java.json2rstData(sDocJson);
	}
}
