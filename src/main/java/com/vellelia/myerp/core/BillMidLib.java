/*
 * Static client stubs for calls to a remote middle tier, with no instance state. Each method
 * builds a Request naming a remote class and method, fills positional parameters with addPara,
 * declares the reply type, calls request() and then casts getReturnValue or reads a parameter slot
 * back. Overloads that take a document lock it while the call runs, and those passing an
 * IRefBillDocument call updateStatusIfNeed after the reply. The query overloads funnel into full
 * versions that turn null option flags into false.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billmeta.billdocument.RefBillDocument;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Date;

public class BillMidLib {
	private BillMidLib() {
	}

	/**
	 * Round-trips the whole array as a string: saveToStr goes out through the String overload and
	 * loadFromStr replaces the contents with the reply. Holding the array's monitor keeps other
	 * code synchronized on the same array from changing it between save and load. The call runs
	 * under documents.getEnv(), not the env argument.
	 */
	public static void MBillContext_MidOperation(final BillDocumentArray documents, final int mode, final String operation,
			final Env env) {
		synchronized (documents) {
			documents.loadFromStr(
					MBillContext_MidOperation(operation, mode, documents.saveToStr(), documents.getEnv()));
		}
	}

	/**
	 * Wraps the document in a RefBillDocument so the IRefBillDocument overload can send it and
	 * refresh its status, all while holding the document's monitor; as above, the document's own
	 * Env is used.
	 */
	public static final void MBillContext_MidSubOperation(final BillDocument document, final String operation, final Env env)
			throws Throwable {
		synchronized (document) {
			MBillContext_MidSubOperation(new RefBillDocument(document), operation,
					document.getEnv());
		}
	}

	/**
	 * No reply type is declared, so the only outcome on the client side is the updateStatusIfNeed
	 * call on the passed document.
	 */
	public static void MBillContext_MidSubOperation(final IRefBillDocument document, final String operation, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.MidSubOperationRefDoc, env);
		request.addPara(0, document, (byte) 2);
		request.addPara(1, operation);
		request.request();
		document.updateStatusIfNeed();
	}

	/**
	 * Parameter order is operation, boxed mode, content, matching the byte[] overloads, which
	 * differ only in declaring an array reply.
	 */
	public static String MBillContext_MidOperation(final String operation, final int mode, final String content, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.MidOperation, env);
		request.addPara(0, operation);
		request.addPara(1, Integer.valueOf(mode));
		request.addPara(2, content);
		request.addReturnString();
		request.request();
		final String returnValue;
		return (returnValue = (String) request.getReturnValue());
	}

	public static byte[] MBillContext_MidOperation(final String operation, final int mode, final byte[] content, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.MidOperation, env);
		request.addPara(0, operation);
		request.addPara(1, Integer.valueOf(mode));
		request.addPara(2, content);
		request.addReturnArray();
		request.request();
		return (byte[]) request.getReturnValue();
	}

	/**
	 * Points the shared Env at dsn for this single call and calls MidOperationEx rather than
	 * MidOperation. The finally block restores the previous DSN even if request() throws, but
	 * other code reading this Env during the call sees dsn.
	 */
	public static byte[] MBillContext_MidOperation(final String operation, final int mode, final byte[] content, final Env env,
			final String dsn) {
		String originalDsn = env.getDSN();
		try {
			env.setDSN(dsn);
			final Request request = new Request(MidClassName.BillMidLib_MBillContext,
					MidMethodName.MidOperationEx, env);
			request.addPara(0, operation);
			request.addPara(1, Integer.valueOf(mode));
			request.addPara(2, content);
			request.addReturnArray();
			request.request();
			byte[] returnValue = (byte[]) request.getReturnValue();
			return returnValue;
		} finally {
			env.setDSN(originalDsn);
		}
	}

	/**
	 * Sends single as true. Any Throwable from the full overload is rethrown unchanged through
	 * sneakyThrow, so this overload needs no throws clause.
	 */
	public static BKRowSet MBillContext_DBQueryPre(final Object[] params, final boolean option, final boolean noResult,
			final Env env) {
		try {
			return MBillContext_DBQueryPre(params, Boolean.valueOf(option), Boolean.valueOf(noResult), true, env);
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public static BKRowSet MBillContext_DBQueryPre(final Object[] params, final Env env) throws Throwable {
		return MBillContext_DBQueryPre(params, false, false, env);
	}

	/**
	 * The params array is serialized to bytes with ByteUtil.toBytes before sending. Only option
	 * and single go to the server; noResult stays local and only decides whether the reply is
	 * handed back.
	 */
	public static BKRowSet MBillContext_DBQueryPre(final Object[] params, Boolean option, Boolean noResult, final boolean single,
			final Env env) throws Throwable {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.DBQueryPre, env);
		if (option == null) {
			option = false;
		}
		if (noResult == null) {
			noResult = false;
		}
		request.addPara(0, ByteUtil.toBytes(params));
		request.addPara(1, option);
		request.addPara(2, Boolean.valueOf(single));
		request.addReturnObject();
		request.request();
		// when no result is wanted the query runs but nothing is returned
		if (!noResult.booleanValue()) {
			final BKRowSet returnValue;
			return (returnValue = (BKRowSet) request.getReturnValue());
		}
		return null;
	}

	/**
	 * Same parameter layout as DBQueryPre, but the SQL text is sent as is. For example, option
	 * null and noResult null are treated as false, so the rowset is returned.
	 */
	public static BKRowSet MBillContext_DBQuery(final String sql, Boolean option, Boolean noResult, final boolean single,
			final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.DBQuery, env);
		if (option == null) {
			option = false;
		}
		if (noResult == null) {
			noResult = false;
		}
		request.addPara(0, sql);
		request.addPara(1, option);
		request.addPara(2, Boolean.valueOf(single));
		request.addReturnObject();
		request.request();
		if (!noResult.booleanValue()) {
			final BKRowSet returnValue;
			return (returnValue = (BKRowSet) request.getReturnValue());
		}
		return null;
	}

	/**
	 * Fixes single to true, so callers of this overload and the two-argument one below always
	 * query in single mode.
	 */
	public static BKRowSet MBillContext_DBQuery(final String sql, final boolean option, final boolean noResult,
			final Env env) {
		return MBillContext_DBQuery(sql, Boolean.valueOf(option), Boolean.valueOf(noResult), true, env);
	}

	public static BKRowSet MBillContext_DBQuery(final String sql, final Env env) {
		return MBillContext_DBQuery(sql, false, false, env);
	}

	/**
	 * Defaults to option false, noResult false and single true.
	 */
	public static BKRowSet[] MBillContext_DBBatchQuery(final String[] sqls, final Env env) {
		return MBillContext_DBBatchQuery(sqls, false, false, true, env);
	}

	/**
	 * The whole SQL array goes in slot 0, and the reply is cast to a BKRowSet array, presumably
	 * one rowset per statement in order.
	 */
	public static BKRowSet[] MBillContext_DBBatchQuery(final String[] sqls, Boolean option, Boolean noResult, final boolean single,
			final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.DBBatchQuery, env);
		if (option == null) {
			option = false;
		}
		if (noResult == null) {
			noResult = false;
		}
		request.addPara(0, sqls);
		request.addPara(1, option);
		request.addPara(2, Boolean.valueOf(single));
		request.addReturnObject();
		request.request();
		if (!noResult.booleanValue()) {
			final BKRowSet[] returnValue;
			return (returnValue = (BKRowSet[]) request.getReturnValue());
		}
		return null;
	}

	/**
	 * Sends four parallel arrays in slots 0 to 3 and declares no reply; failures surface only
	 * through request().
	 */
	public static void MBillContext_DBBatchUpdate(final Env env, final String[] names, final String[] statements,
			final BKRowSet[] rowSets, final String[] extras) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.DBBatchUpdate, env);
		request.addPara(0, names);
		request.addPara(1, statements);
		request.addPara(2, rowSets);
		request.addPara(3, extras);
		request.request();
	}

	/**
	 * The reply is unboxed, so a null reply throws NullPointerException here.
	 */
	public static int MBillContext_GetAutoID(final String key, final int count, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.GetAutoID, env);
		request.addPara(0, key);
		request.addPara(1, Integer.valueOf(count));
		request.addReturnInt();
		request.request();
		return ((Integer) request.getReturnValue()).intValue();
	}

	/**
	 * Evaluates the expression on the server against the document, then refreshes the document's
	 * status before returning the raw reply object.
	 */
	public static Object MBillContext_MidEvalExp(final IRefBillDocument document, final String expression, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.MidEvalExp, env);
		request.addPara(0, document, (byte) 2);
		request.addPara(1, expression);
		request.addReturnObject();
		request.request();
		document.updateStatusIfNeed();
		final Object returnValue;
		return returnValue = request.getReturnValue();
	}

	/**
	 * The result comes from parameter slot 0 after the call rather than from a return value, so
	 * the string sent in slot 0 is replaced by whatever the server puts there.
	 */
	public static String MBillContext_MidSubOperation(final String documentStr, final String operation, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.MidSubOperation, env);
		request.addPara(0, documentStr, (byte) 2);
		request.addPara(1, operation);
		request.request();
		final String paraValue;
		return (paraValue = (String) request.getParaValue(0));
	}

	/**
	 * A blank or null bill type returns null without contacting the server.
	 */
	public static BKRowSet MBillGetMapTree_GetMapTreeByBillType(final String billType, final Env env) {
		if (StringUtil.isBlankOrNull(billType)) {
			return null;
		}
		final Request request = new Request(MidClassName.BillMidLib_MBillGetMapTree,
				MidMethodName.GetMapTreeByBillType, env);
		request.addPara(0, billType);
		request.addReturnObject();
		request.request();
		final BKRowSet returnValue;
		return returnValue = (BKRowSet) request.getReturnValue();
	}

	/**
	 * In/out parameter: mapTree.refValue goes out in slot 2 and is replaced by the slot's value
	 * after the call, which must be a BKRowSet or the cast fails.
	 */
	public static void MBillGetMapTree_AddNewMapTree(final String billType, final String mapKey, final RefParameter mapTree,
			final String mapOption, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillGetMapTree,
				MidMethodName.AddNewMapTree, env);
		request.addPara(0, billType);
		request.addPara(1, mapKey);
		request.addPara(2, mapTree.refValue, (byte) 2);
		request.addPara(3, mapOption);
		request.request();
		mapTree.refValue = (BKRowSet) request.getParaValue(2);
	}

	public static BKRowSet MBillOperator_GetBillNoRow(final int billId, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillOperator,
				MidMethodName.GetBillNoRow, env);
		request.addPara(0, Integer.valueOf(billId));
		request.addReturnObject();
		request.request();
		return (BKRowSet) request.getReturnValue();
	}

	public static Boolean MBillOperator_UpdateAttachMent(final String attachment, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillOperator,
				MidMethodName.UpdateAttachMent, env);
		request.addPara(0, attachment);
		request.addReturnBoolean();
		request.request();
		return (Boolean) request.getReturnValue();
	}

	public static Object MBillOperator_Invoke(final String target, final String method, final String argument,
			final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillOperator,
				MidMethodName.Invoke, env);
		request.addPara(0, target);
		request.addPara(1, method);
		request.addPara(2, argument);
		request.addReturnObject();
		request.request();
		return request.getReturnValue();
	}

	/**
	 * The period goes in slot 0 with the literal "Period" in slot 1, and the next period is read
	 * back from slot 0, so it comes back in the boxed form the server left there.
	 */
	public static Object MDate2Period_GetNextPeriod(final int period, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillDate2Period,
				MidMethodName.getNextPeriod, env);
		request.addPara(0, Integer.valueOf(period), (byte) 2);
		request.addPara(1, "Period");
		request.request();
		return request.getParaValue(0);
	}

	/**
	 * Mirrors GetNextPeriod with the same slot layout, reading the previous period back from slot
	 * 0.
	 */
	public static Object MDate2Period_GetPreviousPeriod(final int period, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillDate2Period,
				MidMethodName.getPreviousPeriod, env);
		request.addPara(0, Integer.valueOf(period), (byte) 2);
		request.addPara(1, "Period");
		request.request();
		return request.getParaValue(0);
	}

	public static Object MBillContext_DBQueryFieldValue(final String sql, final String fieldName, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.DBQueryFieldValue, env);
		request.addPara(0, sql);
		request.addPara(1, fieldName);
		request.addReturnObject();
		request.request();
		return request.getReturnValue();
	}

	/**
	 * Sends the sequence name, value and count in that order; as with GetAutoID, the reply is
	 * unboxed and must not be null.
	 */
	public static int MBillSequence_getSequence(final String sequenceName, final int value, final int count, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillSequence,
				MidMethodName.getSequence, env);
		request.addPara(0, sequenceName);
		request.addPara(1, Integer.valueOf(value));
		request.addPara(2, Integer.valueOf(count));
		request.addReturnInt();
		request.request();
		final int returnValue;
		return (returnValue = ((Integer) request.getReturnValue()).intValue());
	}

	public static String getMachineCode(final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_License,
				MidMethodName.GetMachineCode, env);
		request.addReturnString();
		request.request();
		return (String) request.getReturnValue();
	}

	public static String MBillContext_getServerName(final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.getServerName, env);
		request.addReturnString();
		request.request();
		return (String) request.getReturnValue();
	}

	public static int MBillContext_getServerPort(final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.getServerPort, env);
		request.addReturnString();
		request.request();
		return ((Integer) request.getReturnValue()).intValue();
	}

	/**
	 * Returns null when the reply is null or not an object array. A non-null Object[] that is not
	 * a String[] at run time makes the cast throw ClassCastException.
	 */
	public static String[] MBillMigrate_ReMigrate(final String param, final Env env) throws Throwable {
		final Request request = new Request(MidClassName.BillMidLib_MBillMigrate,
				MidMethodName.ReMigrate, env);
		request.addPara(0, param);
		request.addReturnArray();
		request.request();
		Object returnValue;
		if ((returnValue = request.getReturnValue()) != null && returnValue instanceof Object[]) {
			final String[] names;
			return names = (String[]) returnValue;
		}
		return null;
	}

	public static void MBillBalanceMigrate_BalanceMigrate(final Date date, final String option, final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillBalanceMigrate,
				MidMethodName.BalanceMigrate, env);
		request.addPara(0, new BKDate(date));
		request.addPara(1, option);
		request.request();
	}

	/**
	 * Runs under App.getGlobalEnv() rather than a caller's Env, as does getDogExist below.
	 */
	public static String MBillContext_getModuleSynUserCountStr() {
		final Request request = new Request(MidClassName.License_MapDogUtil,
				MidMethodName.getModuleSynUserCountStr, App.getGlobalEnv());
		request.addReturnString();
		request.request();
		return (String) request.getReturnValue();
	}

	/**
	 * Unboxes the Boolean reply, so a null reply throws NullPointerException.
	 */
	public static boolean MBillContext_getDogExist() {
		final Request request = new Request(MidClassName.License_MapDogUtil,
				MidMethodName.getDogExist, App.getGlobalEnv());
		request.addReturnBoolean();
		request.request();
		return ((Boolean) request.getReturnValue()).booleanValue();
	}

	/**
	 * args must not be null, since its length is read directly; an empty array sends only the four
	 * fixed parameters. For example, two extra args land in slots 4 and 5.
	 */
	public static Object MBillContext_CallMidMethod(final IRefBillDocument document, final String methodName, final boolean firstOption,
			final boolean secondOption, final Env env, final Object[] args) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.CallMidMethod, env);
		request.addPara(0, document, (byte) 2);
		request.addPara(1, methodName);
		request.addPara(2, Boolean.valueOf(firstOption));
		request.addPara(3, Boolean.valueOf(secondOption));
		// extra arguments follow the four fixed parameters
		for (int i = 0; i < args.length; ++i) {
			request.addPara(i + 4, args[i]);
		}
		request.addReturnObject();
		request.request();
		document.updateStatusIfNeed();
		final Object returnValue;
		return returnValue = request.getReturnValue();
	}

	/**
	 * Same null and type rule as ReMigrate: only an Object[] reply is cast to String[].
	 */
	public static String[] MBillMigrate_getDynamicThirdClientJarNames(final Env env) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.getDynamicThirdClientJarNames, env);
		request.addReturnArray();
		request.request();
		Object returnValue;
		if ((returnValue = request.getReturnValue()) != null && returnValue instanceof Object[]) {
			final String[] jarNames;
			return jarNames = (String[]) returnValue;
		}
		return null;
	}

	public static BKRowSet MDimensionData_loadDetailData(final Env env, final String key, final BKRowSet rowSet)
			throws Throwable {
		final Request request = new Request(MidClassName.MDimensionData,
				MidMethodName.loadDimensionDetailData, env);
		request.addPara(0, key);
		request.addPara(1, rowSet);
		request.addReturnObject();
		request.request();
		return (BKRowSet) request.getReturnValue();
	}

	/**
	 * Sends the raw data bytes, key and rowset in slots 0 to 2 and returns the reply as a
	 * BKRowSet.
	 */
	public static BKRowSet MDimensionData_loadBranchData(final Env env, final byte[] data, final String key,
			final BKRowSet rowSet) throws Throwable {
		final Request request = new Request(MidClassName.MDimensionData,
				MidMethodName.loadDimensionBranchData, env);
		request.addPara(0, data);
		request.addPara(1, key);
		request.addPara(2, rowSet);
		request.addReturnObject();
		request.request();
		return (BKRowSet) request.getReturnValue();
	}

	/**
	 * The SQL and its parameter array go as two separate slots, with no byte serialization, unlike
	 * DBQueryPre.
	 */
	public static BKRowSet MBillContext_getPrepareResultSet(final Env env, final String sql, final Object[] params) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.getPrepareResultSet, env);
		request.addPara(0, sql);
		request.addPara(1, params);
		request.addReturnObject();
		request.request();
		final BKRowSet returnValue;
		return returnValue = (BKRowSet) request.getReturnValue();
	}

	/**
	 * Declares no reply, so success is known only by request() returning.
	 */
	public static void MBillContext_executePrepareUpdate(final Env env, final String sql, final Object[] params) {
		final Request request = new Request(MidClassName.BillMidLib_MBillContext,
				MidMethodName.executePrepareUpdate, env);
		request.addPara(0, sql);
		request.addPara(1, params);
		request.request();
	}

	public static byte[] MBillCommon_getItemBodyPanel(final Env env, final String key) {

		final Request request = new Request(MidClassName.MBillCommon,
				MidMethodName.getItemBodyPanel, env);
		request.addPara(0, key);
		request.addReturnObject();
		request.request();
		return (byte[]) request.getReturnValue();

	}

	/**
	 * Sends the page index and page size boxed after the parameter string and returns one
	 * BKRowSet.
	 */
	public static BKRowSet MBillDoc_LoadOneTableData(final Env env, final String parameters, final int pageIndex,
			final int pageSize) {
		final Request request = new Request(MidClassName.MBillDoc,
				MidMethodName.LoadOneTableData, env);
		request.addPara(0, parameters);
		request.addPara(1, Integer.valueOf(pageIndex));
		request.addPara(2, Integer.valueOf(pageSize));
		request.addReturnObject();
		request.request();
		return (BKRowSet) request.getReturnValue();
	}

	// rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is unchecked, so the original throwable propagates as is. The
		// RuntimeException return type lets callers write throw sneakyThrow(e) to satisfy the
		// compiler.
		throw (T) t;
	}
}
