/*
 * Collects dictionary rights for one role, with one DicRightData per upper-cased dictionary key,
 * and converts them to and from a BKRowSet with columns ITEMKEY, ITEMID, USERID and RIGHTSVALUE.
 * toObject clears the set, then loads the role's rows one at a time through toSingleObject.
 * toRowSet appends one row per item, or one -1 row for an all-rights dictionary; it skips the
 * dictionaries that RightSetConfig excludes and then adds them back with full rights. backup keeps
 * a deep copy that restore copies back, so one backup can be restored more than once.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;
import java.util.Iterator;

/**
*所属模块：数据升级 
*描述：字典权限数据集合
*/

public class DicRightDataSet {
	//数据项Map
	private HashMap<String,DicRightData> mapDicRightData = new HashMap<String,DicRightData>();
	
	//判断是否存在该数据项Key值
	public boolean exists(String itemKey){
		// Keys are upper-cased at every entry point, so lookups ignore case.
		itemKey = itemKey.toUpperCase();
		return mapDicRightData.containsKey(itemKey);
	}
	
	//添加数据项
	public  DicRightData addDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		DicRightData data = new DicRightData(itemKey);
		mapDicRightData.put(itemKey,data);
		
		return data;
	}
	
	//添加数据项（用于克隆）
	public void addDicData(DicRightData data){
		mapDicRightData.put(data.getItemKey(), data);
	}
	
	//删除数据项
	public  void removeDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		mapDicRightData.remove(itemKey);
	}
	
	//得到数据项
	public  DicRightData getDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		return mapDicRightData.get(itemKey);
	}
	
	//删除所有数据项
	public void removeAll(){
		mapDicRightData.clear();
	}
	
	//填充单个对象
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{	
			String itemKey=null;
			Integer itemID = null;
			Integer rightSValue = null;
			
			itemKey = rst.bkGetString("ITEMKEY");
			itemID = rst.bkGetInt("ITEMID");
			rightSValue = rst.bkGetInt("RIGHTSVALUE");

		    //取得数据项
			DicRightData data = this.getDicData(itemKey);
			// The first row for a dictionary creates its entry, and later rows add to it.
			if (data==null){
				data = this.addDicData(itemKey);    
			}
			//添加数据ID
			data.addID(itemID, rightSValue);
			
			return true;
		}catch(Throwable e){
			// A failing row is printed and reported as false; toObject ignores that result and
			// moves on to the next row.
			e.printStackTrace();
			return false;
		}
	}
	
	 //填充对象数据
	public boolean toObject(BKRowSet rst,int roleID){
		this.removeAll();	
		try{
			//填充对象数据
			rst.setFilter("USERID=" +roleID);
			// Only rows whose USERID equals the given roleID remain after the filter above.
			rst.bkFirst();
			while(!rst.bkIsAfterLast()){
				toSingleObject(rst,roleID);
				rst.bkNext();
			}
			return true;
		}catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	
	//从对象填充至行集
	public boolean toRowSet(BKRowSet rst,int roleID,MBillContext context){					
		Iterator<DicRightData> it = mapDicRightData.values().iterator();
		DicRightData data = null;
		
		RightSetConfig rightSetConfig = RightSetConfig.getInstance(context);
		
		try {
			while (it.hasNext()) {
				data = it.next();
				
				//需要排除的数据字典
				if (rightSetConfig.existsDict(data.getItemKey())) {
					// Excluded dictionaries are not written from the loaded data; the loop after
					// this one writes them instead.
					continue;
				}
				
				//是否拥有所有权限
				if (data.hasAllRight()){
					//存储所有权限
					rst.bkInsertRow();
					// An all-rights dictionary is written as one row with ITEMID -1 and
					// RIGHTSVALUE 1, whatever IDs the map also holds.
					rst.bkUpdateString("ITEMKEY",data.getItemKey());
					rst.bkUpdateInt("ITEMID", -1);
					rst.bkUpdateInt("USERID", roleID);
					rst.bkUpdateInt("RIGHTSVALUE", 1);
				}
				else{
					Iterator<DBRightItem> oItems = data.iterator();
					DBRightItem item = null;
					while(oItems.hasNext()){
						item = oItems.next();                   
						//存储权限
					    rst.bkInsertRow();
					    rst.bkUpdateString(
								"ITEMKEY",
								data.getItemKey());
					    rst.bkUpdateInt("ITEMID", item.ID);
					    rst.bkUpdateInt("USERID", roleID);
					    rst.bkUpdateInt("RIGHTSVALUE", item.rightValue);
					}  
				}
			}
			
			//添加需要排除的数据字典
			Iterator<String> itExcludedDict = rightSetConfig.iteratorDict();
			String itemKey = null;
			while (itExcludedDict.hasNext()) {
				itemKey = itExcludedDict.next();
				
				//存储所有权限
				rst.bkInsertRow();
				rst.bkUpdateString("ITEMKEY",itemKey.toUpperCase());
				rst.bkUpdateInt("ITEMID", -1);
				rst.bkUpdateInt("USERID", roleID);
				rst.bkUpdateInt("RIGHTSVALUE", 1);			
			}

			return true;
		} catch (Throwable e) {
			// Rows inserted before a failure stay in the row set.
			e.printStackTrace();
			return false;
		}
	}
	
	//实例
	private DicRightDataSet INSTANCE = null;
	/**
	 * Creates the nested instance on the first call; reset clears it only on later calls.
	 */
	public DicRightDataSet getInstance(boolean reset){
		if (INSTANCE == null) {
			INSTANCE = new DicRightDataSet();
		}else if (reset){
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}
	
	//原数据的备份
	private HashMap<String,DicRightData> mapBackupDicRightData = null;
	//备份
	public void backup(){
		mapBackupDicRightData = new HashMap<String,DicRightData>();
		Iterator<DicRightData> it = mapDicRightData.values().iterator();
		DicRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			
			//克隆
			DicRightData newData = data.clone();
			
			mapBackupDicRightData.put(newData.getItemKey(), newData);
		}
	}
	
	//恢复备份
	public void restore(){
		// backup must have run first, or the backup map is null here.
		Iterator<DicRightData> it = mapBackupDicRightData.values().iterator();
		mapDicRightData.clear();
		DicRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			
			//克隆
			DicRightData newData = data.clone();
			
			// Cloning again leaves the backup untouched, so it can be restored repeatedly.
			mapDicRightData.put(newData.getItemKey(), newData);
		}
	}
	
	//克隆
	@Override
	public DicRightDataSet clone(){
		DicRightDataSet newSet = new DicRightDataSet();
		
		Iterator<DicRightData> it = mapDicRightData.values().iterator();
		DicRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			//克隆
			DicRightData newData = data.clone();
			
			newSet.addDicData(newData);
		}
		
		return newSet;
	}
}
