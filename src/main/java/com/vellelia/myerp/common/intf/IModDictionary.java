package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * Dictionary operations of the client (save, open, delete, initialize, recover, start use), each
 * on the rows of all tables of dictionary itemKey.
 */
public interface IModDictionary {

	/** Returns the ID of the saved item. */
	public int operationSaveByID(String itemKey, RefParameter<BKRowSet[]> rst, Env env) throws Throwable;

	public int operationSaveByID(String itemKey, String sMidFormula, String sErrDesCaption,
			RefParameter<BKRowSet[]> aRst, BillDocument doc, Env env) throws Throwable;

	public void operationOpenByID(String itemKey, int id, RefParameter<BKRowSet[]> aRst, Env env) throws Throwable;

	public void operationDeleteByID(String itemKey, int id, RefParameter<BKRowSet[]> aRst, String formula,
			String desc, BillDocument doc, Env env) throws Throwable;

	public void operationInitialize(String itemKey, Env env) throws Throwable;

	public void operationRecover(String itemKey, int id, RefParameter<BKRowSet[]> aRst, Env env) throws Throwable;

	public void operationStartUse(String itemKey, int id, Env env) throws Throwable;
}
