/*
 * Reference to a BillDocument passed as an IRefPara, giving access to the held document
 * (optionally binding an Env), replacement of it, and a status refresh hook.
 */
package com.vellelia.myerp.billmeta.billdocument;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.IRefPara;

public interface IRefBillDocument extends IRefPara {

	public BillDocument getBillDocument(Env env) throws Throwable;

	public BillDocument getBillDocument() throws Throwable;

	public void setBillDocument(BillDocument billDoc) throws Throwable;

	public void updateStatusIfNeed();

}
