/*
 * Keeps a role's mobile rights grouped by subsystem code and converts them to and from rows whose
 * META_KEY joins code and entry with a comma. toObject clears the map, filters to the role's
 * 'MobileRight' rows and parses each through toSingleObject; toRowSet writes the same format back.
 * backup, restore and clone deep-copy through MobileRightData.clone.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 手机端权限数据集合
 * 记录角色所导出的手机端权限
 */
public class MobileRightDataSet {

	public MobileRightDataSet() {

	}
	
	//HashMap，Key值为子系统编码
	private HashMap<String,MobileRightData> mobileRightData = new HashMap<String,MobileRightData>();
	
	public boolean exists(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		return this.mobileRightData.containsKey(subSysCode);		
	}
	
	/**
	 * Uppercases before constructing, so the data's code and its map key match later lookups; any
	 * data already under that code is replaced.
	 */
	public MobileRightData addMobileRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		MobileRightData data = new MobileRightData(subSysCode);
		mobileRightData.put(subSysCode, data);
		return data;
	}

	/**
	 * Keyed by the data's code exactly as stored. Because MobileRightData does not uppercase it,
	 * data built with a lower-case code is not found by exists, get or remove, which uppercase
	 * their argument.
	 */
	public void addMobileRightData(MobileRightData data){
		this.mobileRightData.put(data.getSubSysCode(),data);
	}

	public MobileRightData getMobileRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		return this.mobileRightData.get(subSysCode);
	}
	
	public void removeMobileRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		this.mobileRightData.remove(subSysCode);
	}
	
	public ArrayList<MobileRightData> getAllMobileRightData(){
		ArrayList<MobileRightData> arrData = new ArrayList<MobileRightData>();
		
		Iterator<MobileRightData> it = mobileRightData.values().iterator();
		while(it.hasNext())
			arrData.add(it.next());
		
		return arrData;
	}
	
	public void removeAll(){
		this.mobileRightData.clear();
	}

	/**
	 * Splits META_KEY at its first comma, so "crm,order" becomes code CRM and entry ORDER. A key
	 * with no comma or a leading comma skips the row but still returns true.
	 */
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{
			String metaKey = null;
			String subSysCode = null;
			String entry = null;
			MobileRightData data = null;
			metaKey = rst.bkGetString("META_KEY");
	        int commaPos = metaKey.indexOf(',');
	        if(commaPos>0){
	            subSysCode = metaKey.substring(0,commaPos);
	            entry = metaKey.substring(commaPos+1);
	            data = this.getMobileRightData(subSysCode);
	            if(data==null) data = this.addMobileRightData(subSysCode);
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
			rst.setFilter("META_TYPE='MobileRight' and META_NR_ROLE="+roleID);
			rst.bkFirst();
			while(!rst.bkIsAfterLast()){
				// Row results are ignored, so unparsable rows are skipped silently.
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
	 * Rows are appended without clearing rst, and a subsystem without entries writes nothing.
	 */
	public boolean toRowSet(BKRowSet rst,int roleID){
		Iterator<MobileRightData> it = this.mobileRightData.values().iterator();
		MobileRightData data = null;
		
		try{
			while(it.hasNext()){
				data = it.next();
				
				String subSysCode = data.getSubSysCode();
				Iterator<String> itEntry = data.iterator();
				String entry = null;
				while(itEntry.hasNext()) {
					entry = itEntry.next();
					
					rst.bkInsertRow();
					rst.bkUpdateString("META_TYPE", "MobileRight");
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
	
	private MobileRightDataSet INSTANCE = null; 
	/**
	 * INSTANCE belongs to each object, so this returns a set held by this object rather than the
	 * object itself; reset clears that held set.
	 */
	public MobileRightDataSet getInstance(boolean reset){
		if(INSTANCE==null){
			INSTANCE = new MobileRightDataSet();
		}
		if(reset){
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}

	private HashMap<String,MobileRightData> mapBackupMobileRightData = null;
	public void backup(){
		mapBackupMobileRightData = new HashMap<String,MobileRightData>();
		Iterator<MobileRightData> it = this.mobileRightData.values().iterator();
		MobileRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MobileRightData newData = data.clone();
			mapBackupMobileRightData.put(newData.getSubSysCode(),newData);
		}
	}
	
	/**
	 * Clears before reading the backup, so calling this before backup throws with the live map
	 * already empty.
	 */
	public void restore(){
		this.removeAll();
		
		Iterator<MobileRightData> it = mapBackupMobileRightData.values().iterator();
		MobileRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MobileRightData newData = data.clone();
			mobileRightData.put(newData.getSubSysCode(),newData);
		}
	}
	
	/**
	 * Copies only the live data; the new set has no backup.
	 */
	public MobileRightDataSet clone(){
		MobileRightDataSet newSet = new MobileRightDataSet();
		Iterator<MobileRightData> it = this.mobileRightData.values().iterator();
		MobileRightData data = null;
		while(it.hasNext()){
			data = it.next();
			MobileRightData newData = data.clone();
			newSet.addMobileRightData(newData);
		}
		return newSet;
	}

	public int size() {
		return this.mobileRightData.size();
	}
	
}
