/*
 * Tree node for multi-layer dictionary data, holding a dictionary id, layer index, display value,
 * path and an ordered map of children keyed "id@key". The key/group constructor draws a primary ID
 * from a static per-group counter (0, 1, 2… until InitIDCreator clears it). The layered
 * constructor leaves the primary ID at 0 and derives its path from getRefKey. transChild2Array
 * reports the children's primary IDs in insertion order. existChildren and removeChild rebuild the
 * same "id@key" string that addChild stores under.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billui.BillUIHelp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiDictItem implements IItemData
{

	public MultiDictItem(String key, int id, String groupKey, int level)
	{
		this.ID = id;
		Key = key;
		this.relationKey = groupKey;
		this._level = level;
		this.init(groupKey);
	}

	private int _layerIndex = -1;
	/**
	 * levelIndex,后台的层级数组下标
	 * @return
	 */
	public int getLayerIndex() {
		return _layerIndex;
	}

	/**
	 * @param layerIndex
	 * levelIndex,后台的层级数组下标
	 * @param id
	 * 多层字典的编号
	 * @param displayID
	 * 用于显示的值，一般是层级编号
	 * @param level
	 * levelCode
	 * @param refKey
	 * 引用的字典表的名称
	 */
	public MultiDictItem(int layerIndex, int id, int displayID, int level, String refKey)
	{
		this.ID = id;
		this._layerIndex = layerIndex;
		this._refKey = refKey;
		this._level = level;
		this._displayID = displayID;
		// The path defaults to the reference key, or to "ID@layerIndex" when none is given;
		// MultiDictIDFactory caches IDs by this path.
		this._path = this.getRefKey();
		this._newID = -1;
	}


	/**
	 * 多层字典的编号
	 */
	public int ID = 0;
	
	/**
	 * levelCode
	 */
	private int _level = 0;
	@Override
	public int  getLevel()
	{
		return this._level;
	}
	public void setLevel(int level )
	{
		this._level = level;
	}
	
	/**
	 * 引用的字典表的名称例如Org
	 */
	private String _refKey = null;
	/**
	 * 返回引用的字典表名称，为空时返回 ID@层级下标
	 */
	public String getRefKey()
	{
		// For example, ID 5 at layer index 2 with no reference key gives "5@2".
		if (this._refKey == null || this._refKey.length() == 0)
			return this.ID + "@" + this._layerIndex;
		return this._refKey;
	}

	public void setRefKey(String refKey)
	{
		this._refKey = refKey;
	}

	/**
	 * 用于显示的值，一般是层级编号
	 */
	private int _displayID = 0;
	/**
	 * 用于显示的值，一般是层级编号
	 * @param id
	 */
	public void setDisplayID(int id)
	{
		this._displayID = id;
	}
	/**
	 * 用于显示的值，一般是层级编号
	 */
	public int getValue()
	{
		return _displayID;
	}
	
	
	private String _path = "";
	public void setPath(String path)
	{
		this._path = path;
	}
	public String getPath()
	{
		return _path;
	}
	
	private String _caption = null;
	public void setCaption(String caption)
	{
		this._caption = caption;
	}
	public String getCaption()
	{
		return this._caption;
	}

	private int _newID = 0;
	public int getNewID(){
		return _newID;
	}
	public void setNewID(int newID){
		this._newID = newID;
	}
	
	
    
	private String Key;
	
	private String relationKey;
	
	private IItemData parent;
	
	/**
	 * Stays null until the first addChild, so every reader checks for null.
	 */
	public LinkedHashMap<String,IItemData> childrens = null;
	
	/**
	 * Static counter per group key holding the last primary ID handed out; all instances share it.
	 */
	private static HashMap<String,Integer> map = new HashMap<String, Integer>();
	
	private int primaryID;
	 /**
     * 清空各分组的主键计数
     */
    public static void InitIDCreator(){
    	map.clear();
    }
	
	private void init(String groupKey)
	{
		// The first item in a group gets 0, and each later one gets the stored value plus one,
		// which is then stored back.
		if(map.containsKey(groupKey))
		{
			int tmp = map.get(groupKey);
			this.primaryID = tmp +1;
		}
		else
		{
			this.primaryID = 0;
		}
		map.put(groupKey, this.primaryID);
	}
	
	@Override
	public String getKey()
	{
		return this.Key;
	}
	@Override
	public int getID()
	{
		return ID;
	}
	
	@Override
	public int getPrimaryID()
	{
		return this.primaryID;
	}

	
	@Override
	public void addChild(IItemData data) {
		if(childrens== null)
			childrens =  new LinkedHashMap<String,IItemData>();
		data.setParent(this);
		// A child with the same id and key replaces the earlier entry but keeps its original
		// position in the LinkedHashMap.
		childrens.put(this.getPrimaryKey(data), data);
	}
	
	private String getPrimaryKey(IItemData data)
	{
		return data.getID()+"@"+data.getKey();
	}
	
	
	private boolean isChildLoaded = false;
	
	@Override
	public void setChildLoaded(boolean isLoaded)
	{
		// Marking children as not loaded also empties the child map, so hasChildren and
		// getChildCount then report none.
		if(!isLoaded)
		{
			this.clearChildren();
		}
		this.isChildLoaded = isLoaded;
	}

	@Override
	public void clearChildren()
	{
		if(this.childrens!=null)
			this.childrens.clear();
		
	}

	@Override
	public boolean isChildLoaded()
	{
		return this.isChildLoaded;
	}

	
	@Override
	public Integer[] transChild2Array()
	{
		if (this.childrens == null)
			return new Integer[0];
		int size = this.childrens.size();
		Integer[] IDs = new Integer[size];
		int i = 0;
		for(Map.Entry<String, IItemData> entry : this.childrens.entrySet())
		{
			IDs[i] = entry.getValue().getPrimaryID();
			i++;
		}
		return IDs;
	}
	@Override
	public void setParent(IItemData parentData) {
		parent = parentData;
	}
	@Override
	public IItemData getParent() {
		return parent;
	}
	@Override
	public boolean hasChildren()
	{
		return childrens != null && childrens.size()>0;
	}
	@Override
	public int getLayerIndex2() {
		// Resolves the level index from layer metadata, looked up by group key and this item's
		// key, instead of from the stored layer index.
		LayerMetaItem metaitem = BillUIHelp.getLayerRelation(this.relationKey).getLayerItem(this.Key);
		return metaitem.getLevelIndex();
	}
	@Override
	public int getChildCount()
	{
		if(this.childrens!=null)
			return this.childrens.size();
		return 0;
	}
	@Override
	public boolean existChildren(String key, int dictID)
	{
		if(this.childrens== null)
			return false;
		return this.childrens.containsKey(dictID+"@"+key);
	}
	@Override
	public int removeChild(String key, int dictID)
	{
		// -9999 means nothing was removed, either because there are no children or because none
		// matches "dictID@key".
		int primaryID = -9999;
		if(this.childrens== null)
			return primaryID;
		IItemData data = this.childrens.get(dictID+"@"+key);
		if(data == null)
			return primaryID;
		primaryID = data.getPrimaryID();
		this.childrens.remove(dictID+"@"+key);
		return primaryID;
	}
	@Override
	public Set<Map.Entry<String, IItemData>> childEntrySet()
	{
		// The result is never null; an empty set stands for no children.
		if(this.childrens == null)
		{
			HashMap<String, IItemData> map = new HashMap<String, IItemData>();
			return map.entrySet();
		}
		return this.childrens.entrySet();
	}

}
