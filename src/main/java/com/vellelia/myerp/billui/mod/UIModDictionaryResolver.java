/*
 * Implements IModDictionary by forwarding each operation to the same-named static method of
 * BKMItemDBProcess, passing the item key, id, row-set holder and environment unchanged. Where a
 * BillDocument is supplied, it is serialized with saveToStr and the resulting string is passed
 * instead.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IModDictionary;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

class UIModDictionaryResolver implements IModDictionary {

	@Override
	public int operationSaveByID(String itemKey, RefParameter<BKRowSet[]> rst, Env env) throws Throwable {
		return BKMItemDBProcess.operationSaveByID(itemKey, rst, env);
	}

	@Override
	public int operationSaveByID(String itemKey, String sMidFormula, String sErrDesCaption, RefParameter<BKRowSet[]> aRst,
			BillDocument doc, Env env) throws Throwable {

		// The document must be non-null here, because saveToStr is called on it.
		return BKMItemDBProcess.operationSaveByID(itemKey, sMidFormula, sErrDesCaption, aRst, doc.saveToStr(), env);
	}

	@Override
	public void operationOpenByID(String itemKey, int id, RefParameter<BKRowSet[]> aRst,
			Env env) throws Throwable {
		BKMItemDBProcess.operationOpenByID(itemKey, id, aRst, env);
	}

	@Override
	public void operationDeleteByID(String itemKey, int id, RefParameter<BKRowSet[]> aRst,
			String formula, String desc, BillDocument doc, Env env) throws Throwable {
		// The document is serialized here too, so the delete call needs a non-null document.
		BKMItemDBProcess.operationDeleteByID(itemKey, id, aRst, formula, desc, doc.saveToStr(), env);
	}

	@Override
	public void operationInitialize(String itemKey, Env env) throws Throwable {
		BKMItemDBProcess.operationInitialize(itemKey, env);
	}

	@Override
	public void operationRecover(String itemKey, int id, RefParameter<BKRowSet[]> aRst,
			Env env) throws Throwable {
		BKMItemDBProcess.operationRecover(itemKey, id, aRst, env);
	}

	@Override
	public void operationStartUse(String itemKey, int id, Env env)
			throws Throwable {
		BKMItemDBProcess.operationStartUse(itemKey, id, env);
	}

}
