/*
 * Holds the rights for one dictionary under an upper-cased dictionary key: a map from item ID to
 * DBRightItem plus an all-rights flag. Item ID -1 is never stored in the map; it sets the flag
 * instead, and DicRightDataSet writes that flag back as a single -1 row.
 */
package com.vellelia.myerp.mid.DataUp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
*所属模块：数据升级 
*描述：字典数据项
*/

public class DicRightData {
	//是否拥有所有权限
	private boolean hasAllRight = false;
	
	//构造函数
	public DicRightData(String key){
		// Upper-casing the key here makes it match the upper-cased lookups done by
		// DicRightDataSet.
		itemKey = key.toUpperCase();
	}
	
	//key
	private String itemKey = "";
	public String getItemKey(){
		return itemKey;
	}
	
	
	//设置所有权限
	public void setAllRight(boolean b){
		hasAllRight = b;
	}	
	//是否拥有所有权限
	public boolean hasAllRight(){
		return hasAllRight;
	}
	
	//字典数据项ID
	private HashMap<Integer, DBRightItem> mapID = new HashMap<Integer,DBRightItem>();
	
	//判断是否存在该ID
	public boolean exists(int id){
		return mapID.containsKey(id);
	}
	
	//添加ID
	public  void addID(int id,int rsvalue){
		// -1 means every item: it sets the flag, and any IDs already in the map stay there.
		if (id==-1){
			hasAllRight = true;
		}
		else{
		  // A repeated ID replaces the earlier item and its rights value.
		  mapID.put(id,new DBRightItem(id,rsvalue));
		}
	}
	
	//删除ID
	public  void removeID(int id){
		mapID.remove(id);
	}
	
	//得到所有ID
	public ArrayList<Integer> getAllID(){
		ArrayList<Integer> arrID = new ArrayList<Integer>();
		
		Iterator<Integer> itID = mapID.keySet().iterator();
		while(itID.hasNext()){
			arrID.add(itID.next());
		}
		
		return arrID;
	}
	
	//得到所有权限项
	public Collection<DBRightItem> getDimAllID(){
		return mapID.values();
	}
			
	//删除所有ID
	public void removeAll(){
		mapID.clear();
	}
	
	//得到Iterator
	public Iterator<DBRightItem> iterator(){
		return mapID.values().iterator();
	}
	
	//填充权限项
	public void fillID(HashMap<Integer, DBRightItem> dataSet){
		mapID.putAll(dataSet);
	}
	
	//克隆
	@Override
	public DicRightData clone(){
		// putAll copies the map but not its items, so the clone and this object share the same
		// DBRightItem instances.
		DicRightData newData = new DicRightData(this.itemKey);
				
		//权限数据
		newData.setAllRight(this.hasAllRight);
		newData.fillID(this.mapID);
		
		return newData;
	}

}
