/*
 * Holds one role's dictionary rights, keyed by uppercased table key, and moves them between this
 * map and BKRowSet rows. toObject clears the map and passes each of the role's rows to
 * toSingleObject, which groups them into DicRightData entries. toRowSet writes the entries back,
 * then adds full-right rows for dictionaries listed in RightSetConfig. backup, restore and clone
 * copy entries through DicRightData.clone, so no copy shares entry objects with its source.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 字典权限数据集合
 * 记录角色所导出的字典权限
 */
public class DicRightDataSet {
	public DicRightDataSet() {

	}
	
	//字典权限HashMap，Key值为表名
	private HashMap<String,DicRightData> mapDicRightData = new HashMap<String,DicRightData>();
	
	public boolean exists(String itemKey){
		itemKey = itemKey.toUpperCase();
		return this.mapDicRightData.containsKey(itemKey);
	}
	
	/**
	 * Replaces any entry already under the key with an empty one, which is why toSingleObject
	 * calls getDicData first.
	 */
	public DicRightData addDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		DicRightData data = new DicRightData(itemKey);
		mapDicRightData.put(itemKey, data);
		return data;
	}

	/**
	 * Stores under the data's own item key as returned, without uppercasing it here.
	 */
	public void addDicData(DicRightData data){
		this.mapDicRightData.put(data.getItemKey(),data);
	}

	public void removeDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		this.mapDicRightData.remove(itemKey);		
	}
	
	public DicRightData getDicData(String itemKey){
		itemKey = itemKey.toUpperCase();
		return this.mapDicRightData.get(itemKey);
	}

	public void removeAll(){
		this.mapDicRightData.clear();
	}
	
	/**
	 * Returns false and leaves the map unchanged when ITEMKEY names no meta table or a read
	 * throws. Otherwise it adds the row's ITEMID and RIGHTSVALUE to the entry for that key,
	 * creating the entry on first use.
	 */
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{
			String itemKey = null;
			Integer itemID = null;
			Integer rightSValue = null;
			itemKey = rst.bkGetString("ITEMKEY");
			if(!BillUIHelp.getBillMetaData().MetaTables.exists(itemKey)) return false;
			itemID = rst.bkGetInt("ITEMID");
			rightSValue = rst.bkGetInt("RIGHTSVALUE");
			
			if(itemKey.equalsIgnoreCase("ItemMTL")){
				int n = 0;
				n = 1;
			}
			
			DicRightData data = this.getDicData(itemKey);
			if(data==null){
				data = this.addDicData(itemKey);
			}
			data.addID(itemID, rightSValue);
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean toObject(BKRowSet rst,int roleID){
		this.removeAll();
		
		try{
			rst.setFilter("USERID="+roleID);
			rst.bkFirst();
			while(!rst.bkIsAfterLast()){
				// The result is ignored, so rows skipped for unknown tables do not stop the load,
				// and true is still returned.
				this.toSingleObject(rst, roleID);
				rst.bkNext();
			}
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends to rst without clearing it. On a thrown error the rows already inserted stay and
	 * false is returned. Example: an entry with neither all-right nor root right and two items
	 * gives three rows: one with ITEMID -1 and RIGHTSVALUE -1, then one per item.
	 */
	public boolean toRowSet(BKRowSet rst,int roleID){
		Iterator<DicRightData> it = this.mapDicRightData.values().iterator();
		DicRightData data = null;
		
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		
		try{
			String itemKey = null;
			while(it.hasNext()){
				data = it.next();
				itemKey = data.getItemKey();
				//如果元数据是字典,并且不存在于例外设置中
				if(!BillUIHelp.getBillMetaData().MetaTables.exists(itemKey)) continue;
				// Dictionaries in the config skip their stored IDs here and get only the single
				// full-right row from the loop below.
				if(rightSetConfig.existsDict(itemKey))
					continue;
				
				if(data.hasAllRight()){
					rst.bkInsertRow();
					rst.bkUpdateString("ITEMKEY", itemKey);
					rst.bkUpdateInt("ITEMID", -1);
					rst.bkUpdateInt("USERID", roleID);
					rst.bkUpdateInt("RIGHTSVALUE", 1);
				}
				else{
					if(!data.hasRootRight()){
						rst.bkInsertRow();
						rst.bkUpdateString("ITEMKEY", itemKey);
						rst.bkUpdateInt("ITEMID", -1);
						rst.bkUpdateInt("USERID", roleID);
						rst.bkUpdateInt("RIGHTSVALUE", -1);
					}
					Iterator<DBRightItem> oItems = data.iterator();
					DBRightItem item = null;
					while(oItems.hasNext()){
						item = oItems.next();
						rst.bkInsertRow();
						rst.bkUpdateString("ITEMKEY", itemKey);
						rst.bkUpdateInt("ITEMID", item.ID);
						rst.bkUpdateInt("USERID", roleID);
						rst.bkUpdateInt("RIGHTSVALUE", item.rightValue);
					}
				}
			}
			
	        //把所有不受权限设置限制的字典，都设置为全部权限
	        Iterator<String> itExcludedDict = rightSetConfig.iteratorDict();
	        while (itExcludedDict.hasNext()) {
	            itemKey = itExcludedDict.next();
	            //跳过不存在的元数据
	            if(!BillUIHelp.getBillMetaData().MetaTables.exists(itemKey)) continue;
                rst.bkInsertRow();
                rst.bkUpdateString("ITEMKEY", itemKey.toUpperCase());
                rst.bkUpdateInt("ITEMID", -1);
                rst.bkUpdateInt("USERID", roleID);
                rst.bkUpdateInt("RIGHTSVALUE", 1);
	        }
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	
	private DicRightDataSet INSTANCE = null; 

	/**
	 * INSTANCE is a per-object field, so this returns a set held by this object rather than this
	 * object itself; reset clears that held set.
	 */
	public DicRightDataSet getInstance(boolean reset){
		if(INSTANCE==null){
			INSTANCE = new DicRightDataSet();
		}
		if(reset){
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}
	
	private HashMap<String,DicRightData> mapBackupDicRightData = null;
	/**
	 * Each call replaces the earlier backup with fresh clones, so later edits to live entries do
	 * not reach it.
	 */
	public void backup(){
		mapBackupDicRightData = new HashMap<String,DicRightData>();
		Iterator<DicRightData> it = this.mapDicRightData.values().iterator();
		DicRightData data = null;
		while(it.hasNext()){
			data = it.next();
			DicRightData newData = data.clone();
			mapBackupDicRightData.put(newData.getItemKey(),newData);
		}
	}
	
	/**
	 * Requires backup() to have run first, or the backup map is null. Like the menu set this
	 * clears first, so keys absent from the backup are dropped.
	 */
	public void restore(){
		Iterator<DicRightData> it = mapBackupDicRightData.values().iterator();
		this.removeAll();
		DicRightData data = null;
		while(it.hasNext()){
			data = it.next();
			// Cloning again keeps the backup intact for later restores.
			DicRightData newData = data.clone();
			mapDicRightData.put(newData.getItemKey(),newData);
		}
	}
	
	public DicRightDataSet clone(){
		DicRightDataSet newSet = new DicRightDataSet();
		Iterator<DicRightData> it = this.mapDicRightData.values().iterator();
		DicRightData data = null;
		while(it.hasNext()){
			data = it.next();
			DicRightData newData = data.clone();
			newSet.addDicData(newData);
		}
		return newSet;
	}

	public int size() {
		return this.mapDicRightData.size();
	}
}
