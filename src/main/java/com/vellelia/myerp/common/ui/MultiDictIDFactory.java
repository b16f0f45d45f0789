/*
 * Builds per-dictionary composite IDs of the form (layerIndex+1)·100000000 + id·10 + suffix, and
 * decodes the original id back out. Each ID is cached by dictionary key and item path, so a path
 * keeps one ID. Both static maps are touched only inside the two synchronized creators.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.exception.BKError;

import java.util.HashMap;

public class MultiDictIDFactory {
	
	private static HashMap<String, Integer> _mapIDIndex = new HashMap<String, Integer>();
	private static int stepLayer = 100000000;
	private static int stepID = 10;
	
	private static synchronized int createNewID(String multiDictKey, MultiDictItem multiItem)
	{
		int id = multiItem.ID;
		int layerIndex =  multiItem.getLayerIndex()+1;
		int tmpID = layerIndex * stepLayer + id * stepID;
		int index = 0;
		String key = getKey(multiDictKey,tmpID);
		if (_mapIDIndex.containsKey(key))
		{
			// The suffix counts up per dictionary and base ID and wraps to 0 after 9; for example,
			// layer 0 and id 25 give 100000250, then 100000251 for the next new path.
			index = _mapIDIndex.get(key)+1;
		}
		if (index >= 10)
			index = 0;
		if (id >= stepLayer)
			throw new BKError("多层字典中使用的字典ID不能大于" + stepLayer + "！");
		
		_mapIDIndex.put(key, index);
		return tmpID + index;
	}
	
	private static HashMap<String, Integer> key2ID = new HashMap<String, Integer>();
	public static synchronized int createMultiItemID(String multiDictKey, MultiDictItem multiItem)
	{
		// An ID of -1 passes through without being cached.
		if (multiItem.ID == -1)
			return -1;
		String key = getKey(multiDictKey, multiItem.getPath());
		
		if (key2ID.containsKey(key))
		{
			return key2ID.get(key);
		}
		else
		{
			int newID = createNewID(multiDictKey, multiItem);
			key2ID.put(key, newID);
			return newID;
		}
	}
	
	public static int getRealIDbyNewID(int newID) {
		// For example, 100000251 % 100000000 = 251, then /10 = 25; the layer part and the suffix
		// both drop out.
		int tmpID = newID % stepLayer;
		tmpID = tmpID / stepID;
		return tmpID;
	}
	
	public static int getNewID(int layerIndex, int id) {
		// Ids out of range are returned unchanged, and the result never carries a suffix.
		if (id <= 0 || id > stepLayer)
		{
			return id;
		}
		layerIndex = layerIndex + 1;
		return layerIndex * stepLayer + id * stepID;
	}
	
	private static  String  getKey(String multiDictKey, Object path)
	{
		return multiDictKey + "||" + path;
	}
	
}
