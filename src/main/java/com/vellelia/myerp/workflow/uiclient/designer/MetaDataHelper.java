/*
 * Reads bill metadata held by BillExpressionDialogs: one method resolves a table key to its linked
 * table, the other collects the keys of bill-type tables.
 */
package com.vellelia.myerp.workflow.uiclient.designer;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BillExpressionDialogs;

public class MetaDataHelper {
	public static BillMetaLinkedTable getMetaTable(String key) {
		// When Item gives null for the key, null is returned instead of calling getLinkedTable.
		BillMetaTable billMetaTable = BillExpressionDialogs.getBillMetaData().MetaTables.Item(key);
		if(billMetaTable != null)
			return billMetaTable.getLinkedTable();
		else
			return null;
	}

	public static List getBillKeyList() {
		List billKeyList = new ArrayList();
		for (Iterator iterator = BillExpressionDialogs.getBillMetaData().MetaTables.iterator(); iterator.hasNext();) {
			BillMetaTable billMetaTable = (BillMetaTable) iterator.next();
			// Only tables of type ebttBill or ebttMultiBill are kept, in the iteration order of
			// MetaTables.
			if (billMetaTable.TableType == EBillTableType.ebttBill
					|| billMetaTable.TableType == EBillTableType.ebttMultiBill) {
				billKeyList.add(billMetaTable.getKey());
			}
		}

		return billKeyList;
	}
}
