/*
 * Client calls to message and SQL services on the middle tier. Each method builds a Request for a
 * fixed service class and method and fills positional parameter slots starting at 0. It then
 * declares the expected return kind, calls request() and only then reads and converts the reply.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;

import unnamed.MidDispatchRequest;

public class BillMidBiz {
	public static int MMessage_GetNewMessageNumber(Env env) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.GetNewMessageNumber, env);
		request.addReturnInt();
		request.request();
		// The reply's string form is converted by VariantConvertor.toInt, whereas the other int
		// methods use Integer.parseInt, which throws NumberFormatException on a non-numeric reply.
		int number = VariantConvertor.toInt(request.getReturnValue().toString());
		return number;
	}

	public static int MMessage_GetMessageID(Env env, Integer id, String text) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.GetMessageID, env);

		request.addPara(0, id);

		request.addPara(1, text);
		request.addReturnInt();
		request.request();

		return Integer.parseInt(request.getReturnValue().toString());
	}

	public static BKRowSet MMessage_getMessageByID(Env env, int messageId) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.GetMessageByID, env);

		request.addPara(0, Integer.valueOf(messageId));

		request.addReturnObject();
		request.request();
		BKRowSet rowSet = (BKRowSet) request.getReturnValue();

		return rowSet;
	}

	/**
	 * physical and param go in slots 1 and 2; the Boolean reply is unboxed, so a null reply would
	 * raise NullPointerException.
	 */
	public static boolean MMessage_DeleteMessage(Env env, Integer messageId, Boolean physical, Object param) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.DeleteMessage, env);

		request.addPara(0, messageId);

		request.addPara(1, physical);

		request.addPara(2, param);
		request.addReturnBoolean();
		request.request();

		return ((Boolean) request.getReturnValue()).booleanValue();
	}

	public static int MMessage_SendMessage(Env env, Integer[] receivers, BKDate date, int type, String title,
			String content) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.SendMessage, env);

		request.addPara(0, receivers);

		request.addPara(1, date);

		request.addPara(2, Integer.valueOf(type));

		request.addPara(3, title);

		request.addPara(4, content);
		request.addReturnInt();
		request.request();

		// Slot 1 is read back after the call and stored in the caller's BKDate refValue, making
		// date an in-out argument that must not be null.
		date.refValue = VarUtil.toBKDate(request.getParaValue(1));

		return Integer.parseInt(request.getReturnValue().toString());
	}

	public static void MMessage_OpenMessage(Env env, int messageId) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.OpenMessage, env);

		request.addPara(0, Integer.valueOf(messageId));
		// No return kind is declared and no result is read; only errors raised by the request
		// reach the caller.
		request.request();
	}

	public static int MMessage_GetMsgVersion(Env env) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.GetMsgVerion, env);

		request.addReturnInt();
		request.request();
		int version = Integer.parseInt(request.getReturnValue().toString());

		return version;
	}

	public static BKRowSet MMessage_getMessageList(Env env, int type) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.GetMessageList, env);

		request.addPara(0, Integer.valueOf(type));

		request.addReturnObject();
		request.request();
		BKRowSet rowSet = (BKRowSet) request.getReturnValue();
		return rowSet;
	}

	public static BKRowSet MMessage_SelectCheckID(Env env, String checkId) {
		Request request = new Request(MidClassName.BillMidBiz_MMessage, MidMethodName.SelectCheckID, env);

		request.addPara(0, checkId);

		request.addReturnObject();
		request.request();
		BKRowSet rowSet = (BKRowSet) request.getReturnValue();
		return rowSet;
	}
	public static String MGetDLLSQL_getMAPDLLSQL(Env env) {
	    // Uses MidDispatchRequest with the service and method given as strings instead of
	    // MidClassName and MidMethodName constants.
	    Request request = new MidDispatchRequest(env, "BillMidBiz_MGetDLLSQL", "getMAPDLLSQL");
	    request.addReturnString();

	    request.request();

	    // The cast lets a null reply pass through as null.
	    String sql = (String)request.getReturnValue();

	    return sql;
	  }
}
