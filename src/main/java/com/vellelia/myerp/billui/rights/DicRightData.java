/*
 * Holds one dictionary's rights: an all-rights flag, a root-right flag that defaults to true, and
 * a map from item ID to DBRightItem. addID routes ID -1 to the flags and stores every other ID in
 * the map. clone copies key, flags and map entries into a new instance.
 */
package com.vellelia.myerp.billui.rights;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 基础资料权限数据类，单个
 */
public class DicRightData  {

	private boolean hasAllRight = false;
	// 默认有根权限
	private boolean hasRootRight = true;
	
	private String itemKey = "";
	
	/**
	 * 构造函数
	 * 
	 * @param key 字典Key
	 */
	public DicRightData(String key) {
		// The key is stored upper-cased; a null key throws NullPointerException.
		itemKey = key.toUpperCase();
	}

	public String getItemKey() {
		return itemKey;
	}
	
	/**
	 * 设置拥有对此字典的全部权限
	 * 
	 * @param allRight
	 */
	public void setAllRight(boolean allRight) {
		hasAllRight = allRight;
	}

	/**
	 * 是否拥有对此字典的全部权限
	 */
	public boolean hasAllRight() {
		return hasAllRight;
	}
	/**
	 * 设置是否拥有对此字典所有的根权限
	 * @param rootRight
	 */
	public void setHasRootRight(boolean rootRight) {
		hasRootRight = rootRight;
	}
	/**
	 * 是否拥有对此字典所有的根权限
	 */
	public boolean hasRootRight() {
		// A dictionary with all rights reports root right whatever hasRootRight holds.
		return hasAllRight ? true : hasRootRight;
	}
	
	// 字典ID到权限项的映射
	private HashMap<Integer, DBRightItem> mapID = new HashMap<Integer, DBRightItem>();
	/**
	 * 判断是否存在此ID
	 * @param id
	 */
	public boolean exists(int id) {
		return mapID.containsKey(id);
	}
	
	/**
	 * 增加ID
	 * @param id
	 */
	public void addID(int id,int rsvalue) {
		// ID -1 only sets flags: with any rsvalue other than -1 it grants all rights, and with -1
		// it clears root right; neither case touches the map. Any other ID replaces an earlier
		// item for the same ID.
		if(id == -1 && rsvalue !=-1) {
			hasAllRight = true;
		}
		else if(id == -1 && rsvalue ==-1) {
			hasRootRight = false;
		}
		else {
			mapID.put(id, new DBRightItem(id,rsvalue));
		}
	}
	
	/**
	 * 删除ID
	 * @param id
	 */
	public void removeID(int id) {
		mapID.remove(id);
	}
	
	public ArrayList<Integer> getAllID() {
		// A new list in HashMap iteration order, so callers get no fixed ordering.
		ArrayList<Integer> arrID = new ArrayList<Integer>();
		Iterator<Integer> itID = mapID.keySet().iterator();
		 
		while(itID.hasNext()) {
			arrID.add(itID.next());
		}
		return arrID;
	}
	
	public Collection<DBRightItem> getDimAllID() {
		// The map's live values view, not a copy; later changes to the map show through it.
		return mapID.values();
	}
	
	/**
	 * 清除所有记录
	 */
	public void removeAll() {
		mapID.clear();
	}
	
	/**
	 * 提供迭代器
	 */
	public Iterator<DBRightItem> iterator() {
		return mapID.values().iterator();
	}
	
	/**
	 * 填充ID
	 * @param dataSet
	 */
	public void fillID(HashMap<Integer, DBRightItem> dataSet) {
		mapID.putAll(dataSet);
	}
	
	@Override
	public DicRightData clone(){
		DicRightData newData = new DicRightData(itemKey);
		newData.setAllRight(hasAllRight);
		newData.setHasRootRight(hasRootRight);
		// putAll copies the mappings into the clone's own map, but the DBRightItem objects are
		// shared with this instance.
		newData.fillID(mapID);
		return newData;
	}
}
