package com.vellelia.myerp.dev.common;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * Script-facing view of a bill document. Every method except clearFilters declares Throwable, so
 * callers must handle Throwable. MidContext.setDocument casts its argument to Document, so any
 * other implementation fails there with ClassCastException. Field keys take the form table.field,
 * and table indexes select a table of the bill. In Document, getParaValue returns an empty string
 * for a missing key.
 */
public interface IDocument {

	/**
	 * 获取指定表记录集
	 * 
	 * @param index
	 *            表索引
	 * @return
	 * @throws Throwable
	 */
	BKRowSet getRst(int index) throws Throwable;

	/**
	 * 设置指定表的记录集
	 * 
	 * @param index
	 * @param rst
	 * @throws Throwable
	 */
	void setRst(int index, BKRowSet rst) throws Throwable;

	/**
	 * 单据元数据
	 * 
	 * @return
	 * @throws Throwable
	 */
	BillMetaLinkedTable getMetaTable() throws Throwable;

	/**
	 * 设置指定表的过滤信息
	 * 
	 * @param index
	 * @param value
	 * @throws Throwable
	 */
	void setTableFilter(int index, String value) throws Throwable;

	/**
	 * 获取指定表的过滤信息
	 * 
	 * @param index
	 *            表索引
	 * @return
	 * @throws Throwable
	 */
	String getTableFilter(int index) throws Throwable;

	/**
	 * 获取单据ID
	 * 
	 * @return
	 * @throws Throwable
	 */
	int getID() throws Throwable;

	/**
	 * 重置
	 * 
	 * @throws Throwable
	 */
	void reset() throws Throwable;

	/**
	 * 是否存在键
	 * 
	 * @param key
	 * @return
	 * @throws Throwable
	 */
	boolean existParaValue(String key) throws Throwable;

	/**
	 * 获取键值
	 * 
	 * @param key
	 * @return
	 * @throws Throwable
	 */
	Object getParaValue(String key) throws Throwable;

	/**
	 * 设置key值
	 * 
	 * @param key
	 * @param value
	 * @throws Throwable
	 */
	void setParaValue(String key, Object value) throws Throwable;

	/**
	 * 设置结果码
	 * 
	 * @param result
	 * @throws Throwable
	 */
	public void setResultCode(int result) throws Throwable;

	/**
	 * 获取结果码
	 * 
	 * @return
	 * @throws Throwable
	 */
	public int getResultCode() throws Throwable;

	/**
	 * 动态树
	 * 
	 */
	public BKRowSet getMapTree() throws Throwable;
	/**
	 * 动态表
	 * 
	 */
	public BKRowSet getMapData() throws Throwable;

	/**
	 * 获取单据流
	 * 
	 * @return
	 * @throws Throwable
	 */
	public String getStream() throws Throwable;

	/**
	 * 设置单据流
	 * 
	 * @param value
	 */
	public void setStream(String value) throws Throwable;

	/**
	 * 清空数据
	 * 
	 * @throws Throwable
	 */
	public void clearData() throws Throwable;

	/**
	 * 清空所有过滤
	 */
	public void clearFilters();

	/**
	 * 设置单据对应表的字段
	 * 
	 * @param key
	 *            表名.字段名
	 * @param value
	 * @throws Throwable
	 */
	void setFieldValueByKey(String key, Object value) throws Throwable;

	/**
	 * 获取字段值
	 * 
	 * @param key
	 *            表名.字段名
	 * @return
	 */
	Object getFieldValueByKey(String key) throws Throwable;

	/***
	 * 标记指定表指定行删除
	 */
	void deleteDtl(int index, BKBookmark bm) throws Throwable;

	/**
	 * 请求环境
	 * 
	 * @return 请求信息对象
	 */
	IEnv getEnv() throws Throwable;

	/**
	 * 设置请求环境
	 * 
	 * @param env 请求信息对象
	 */
	void setEnv(IEnv env) throws Throwable;
}
