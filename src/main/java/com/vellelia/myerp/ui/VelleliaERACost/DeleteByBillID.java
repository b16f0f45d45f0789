/*
 * Collects bill ids from a row set into delete statements for a named table and appends them to
 * the caller's list.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;

public class DeleteByBillID{
	/**
	 * Reads column 1 of bkSize rows, starting at the row set's current cursor, and leaves the
	 * cursor past them. For ids 5 and 9 the list becomes ",5,9" and the statement added is delete
	 * from T where BillId in(5,9); an empty row set adds nothing.
	 */
	public static void SetDeleteSQLByBillID(String sTableName, ArrayList<String> lSQLs, BKRowSet oDT) throws Throwable {
		String sBillIds = "";
		String sSQL = "";
		for (int i = 0; i < oDT.bkSize(); i++) {
			if ((i + 1) != 0) {
				sBillIds += "," + Integer.toString(oDT.bkGetInt(1));
			} else {
				sSQL = "delete from " + sTableName + " where BillId in(" + sBillIds.substring(1) + ")";
				sBillIds = "";
				lSQLs.add(sSQL);
			}
			oDT.bkNext();
		}
		if (sBillIds != "") {
			sSQL = "delete from " + sTableName + " where BillId in(" + sBillIds.substring(1) + ")";
			lSQLs.add(sSQL);
		}
	}
}
