/*
 * Keeps a role's extend-right keys as a set of uppercased strings and writes each key as one
 * 'ExtendRight' row; toSingleObject reads keys back from rows one at a time.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 扩展权限数据集合
 * 记录角色所导出的扩展权限
 */
public class ExtendRightDataSet {
	public ExtendRightDataSet() {

	}
	
	//扩展权限集合，元素为扩展权限键
	private HashSet<String> mapExtendRightData =new HashSet<String>();
	public void removeAll(){
		this.mapExtendRightData.clear();
	}
	
	public void addExtendRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		this.mapExtendRightData.add(subSysCode);
	}
	
	public boolean exists(String tableKey){
		tableKey = tableKey.toUpperCase();
		return this.mapExtendRightData.contains(tableKey);
		
	}
	
	
	/**
	 * Appends one row per key without clearing rst; on a thrown error the rows already inserted
	 * remain and false is returned.
	 */
	public boolean toRowSet(BKRowSet rst,int roleID){
		Iterator<String> it = this.mapExtendRightData.iterator();
		String ExtendKey = null;
		try{
			while(it.hasNext()){
				ExtendKey = it.next();
				rst.bkInsertRow();
				rst.bkUpdateString("META_TYPE", "ExtendRight");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
				rst.bkUpdateString("META_KEY", ExtendKey);
			}
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * There is no toObject here, so the caller must filter and position rst. A null META_KEY
	 * throws in toUpperCase and yields false.
	 */
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{
			String ExtendKey = null;
			ExtendKey = rst.bkGetString("META_KEY");
			addExtendRightData(ExtendKey);
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	public ExtendRightDataSet clone(){
		ExtendRightDataSet newSet = new ExtendRightDataSet();
		Iterator<String> it = this.mapExtendRightData.iterator();
		String extendKey = null;
		while(it.hasNext()){
			extendKey = it.next();
			newSet.addExtendRightData(extendKey);
		}
		return newSet;
	}
	

	public int size() {
		return this.mapExtendRightData.size();
	}
}
