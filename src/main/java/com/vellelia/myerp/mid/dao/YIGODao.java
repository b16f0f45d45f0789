/*
 * Data-access object that loads a bill document through MBillDoc, hands out YIGOBean wrappers for
 * rows of one of its storage tables, and saves the document back. Rows are looked up either by ID
 * or by a rowset filter. A loadObject overload must run before the find methods, saveObject or
 * requestID, because they all work on the inherited doc field that loadObject replaces. The
 * MBillContext supplies the environment and metadata used for loading and saving.
 */
package com.vellelia.myerp.mid.dao;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.om.dao.AbstractYIGODao;
import com.vellelia.myerp.om.dao.YIGOBean;

import com.vellelia.myerp.workflow.common.EDocType;
import java.util.ArrayList;

public class YIGODao extends AbstractYIGODao{

	protected MBillContext context;
	
	public YIGODao(MBillContext context) {
		this.context = context; 
	}
	
	public void saveObject() throws Throwable {
		MBillDoc.saveObject(context, doc);
	}
	
	public void loadObject(String metaKey,String sFilter) throws Throwable {
		loadObject(context.getMetaTable(metaKey), sFilter);
	}

	public void loadObject(String metaKey,int dbLocation, String sFilter) throws Throwable {
		loadObject(context.getMetaTable(metaKey),dbLocation, sFilter);
	}
	
	public void loadObject(BillMetaLinkedTable table,String sFilter) throws Throwable {
		doc = new BillDocument(context.getEnv(), table);
		doc.setTableFilter(0, sFilter);
		doc.setWorkflowDocType(EDocType.BILL);
		MBillDoc.loadObject(context, doc);
	}

	public void loadObject(BillMetaLinkedTable table,int dbLocation, String sFilter) throws Throwable {
		doc = new BillDocument(context.getEnv(), table);
		//主表不喊，不加载对象
		doc.setTableFilter(0, "1=2");
		// Because 1=2 is never true, only rows of the table at dbLocation, restricted by sFilter,
		// get loaded.
		doc.setTableFilter(dbLocation, sFilter);
		doc.setWorkflowDocType(EDocType.BILL);
		MBillDoc.loadObject(context, doc);
	}
	
	/**
	 * 取数据对象
	 */
	@Override
	public YIGOBean findBeanByID(int dbLocation,int dtlID) throws Throwable{
		BKRowSet rst = doc.getRst(dbLocation);
		rst.bkBeforeFirst();
		//=======查找 dtlID所对应的数据行==========
		BillMetaField dtlKeyField =doc.getMetaTable().PropItems.Item(dbLocation).getBillDtlIDField();
		// The key column is the detail ID field of this location, falling back to the bill ID
		// field when none is defined. If neither exists, a BKError is raised.
		if(dtlKeyField==null)
		{
			dtlKeyField = doc.getMetaTable().PropItems.Item(dbLocation).getBillIDField();
		}
		if(dtlKeyField == null )
		{
			throw new BKError(12345,"YIGODao.findBeanByID","表:"+doc.getMetaTable().Key + ",DBL:"+dbLocation + " 缺少主键");
		}
		else
		{
			String dtlKey =	dtlKeyField.DBColumnName;
			// This builds an equality filter such as OID=42 for key column OID and dtlID 42. The
			// filter stays set on the shared rowset after the call.
			String sFilter = dtlKey + "=" + dtlID;
			rst.setFilter(sFilter);
			if(rst.bkFirst()){
				// The bean gets the bookmark of the first matching row; if no row matches, null is
				// returned.
				YIGOBean tmpDtl=new YIGOBean(doc,rst,dbLocation,dtlID,rst.getBookMark());
				return tmpDtl;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * 取数据对象集 filter
	 */
	@Override
	public ArrayList<YIGOBean> findBeanByFilter(int dbLocation,String sFilter) throws Throwable {
		BKRowSet rst = doc.getRst(dbLocation);
		rst.bkBeforeFirst();
		// 查找主键字段
		BillMetaField dtlKeyField =doc.getMetaTable().PropItems.Item(dbLocation).getBillDtlIDField();
		if(dtlKeyField==null)
		{
			dtlKeyField = doc.getMetaTable().PropItems.Item(dbLocation).getBillIDField();
		}
		if(dtlKeyField == null )
		{
			throw new BKError(12345,"YIGODao.findBeanByID","表:"+doc.getMetaTable().Key + ",DBL:"+dbLocation + " 缺少主键");
		}
		else
		{
			String dtlKey =	dtlKeyField.DBColumnName;
			// A blank filter leaves whatever filter the rowset already has in place.
			if(!StringUtil.isBlankOrNull(sFilter))
			{
				rst.setFilter(sFilter);;
			}
			ArrayList<YIGOBean> beanlist = new ArrayList<YIGOBean>();;
			// Starting from before-first, each visible row becomes one bean, with its ID read as
			// an int from the key column. An empty rowset gives an empty list.
			while(rst.bkNext()){
				int dtlID =	rst.bkGetInt(dtlKey);
				YIGOBean tmpDtl=new YIGOBean(doc,rst,dbLocation,dtlID,rst.getBookMark());
				beanlist.add(tmpDtl);
			}  
			return beanlist;
		} 
	}
	
	@Override
	protected int requestID() throws Throwable {
		// Dictionary tables are refused. Other tables get a new ID from the shared BillDocument
		// generator, using the document's environment.
		if (doc.getMetaTable().TableType == EBillTableType.ebttDictionary) {
			throw new BKError("暂不支持字典操作");
		}
		// 生成唯一ID
		int id = BillDocument.getGenNewID().genNewID(doc.getEnv());
		return id;
	}

}
