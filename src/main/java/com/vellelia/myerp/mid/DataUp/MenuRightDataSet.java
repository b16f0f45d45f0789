/*
 * Collects menu rights for one role, with one MenuRightData per upper-cased subsystem code. It
 * converts them to and from BKRowSet rows of type AllMenuRight whose META_KEY holds the subsystem
 * and the entry joined by a comma. toObject clears the set and parses each of the role's rows
 * through toSingleObject, while toRowSet appends one row per entry. backup stores a deep copy,
 * which restore copies back into the live map.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
*所属模块：数据升级 
*描述：菜单权限数据集合
*/

public class MenuRightDataSet {
	
	//菜单数据项Map（键为子系统编码）
	private HashMap<String,MenuRightData> mapMenuRightData = new HashMap<String,MenuRightData>();
	
	//判断是否存在根据子系统编码对应的菜单数据
	public boolean exists(String subSysCode){ 
		// Subsystem codes are upper-cased at every entry point, matching the code that
		// MenuRightData stores.
		subSysCode = subSysCode.toUpperCase();
		return mapMenuRightData.containsKey(subSysCode);
	}
	
	//添加菜单数据项
	public  MenuRightData addMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		
		MenuRightData data = new MenuRightData(subSysCode);
		mapMenuRightData.put(subSysCode,data);
		
		return data;
	}
	
	//添加菜单数据项（用于克隆）
	public  void addMenuRightData(MenuRightData data){
		mapMenuRightData.put(data.getSubSysCode(), data);
	}
	
	//得到菜单数据项
	public  MenuRightData getMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		return mapMenuRightData.get(subSysCode);
	}
	
	//删除菜单数据项
	public  void removeMenuRightData(String subSysCode){
		subSysCode = subSysCode.toUpperCase();
		mapMenuRightData.remove(subSysCode);
	}
	
	//获取所有菜单数据项
	public ArrayList<MenuRightData> getAllMenuRightData() {
		ArrayList<MenuRightData> arrData= new ArrayList<MenuRightData>();
		
		Iterator<MenuRightData> it = mapMenuRightData.values().iterator();
		while (it.hasNext()) {
			arrData.add(it.next());
		}
		
		return arrData;
	}
	
	//删除所有菜单数据项
	public void removeAll(){
		mapMenuRightData.clear();
	}
	
	//填充单个对象
	public boolean toSingleObject(BKRowSet rst,int roleID){
		try{	
			String metaKey=null;
			String subSysCode = null;
			String entry = null;
			
			MenuRightData data = null;
			
			metaKey = rst.bkGetString("META_KEY");
			//解析键值为子系统编码和录像项
			int commaPos = metaKey.indexOf(',');
			// Splits at the first comma, so AB,X1,Y gives subsystem AB and entry X1,Y. A key with
			// no comma, or one that starts with a comma, adds nothing, yet the row still counts as
			// read.
			if (commaPos>0){
				subSysCode = metaKey.substring(0,commaPos);
				entry = metaKey.substring(commaPos+1);									
				//取得数据项
				data = this.getMenuRightData(subSysCode);
				// The first entry of a subsystem creates its holder.
				if (data==null){
					data = this.addMenuRightData(subSysCode);    
				}
				
				//添加录像项
				data.addEntry(entry);		    
			}
			
			return true;
		}catch(Throwable e){
			// Any failure is printed and returns false; toObject ignores the result and reads on.
			e.printStackTrace();
			return false;
		}
	}
	
	 //填充对象数据
	public boolean toObject(BKRowSet rst,int roleID){
		this.removeAll();	
		try{
			//填充对象数据
			rst.setFilter("META_TYPE='AllMenuRight' and META_NR_ROLE=" +roleID);
			// Only this role's AllMenuRight rows remain after the filter above.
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
	public boolean toRowSet(BKRowSet rst,int roleID){					
		Iterator<MenuRightData> it = mapMenuRightData.values().iterator();
		MenuRightData data = null;
		
		try {
			while (it.hasNext()) {
				data = it.next(); 
				
				//子系统编码
				String subSysCode = data.getSubSysCode();    
				
				Iterator<String> itEntry = data.iterator();
				String entry = null;
				while(itEntry.hasNext()){
					entry = itEntry.next();
					
					//存储录像数据
				    rst.bkInsertRow();
				    rst.bkUpdateString("META_TYPE","AllMenuRight");
				    rst.bkUpdateInt("META_NR_ROLE", roleID);
				    // Writes the key in the same subsystem,entry form that toSingleObject splits,
				    // so rows round-trip.
				    rst.bkUpdateString("META_KEY", subSysCode + "," + entry);
				}  
			}

			return true;
		} catch (Throwable e) {
			// Rows inserted before a failure stay in the row set.
			e.printStackTrace();
			return false;
		}
	}
	
	//实例
	private MenuRightDataSet INSTANCE = null;
	/**
	 * Creates the nested instance on the first call; reset clears it only on later calls.
	 */
	public MenuRightDataSet getInstance(boolean reset){
		if (INSTANCE == null) {
			INSTANCE = new MenuRightDataSet();
		}else if (reset){
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}
	
	//原数据的备份
	private HashMap<String,MenuRightData> mapBackupMenuRightData = null;
	//备份
	public void backup(){
		mapBackupMenuRightData = new HashMap<String,MenuRightData>();
		Iterator<MenuRightData> it = mapMenuRightData.values().iterator();
		MenuRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			
			//克隆
			MenuRightData newData = data.clone();
			
			mapBackupMenuRightData.put(newData.getSubSysCode(), newData);
		}
	}
	
	//恢复备份
	public void restore(){
		// backup must have run before restore, or the backup map is null; the copies are cloned
		// again so that later edits leave the backup intact.
		this.removeAll();
		
		Iterator<MenuRightData> it = mapBackupMenuRightData.values().iterator();
		MenuRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			
			//克隆
			MenuRightData newData = data.clone();
			
			mapMenuRightData.put(newData.getSubSysCode(), newData);
		}
	}
	
	//克隆
	@Override
	public MenuRightDataSet clone(){
		MenuRightDataSet newSet = new MenuRightDataSet();
		
		Iterator<MenuRightData> it = mapMenuRightData.values().iterator();
		MenuRightData data = null;
		
		while (it.hasNext()) {
			data = it.next();
			//克隆
			MenuRightData newData = data.clone();
			
			newSet.addMenuRightData(newData);
		}
		
		return newSet;
	}

}
