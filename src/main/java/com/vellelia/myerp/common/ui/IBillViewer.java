/*
 * Declares the contract for a bill viewer: its environment and identifiers (meta key, session,
 * client, view and context IDs), value access, captions, error and tip lookups, links to parent
 * and child viewers, its hosting IChildForm and inner IBillViewerManager, and a lifecycle of init,
 * loadForm, show, reset, clear and close. Many methods declare throws Throwable, so callers must
 * catch or propagate it.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.Closeable;
import java.io.Serializable;
import java.util.List;

import net.sf.json.JSONObject;

public interface IBillViewer extends Closeable {
	Env getEnv();

	String getMetaKey();
	
	String getDSNSessionID();
	
	String getClientID();
	
	void setViewID(String viewID);

	String getViewID();

	void setContextID(String contextID);
	
	void setContextID(String contextID,boolean byOtherMeta);
	
	String getContextID();
	
	String getFixCaption(int classifier,String defaultCaption) throws Throwable;

	String getCaption(String sKey) throws Throwable;

	String getCaption(int classifier,int tableKey,String sKey) throws Throwable;
	String getCaption(int classifier,int pos,int col) throws Throwable;

	/**
	 * getValue and getUIValue are separate pairs, each reachable by key string or by
	 * BillMetaField; setValue takes only the key form.
	 */
	Object getValue(String sKey) throws Throwable;

	Object getValue(BillMetaField field) throws Throwable;

	Object getUIValue(String sKey) throws Throwable;

	Object getUIValue(BillMetaField field) throws Throwable;

	void setValue(String sKey,Object value) throws Throwable;

	String getErrDes(String key,String colKey) throws Throwable;

	String getErrDes(BillMetaData meta, String key,String colKey) throws Throwable;

	String getDtlError(int classifier, int row,int errCount,int tableKey) throws Throwable;

	String getHeadError(String sKey) throws Throwable;
	
	String getFirstError(int tableKey) throws Throwable;
	
	String getFirstError(String field,int tableKey) throws Throwable;

	JSONObject getErrInfo();

	JSONObject getTipInfo();

	JSONObject getEditable();

	JSONObject getOrgJson();

	void setOrgJson(JSONObject json);

	boolean isCanShow();

	boolean isMbNewTab();

	boolean hasDelayExp();

	boolean hasOptStack();

	/**
	 * IBillViewerManager.getBillParent and getBillChild(IBillViewer) offer the same navigation
	 * from the manager's side.
	 */
	IBillViewer getBillChild();

	IBillViewer getBillParent();

	IChildForm getBillUIForm();
	
	BillDocument getBillDoc();

	BillMetaLinkedTable getMetaTable();

	IBillViewerManager getInnerViewerMgr();

	ParaCollection getUIVariable();

	void setAutoCommit(boolean auto);

	/**
	 * Redeclaring close() without throws IOException narrows Closeable's signature, so callers
	 * holding an IBillViewer need not catch IOException.
	 */
	void close();

	void clear();

	void registerUIFunction(Serializable func);

	Object evaluateUIExp(String exp) throws Throwable;

	IBillViewer doUIOpteration(String id) throws Throwable;

	void init(boolean bConditionUI) throws Throwable;

	void reset() throws Throwable;

	void loadForm(boolean bModal, boolean isNullMeta) throws Throwable;

	void show(boolean mbNewTab,boolean isReadOnly) throws Throwable;

	@Deprecated
	public void showBill(boolean index,boolean isReadOnly) throws Throwable;

	void gridRefresh(boolean isMove, boolean findNext) throws Throwable;

	int addNewRowAfter(int classifier, int row) throws Throwable;

	int addNewRow() throws Throwable;
	
	/**
	 * getGridChanged(int) returns one grid's list and the no-argument form returns a list of
	 * lists; initGridChanged takes a grid key, while clearGridChanged takes none.
	 */
	int getGridCount();
	
	void clearGridChanged();
	List<JSONObject> getGridChanged(int gridKey);
	List<List<JSONObject>> getGridChanged();
	void initGridChanged(int gridKey);
}
