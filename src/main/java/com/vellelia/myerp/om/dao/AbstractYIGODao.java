/*
 * Wraps rows of a bill document's per-location row sets as YIGOBean objects: inserting a row under
 * a newly requested ID, finding one row by ID, or listing rows that match a filter. Each method
 * finds the key column the same way, detail ID field first and bill ID field otherwise, and throws
 * BKError if neither exists. All methods move the cursor of the shared row set, so each bean
 * records the bookmark of its own row.
 */
package com.vellelia.myerp.om.dao;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

public abstract class AbstractYIGODao {
	
	/**
	 * Bill document whose metadata and row sets every method reads; it must be set before any
	 * call.
	 */
	protected BillDocument doc;
	
	/**
	 * Supplies the key value that newBean writes into each row it inserts.
	 */
	protected abstract int requestID() throws Throwable;
	
	/**
	 * 向指定的 Rowset 中加入一条记录，并返回 Bean
	 * @param dbLocation
	 * @return
	 * @throws Throwable
	 */
	public YIGOBean newBean(int dbLocation) throws Throwable {
		BillMetaField dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillDtlIDField();
		if(dtlIDField == null) {
			dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillIDField(); 
		}
		
		if(dtlIDField == null) {
			throw new BKError(12345, "YIGODao.findBeanByID", "表:" + doc.getMetaTable().Key + ",DBL:" + dbLocation + " 缺少主键");
		}
		
		String dtlIDName = dtlIDField.DBColumnName;
		
		BKRowSet rowSet = doc.getRst(dbLocation);
		// Inserting before requesting and writing the ID makes both the update and the bean's
		// bookmark refer to the new row.
		rowSet.bkInsertRow();
		
		int dtlID = requestID();
		rowSet.bkUpdateObject(dtlIDName, dtlID);
		
		YIGOBean bean = new YIGOBean(doc, rowSet, dbLocation, dtlID, rowSet.getBookMark());
		
		return bean;
	}
	
	
	/**
	 * 根据ID查找ROW bean,如果找不到,返回null
	 * @param dbLocation
	 * @param dtlID
	 * @return
	 * @throws Throwable
	 */
	public YIGOBean findBeanByID(int dbLocation, int dtlID) throws Throwable {
		BillMetaField dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillDtlIDField();
		if(dtlIDField == null) {
			dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillIDField(); 
		}
		
		if(dtlIDField == null) {
			throw new BKError(12345, "YIGODao.findBeanByID", "表:" + doc.getMetaTable().Key + ",DBL:" + dbLocation + " 缺少主键");
		}
		
		String dtlIDName = dtlIDField.DBColumnName;
		
		BKRowSet rowSet = doc.getRst(dbLocation);
		rowSet.bkBeforeFirst();
		// For example, key column DTLID and ID 42 give "DTLID=42"; only the first match is
		// wrapped, so a duplicate ID still yields one bean.
		String sFilter = dtlIDName + "=" + dtlID;
		rowSet.setFilter(sFilter);
		
		if(rowSet.bkFirst()) {
			YIGOBean bean = new YIGOBean(doc, rowSet, dbLocation, dtlID, rowSet.getBookMark());
			return bean;
		} else {
			return null;
		}
	}
	
	/**
	 * 过滤查找,返回ROW BEAN列表(ArrayList)
	 * @param dbLocation
	 * @param sFilter
	 * @return
	 * @throws Throwable
	 */
	public ArrayList<YIGOBean> findBeanByFilter(int dbLocation, String sFilter) throws Throwable {
		BillMetaField dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillDtlIDField();
		if(dtlIDField == null) {
			dtlIDField = doc.getMetaTable().PropItems.Item(dbLocation).getBillIDField(); 
		}		
		if(dtlIDField == null) {
			throw new BKError(12345, "YIGODao.findBeanByID", "表:" + doc.getMetaTable().Key + ",DBL:" + dbLocation + " 缺少主键");
		}
		
		String dtlIDName = dtlIDField.DBColumnName;
		
		BKRowSet rowSet = doc.getRst(dbLocation);
		rowSet.bkBeforeFirst();
		// A blank or null filter makes this method set no filter before the walk.
		if(!StringUtil.isBlankOrNull(sFilter)) {
			rowSet.setFilter(sFilter);
		}
		
		
		
		ArrayList<YIGOBean>  list = new ArrayList<YIGOBean> ();
		// Each bean keeps its own row's ID and bookmark; with no rows the result is an empty list,
		// never null.
		while (rowSet.bkNext()) {
			int dtlID = rowSet.bkGetInt(dtlIDName);
			
			YIGOBean bean = new YIGOBean(doc, rowSet, dbLocation, dtlID, rowSet.getBookMark());
			list.add(bean);
		}
		
		return list;
		 
		
	}
}
