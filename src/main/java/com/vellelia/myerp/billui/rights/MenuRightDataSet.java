/*
 * Keeps a role's menu rights grouped by uppercased subsystem code and converts them to and from
 * rows whose META_KEY is the code and an entry joined by a comma. toObject clears the map, filters
 * to the role's 'AllMenuRight' rows and parses each through toSingleObject; toRowSet writes the
 * same format back. backup, restore and clone deep-copy through MenuRightData.clone.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 菜单权限数据集合
 * 记录角色所导出的菜单权限
 */
public class MenuRightDataSet {
	public MenuRightDataSet() {

	}
	
	//菜单权限HashMap，Key值为子系统编码
	private HashMap<String,MenuRightData> mapMenuRightData = new HashMap<String,MenuRightData>();
	
	public boolean exists(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		return this.mapMenuRightData.containsKey(subSysCode);		
	}
	
	public MenuRightData addMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		MenuRightData data = new MenuRightData(subSysCode);
		mapMenuRightData.put(subSysCode, data);
		return data;
	}

	/**
	 * Keyed by getSubSysCode, which MenuRightData already uppercases, so the key matches later
	 * lookups.
	 */
	public void addMenuRightData(MenuRightData data){
		this.mapMenuRightData.put(data.getSubSysCode(),data);
	}

	public MenuRightData getMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		return this.mapMenuRightData.get(subSysCode);
	}
	
	public void removeMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		this.mapMenuRightData.remove(subSysCode);
	}
	
	/**
	 * Returns a new list holding the live data objects, not copies, so edits made through it
	 * change this set.
	 */
	public ArrayList<MenuRightData> getAllMenuRightData(){
		ArrayList<MenuRightData> arrData = new ArrayList<MenuRightData>();
		
		Iterator<MenuRightData> it = mapMenuRightData.values().iterator();
		while(it.hasNext())
			arrData.add(it.next());
		
		return arrData;
	}
	
	public void removeAll(){
		this.mapMenuRightData.clear();
	}

	/**
	 * Splits META_KEY at its first comma: "fin,voucher,x" gives code FIN and entry "VOUCHER,X"
	 * after uppercasing. A key with no comma or with a leading comma adds nothing but still
	 * returns true; only a thrown error gives false.
	 */
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{
			String metaKey = null;
			String subSysCode = null;
			String entry = null;
			MenuRightData data = null;
			metaKey = rst.bkGetString("META_KEY");
	        int commaPos = metaKey.indexOf(',');
	        if(commaPos>0){
	            subSysCode = metaKey.substring(0,commaPos);
	            entry = metaKey.substring(commaPos+1);
	            data = this.getMenuRightData(subSysCode);
	            if(data==null) data = this.addMenuRightData(subSysCode);
	            data.addEntry(entry);
	        }			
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
			rst.setFilter("META_TYPE='AllMenuRight' and META_NR_ROLE="+roleID);
			rst.bkFirst();
			while(!rst.bkIsAfterLast()){
				// The result is ignored, so one unparsable row does not end the load.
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
	 * Writes one row per entry, so a subsystem with no entries produces no row and is absent after
	 * a reload. Rows are appended without clearing rst.
	 */
	public boolean toRowSet(BKRowSet rst,int roleID){
		Iterator<MenuRightData> it = this.mapMenuRightData.values().iterator();
		MenuRightData data = null;
		
		try{
			while(it.hasNext()){
				data = it.next();
				
				String subSysCode = data.getSubSysCode();
				Iterator<String> itEntry = data.iterator();
				String entry = null;
				while(itEntry.hasNext()) {
					entry = itEntry.next();
					
					rst.bkInsertRow();
					rst.bkUpdateString("META_TYPE", "AllMenuRight");
					rst.bkUpdateInt("META_NR_ROLE", roleID);
					rst.bkUpdateString("META_KEY", subSysCode + "," + entry);
				}
			}
			return true;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	
	private MenuRightDataSet INSTANCE = null; 
	/**
	 * INSTANCE belongs to each object, so this returns a set held by this object rather than the
	 * object itself; reset clears that held set.
	 */
	public MenuRightDataSet getInstance(boolean reset){
		if(INSTANCE==null){
			INSTANCE = new MenuRightDataSet();
		}
		if(reset){
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}

	private HashMap<String,MenuRightData> mapBackupMenuRightData = null;
	public void backup(){
		mapBackupMenuRightData = new HashMap<String,MenuRightData>();
		Iterator<MenuRightData> it = this.mapMenuRightData.values().iterator();
		MenuRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MenuRightData newData = data.clone();
			mapBackupMenuRightData.put(newData.getSubSysCode(),newData);
		}
	}
	
	/**
	 * backup must have run first, or the null backup map throws here after the live map has
	 * already been cleared.
	 */
	public void restore(){
		this.removeAll();
		
		Iterator<MenuRightData> it = mapBackupMenuRightData.values().iterator();
		MenuRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MenuRightData newData = data.clone();
			mapMenuRightData.put(newData.getSubSysCode(),newData);
		}
	}
	
	public MenuRightDataSet clone(){
		MenuRightDataSet newSet = new MenuRightDataSet();
		Iterator<MenuRightData> it = this.mapMenuRightData.values().iterator();
		MenuRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MenuRightData newData = data.clone();
			newSet.addMenuRightData(newData);
		}
		return newSet;
	}
	

	public int size() {
		return this.mapMenuRightData.size();
	}
}
