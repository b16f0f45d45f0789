/*
 * Serializes a bill row set into the JSON shape {Key, rowNo, rows, results} for the web client,
 * using the inherited per-row conversion. The reported current row prefers the index that
 * DBJson2Java recorded for the same document and property index, so the client's selection
 * survives a round trip.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DBJava2Json extends Java2Json {

	public JSONObject rst2Json(MBillContext ctx, BKRowSet rst, BillMetaLinkedTable table, int propIndex, Map fields) {
		try {
			// Row set status is saved here and restored in finally, because walking and updating
			// the rows can change it.
			String oldRst = rst.getRowSetStatus();
			JSONArray r = new JSONArray(); 
			try {
				rst.bkBeforeFirst();
				for(int i = 0; i < rst.bkSize(); i++) {
					rst.bkAbsolute(i + 1);
					// Deleted rows are left out, so results counts only live rows.
					if(!rst.rowDeleted()) {
						rst.bkUpdateRow();
						JSONObject r0 = new JSONObject();
						rst2JsonInTrigger(ctx, rst, r, r0, propIndex, fields);
						r0.put("_RowFlag", "");
						r.add(r0);
					}
				}
			} finally {
				rst.setRowSetStatus(oldRst);
			}

			JSONObject r2 = new JSONObject();
			r2.put("Key", "RowSet");
			synchronized(BKMarkMAP) {
				if (BKMarkMAP != null && BKMarkMAP.size() > currDocIndex) {
					HashMap indexMap = (HashMap) BKMarkMAP.get(currDocIndex);
					Integer almost = (Integer) indexMap.get(Integer.valueOf(propIndex));
					if (almost != null) {
						r2.put("rowNo", almost);
					} else {
						// Fallback is the cursor made zero-based, which is the last row visited:
						// with 5 rows, rowNo is 4.
						r2.put("rowNo", rst.getRow() - 1);
					}
				} else {
					r2.put("rowNo", rst.getRow() - 1);
				}
			}
			r2.put("rows", r);
			r2.put("results", r.size());
			return r2;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
