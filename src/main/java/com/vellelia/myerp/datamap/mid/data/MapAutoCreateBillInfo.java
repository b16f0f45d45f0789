/*
 * Collects target field values for each detail, kept in insertion order and keyed by the detail ID
 * as an Integer. setTgtFieldValue creates a detail entry the first time its ID is used, and
 * addMapDtl replaces any entry with the same ID.
 */
package com.vellelia.myerp.datamap.mid.data;

import java.util.LinkedHashMap;

public class MapAutoCreateBillInfo {
	public LinkedHashMap dtlInfos = new LinkedHashMap();

	public void addMapDtl(MapAutoCreateDtlInfo dtlInfo) {
		dtlInfos.put(dtlInfo.dtlId, dtlInfo);
	}

	public final MapAutoCreateDtlInfo getDtlInfo(int dtlID) {
		// Returns null when no detail with that ID was added.
		return (MapAutoCreateDtlInfo) dtlInfos.get(Integer.valueOf(dtlID));
	}

	public void setTgtFieldValue(int dtlID, String key, Object value) {
		MapAutoCreateDtlInfo dtlInfo;

		if (dtlInfos.containsKey(Integer.valueOf(dtlID))) {

			dtlInfo = (MapAutoCreateDtlInfo) dtlInfos.get(Integer.valueOf(dtlID));
			dtlInfo.putFieldValue(key, value);

		} else {
			dtlInfo = new MapAutoCreateDtlInfo(dtlID);

			dtlInfo.putFieldValue(key, value);

			dtlInfos.put(Integer.valueOf(dtlID), dtlInfo);
		}
	}

}
