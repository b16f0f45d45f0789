/*
 * Static helpers that walk an element's parent chain up to its owning BillMetaData or
 * BillMetaLinkedTable, plus one process-wide IBillMetaMgr to which the other lookups delegate. The
 * manager starts as a DefaultBillMetaMgr and can be swapped with register. While it is null, each
 * delegating method throws a BKException.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.exception.BKException;

import java.io.File;

public final class BillMetaUtil {
	
	/**
	 * 向上查找所属的BillMetaData，找不到时返回全局实例
	 */
	public static BillMetaData getParentMetaData(
			XMLPropertyBagBaseObject item_) {
		// Climbs getParentItem links starting from the parent, so the item itself is never tested.
		// For example, field, then table, then BillMetaData returns that BillMetaData; a chain
		// that ends in null falls back to BillMetaData.getInstanceNoCheck().
		XMLPropertyBagBaseObject result;
		XMLPropertyBagBaseObject item = item_;
		result = item.getParentItem();
		while ((result != null) && !(result instanceof BillMetaData)) {
			item = result;
			result = result.getParentItem();
		}
		if (result == null)
			result = BillMetaData.getInstanceNoCheck();
		return (BillMetaData) result;
	}

	/**
	 * The same climb, but it looks for a BillMetaLinkedTable and returns null when no ancestor is
	 * one.
	 */
	public static BillMetaLinkedTable getParentLinkedTable(
			XMLPropertyBagBaseObject item_) {
		XMLPropertyBagBaseObject result;
		result = item_.getParentItem();
		while ((result != null) && !(result instanceof BillMetaLinkedTable))
			result = result.getParentItem();
		if (result == null)
			return null;
		return (BillMetaLinkedTable) result;
	}
	
	private static IBillMetaMgr BILLMETA_MGR = new DefaultBillMetaMgr();
	
	public static IBillMetaMgr getBillMetaMgr(){
		return BILLMETA_MGR;
	}
	
	/**
	 * Replaces the shared manager and returns the previous one so a caller can restore it; passing
	 * null makes every delegating method throw.
	 */
	public static IBillMetaMgr register(IBillMetaMgr rgr ){
		IBillMetaMgr old = BILLMETA_MGR;
		BILLMETA_MGR = rgr;
		return old;
	}
	
	private static Throwable getException(){
		return new BKException("IBillMetaMgr没有注册");
	}
	
	public static BillMetaData getBillMetaData() throws Throwable{
		if( BILLMETA_MGR != null){
			return BILLMETA_MGR.getBillMetaData();
		}
		throw getException();
	}

	public static BillMetaLinkedTable getMetaTable(String metaKey) throws Throwable{
		if( BILLMETA_MGR != null){
			return BILLMETA_MGR.getMetaTable(metaKey);
		}
		throw getException();
	}

	public static void loadLinkedTable(Ref<BillMetaLinkedTable> r,
			String billModelMetaKey, IFileResolver resolver)throws Throwable {
		if( BILLMETA_MGR != null){
			BILLMETA_MGR.loadLinkedTable(r, billModelMetaKey, resolver);
			return;
		}
		throw getException();
	}

	public static String getCacheMD5(String billModelMetaKey) throws Throwable {
		if( BILLMETA_MGR != null){
			return BILLMETA_MGR.getCacheMD5(billModelMetaKey);
		}
		throw getException();
	}
	
	public static String getCacheMD5(String name,String mK) throws Throwable {
		if( BILLMETA_MGR != null){
			return BILLMETA_MGR.getCacheMD5(name,mK);
		}
		throw getException();
	}
	public static File getBMCacheFile(String billModelMetaKey) throws Throwable {
		if( BILLMETA_MGR != null){
			return BILLMETA_MGR.getBMCacheFile(billModelMetaKey);
		}
		throw getException();
	}
}
