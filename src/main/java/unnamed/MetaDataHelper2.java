package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MetaDataHelper2 {
	/**
	 * Must be assigned before getFieldNames is called.
	 */
	public static SectionTextWriter cache;

	public static String[] getFieldNames(String productName) {
		return ((NamedValueList) cache.sections.get(productName)).values;
	}

	/**
	 * Collects distinct product names of tables written by linked prop items. One line per product
	 * is appended to sb, naming the first table found for it.
	 */
	public static Set collectProductNames(BillMetaData billMetaData, StringBuilder sb) {
		Set set = new HashSet();
		Iterator iter = billMetaData.getPrivateMetaTables().values().iterator();
		while (iter.hasNext()) {
			BillMetaTable bmt = (BillMetaTable) iter.next();
			Iterator iter2 = bmt.getLinkedTable().PropItems.values().iterator();
			while (iter2.hasNext()) {
				BillMetaTablePropItem bmtpi = (BillMetaTablePropItem) iter2.next();
				// Only items that update the database count.
				if (!bmtpi.ForUpdateDB) {
					continue;
				}
				String tn = bmtpi.getTableName();
				String pn = ProductTableLookup.findTableName(tn);
				if (pn == null) {
					continue;
				}
				// Skips products already found, so each one is reported once.
				if (set.contains(pn)) {
					continue;
				}
				sb.append(bmt.getDetailString()).append("中表名").append(tn).append("属于").append(pn).append("产品.\n");
				set.add(pn);
			}
		}
		return set;
	}

	/**
	 * Returns 3 when globalFormulaPropertyAsERP is set. Otherwise it returns 2 if any sum, balance
	 * or period-sum table, edge, or map relation exists, and 1 if none does. The level == 1 guards
	 * keep 3 from being lowered.
	 */
	public static int getDataLevel(BillMetaData billMetaData) {
		int level = 1;
		if (billMetaData.globalFormulaPropertyAsERP) {
			level = 3;
		}
		Iterator iter = billMetaData.getPrivateMetaTables().values().iterator();
		while (iter.hasNext()) {
			BillMetaTable metaTable = (BillMetaTable) iter.next();
			EBillTableType tt = metaTable.TableType;
			if (level == 1 && (tt == EBillTableType.ebttSum || tt == EBillTableType.ebttBalance || tt == EBillTableType.ebttPeriodSum)) {
				level = 2;
			}
		}
		if (level == 1 && billMetaData.MetaEdgeCollection.Count() > 0) {
			level = 2;
		}
		if (level == 1 && billMetaData._mapMetaData.getMapRelations().Count() > 0) {
			level = 2;
		}
		return level;
	}
}
