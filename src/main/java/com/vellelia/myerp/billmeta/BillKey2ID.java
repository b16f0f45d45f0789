/*
 * Keeps a process-wide, two-way static mapping between string keys and integer ids, plus a
 * high-water mark maxID. When no range start is set, getBillIDByKey reuses the first free id from
 * 300 up to maxID. Otherwise it allocates inside the range set with setStartValue and setEndValue.
 * setBillIDByKey and requesetID raise maxID, and getNextKey2ID bumps it without registering
 * anything.
 */
package com.vellelia.myerp.billmeta;

import java.util.HashMap;

public class BillKey2ID {

	public static int getBillIDByKey(String sKey) {

		Integer id = mapKey2ID.get(sKey);
		if (id != null) {   // 已经有RefKey了
			return id;
		}
		// 新的RefKey
		if(_startValue==0){
			id = -1;
			// Only gaps from 300 up to maxID - 1 are searched. On an empty registry (maxID 0) the
			// loop never runs, so the first key gets ++maxID, which is 1.
			for (int i = 300; i < maxID; i++) {
				if (mapID2Key.get(i) == null) {
					id = i;
					break;
				}
			}
			if (id == -1) {
				id = ++maxID;
			}
		}
		else{
			id = requesetID();
		}
		
		mapID2Key.put(id, sKey);
		mapKey2ID.put(sKey, id);
		return id;
	}
    
    //真实的获取到ID，只是做了排重，不会写入mapKey2ID和mapID2Key
	public static int getRealBillIDByKey(String sKey) {

		Integer id = mapKey2ID.get(sKey);
		if (id != null) {   // 已经有RefKey了
			return id;
		}
		
		return -1;
	}

	private static int maxID = 0;

	/**
	 * 手工设置Bill识别号
	 */
	public static String setBillIDByKey(String sKey, Integer id) {
		// Returns the key that held this id before, or null if there was none.
		String result = mapID2Key.get(id);
		mapKey2ID.put(sKey, id);
		mapID2Key.put(id, sKey);
		if (id > maxID) {
			maxID = id;
		}
		return result;
	}

	public static void releaseBillIDByKey(String key) {

		if (mapKey2ID.containsKey(key)) {
			// Both directions are removed, but maxID is left as it is, so a released id comes back
			// only through the gap scans.
			int id = mapKey2ID.get(key);
			mapKey2ID.remove(key);
			mapID2Key.remove(id);
		}
	}

	private static HashMap<String, Integer> mapKey2ID = new HashMap<String, Integer>();
	private static HashMap<Integer, String> mapID2Key = new HashMap<Integer, String>();

	public static String getBillKeyByID(int sKey) {
		return mapID2Key.get(sKey);
	}

	public static int getNextKey2ID() {
		return ++maxID;
	}

	// 申请范围的起始值
	private static int _startValue = 0;

	// 申请范围的最大值
	private static int _endValue = 0;

	public static void setStartValue(int startValue) {
		_startValue = startValue;
	}

	public static void setEndValue(int endValue) {
		_endValue = endValue;
	}

	/**
	 * 按开始最大值申请BillID
	 */
	private static int requesetID() {
		// The scan covers start..min(maxID, end). For example, with start 1000, end 1999, maxID
		// 1005 and 1000..1005 all used, it returns 1006 and raises maxID to 1006. If maxID >= end
		// and every id is used, index ends at end + 1 and the method throws.
		int end = (maxID > _endValue ? _endValue : maxID);
		int index = _startValue;
		for (index = _startValue; index <= end; index++) {
			if (mapID2Key.get(index) == null) {
				return index;
			}
		}

		int ret = index;
		if (ret > _endValue) {
			throw new RuntimeException("ID 在申请范围内使用完，不能再增加新表单或映射关系 .起始值:" + _startValue + ",最大值:" + _endValue);
		}
		if (ret > maxID) {
			maxID = ret;
		}
		return ret;
	}

	public static int getRangeMaxID() {
		// Returns the highest registered id inside [start, end], or 0 when none is registered.
		int maxID = 0;
		int index = _startValue;
		for (index = _startValue; index <= _endValue; index++) {
			if (mapID2Key.get(index) != null) {
				maxID = index;
			}
		}

		return maxID;
	}
}
