/*
 * Adapts a BillDocument to the IDocument interface by forwarding each call to the wrapped
 * instance. Row sets, filters, parameters, result code and stream all live in that BillDocument,
 * so several wrappers around the same instance see one shared state. MidContext builds these
 * wrappers when it hands out documents, and unwraps them again through getBillDocument when a
 * document is set back.
 */
package com.vellelia.myerp.dev.common;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * 单据模型上下文
 * 
 */
public class Document implements IDocument {

	/**
	 * Leaves billDocument unset; only this class can call it.
	 */
	private Document() {
	}

	public Document(BillDocument billDocument) {
		this.billDocument = billDocument;
	}

	/**
	 * 获取单据ID
	 * 
	 * @return
	 * @throws Throwable
	 */
	@Override
	public int getID() throws Throwable {
		return this.billDocument.getBillID();
	}

	/**
	 * 单据元数据
	 * 
	 * @return
	 */
	@Override
	public BillMetaLinkedTable getMetaTable() {
		return this.billDocument.getMetaTable();
	}

	/**
	 * 获取指定表记录集
	 * 
	 * @param index
	 *            表索引
	 * @return
	 */
	@Override
	public BKRowSet getRst(int index) {
		return this.billDocument.getRst(index);
	}

	/**
	 * 获取指定表的过滤信息
	 * 
	 * @param index
	 *            表索引
	 * @return
	 * @throws Throwable
	 */
	@Override
	public String getTableFilter(int index) throws Throwable {
		return this.billDocument.getTableFilter(index);
	}

	/**
	 * 重置
	 * 
	 * @throws Throwable
	 */
	@Override
	public void reset() throws Throwable {
		this.billDocument.reset();
	}

	/**
	 * 设置指定表的记录集
	 * 
	 * @param index
	 * @param rst
	 */
	@Override
	public void setRst(int index, BKRowSet rst) {
		this.billDocument.setRst(index, rst);
	}

	/**
	 * 设置指定表的过滤信息
	 * 
	 * @param index
	 * @param value
	 */
	@Override
	public void setTableFilter(int index, String value) {
		this.billDocument.setTableFilter(index, value);
	}

	public BillDocument getBillDocument() {
		return billDocument;
	}

	/**
	 * The wrapped document, set once by the public constructor and never reassigned in this class.
	 */
	private BillDocument billDocument;

	/**
	 * 是否存在键
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public boolean existParaValue(String key) {
		return billDocument.paraDictionary.exists(key);
	}

	/**
	 * 获取键值，不存在时返回空串
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public Object getParaValue(String key) {
		// Because an absent key yields an empty string, callers can't tell it apart from a key
		// stored with an empty string value; existParaValue makes that distinction.
		if (this.billDocument.paraDictionary.exists(key)) {
			return billDocument.paraDictionary.get(key);
		}
		return "";
	}

	/**
	 * 设置key值
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void setParaValue(String key, Object value) {
		billDocument.paraDictionary.put(key, value);
	}

	@Override
	public void setResultCode(int ResultCode) {
		// Writes the document's public ResultCode field directly rather than going through a
		// setter.
		this.billDocument.ResultCode = ResultCode;
	}

	@Override
	public int getResultCode() {
		return this.billDocument.ResultCode;
	}

	/**
	 * 动态树
	 * 
	 * @return
	 */
	@Override
	public BKRowSet getMapTree() {
		// Returns the document's own field, so changes made to this row set are made on the
		// document itself.
		return this.billDocument.rstMapTree;
	}
	/**
	 * 动态表
	 * 
	 * @return
	 */
	@Override
	public BKRowSet getMapData() {
		return this.billDocument.rstMapData;
	}

	/**
	 * 获取单据流
	 * 
	 * @return
	 * @throws Throwable
	 */
	@Override
	public String getStream() throws Throwable {

		return billDocument.getStream();
	}

	/**
	 * 设置单据流
	 * 
	 * @param value
	 * @throws Throwable
	 */
	@Override
	public void setStream(String value) throws Throwable {
		billDocument.setStream(value);
	}

	@Override
	public void clearData() {
		this.billDocument.clearData();

	}

	@Override
	public void clearFilters() {
		this.billDocument.clearFilters();
	}

	@Override
	public void setFieldValueByKey(String key, Object value) throws Throwable {
		this.billDocument.SetFieldValueByKey(key, value);
	}

	@Override
	public Object getFieldValueByKey(String key) throws Throwable {
		return this.billDocument.GetFieldValueByKey(key);
	}

	/***
	 * 标记指定表指定行删除
	 */
	@Override
	public void deleteDtl(int index, BKBookmark bm) throws Throwable {
		this.billDocument.deleteDtl(index, bm);
	}

	@Override
	public IEnv getEnv() {
		return this.billDocument.getEnv();
	}

	@Override
	public void setEnv(IEnv env) {
		// Only an Env is accepted; any other IEnv implementation throws ClassCastException at this
		// cast.
		this.billDocument.setEnv((Env)env);
	}
}
