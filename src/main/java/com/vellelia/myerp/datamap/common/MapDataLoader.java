/*
 * Returns the map data cached on a bill document, fetching it through BKMSysBase and storing it
 * back on the document when nothing is cached or a reload is asked for.
 */
package com.vellelia.myerp.datamap.common;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.datamap.maptree.MapData;

public class MapDataLoader {
	public static MapData getMapData(BillDocument billDoc, boolean isReLoad, boolean needLoadFile)
			throws Throwable {
		MapData mapData = billDoc.getMapData();
		if (mapData == null || isReLoad) {
			String billKey = billDoc.getMetaKey();

			// Returns null without touching the cache when the document's meta key has no table in
			// the bill metadata; the sBillNo overload below does not make this check.
			if (!BillUIHelp.getBillMetaData().MetaTables.exists(billKey))
				return null;
			int billID = billDoc.getBillID();

			// The numeric bill ID is passed as a string, where the other overload passes the
			// caller's sBillNo.
			mapData = BKMSysBase.getMapData(billKey, billID + "", needLoadFile,
					billDoc.getEnv());
			billDoc.setMapData(mapData);
		}
		return mapData;
	}

	public static MapData getMapData(BillDocument billDoc, String sBillNo,
			boolean isReLoad, boolean needLoadFile) throws Throwable {
		MapData mapData = billDoc.getMapData();
		if (mapData == null || isReLoad) {
			String billKey = billDoc.getMetaKey();
			mapData = BKMSysBase.getMapData(billKey, sBillNo, needLoadFile,
					billDoc.getEnv());
			billDoc.setMapData(mapData);
		}
		return mapData;
	}

}
