/*
 * Maps bill metadata tables to names. isModuleKey tests a key against a fixed set of module names.
 * getSubsystemName and getTableKey both add a "View" suffix for a bill table whose linked table
 * has property item 1 with ForUpdateDB set.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

public final class BillModuleUtil {

	/**
	 * 是否为模块对应的表的关键字
	 * 
	 * @param moduleKey
	 *            模块键
	 * @return true/false
	 */
	public static boolean isModuleKey(final String moduleKey) {
		// Null gives false; the comparisons below ignore case, so "billmodule" also matches.
		if (moduleKey == null) {
			return false;
		}
		if (moduleKey.equalsIgnoreCase("BillModule")
				|| moduleKey.equalsIgnoreCase("BillModuleView")
				|| moduleKey.equalsIgnoreCase("ReportModule")
				|| moduleKey.equalsIgnoreCase("HookModule")
				|| moduleKey.equalsIgnoreCase("MultiBillModule")
				|| moduleKey.equalsIgnoreCase("DicModule")
				|| moduleKey.equalsIgnoreCase("BillModuleWithoutView")
				|| moduleKey.equalsIgnoreCase("BillModuleWithoutViewView")

				|| moduleKey.equalsIgnoreCase("Cond_MultiBillModule")
				|| moduleKey.equalsIgnoreCase("Cond_ReportModule")
				|| moduleKey.equalsIgnoreCase("Cond_BillModuleView")
				|| moduleKey.equalsIgnoreCase("Cond_BillModuleWithoutView")
				|| moduleKey
						.equalsIgnoreCase("Cond_BillModuleWithoutViewView")
				|| moduleKey.equalsIgnoreCase("Cond_HookModule")
				|| moduleKey.equalsIgnoreCase("MultiEstimateCosting")

				|| moduleKey.equalsIgnoreCase("Cond_DicModule")
		) {
			return true;
		} else {
			return false;
		}
	}

	public static String getSubsystemName(BillMetaTable pTable) {
		String ret;

		String key = pTable.Key;

		// For key "SO", a bill table with ForUpdateDB gives "subsys_SCM_SOView" and one without it
		// gives "subsys_SCM_SO". A dictionary table gives "subsys_NewDic_SO", and any other table
		// type gives "subsys_SCM_SO".
		if (pTable.TableType == EBillTableType.ebttBill) {
			com.vellelia.myerp.common.IMetaResourceResolver resolver = BillDesignSetting
					.getResolverByBillKey(key);
			// The resolver comes from the bill key and is used to resolve the linked table.
			// Property item 1 of that table decides the "View" suffix, and a null item means no
			// suffix.
			com.vellelia.myerp.billmeta.BillMetaLinkedTable table = pTable.getLinkedTableEx(resolver);
			BillMetaTablePropItem tablePropItem = table.getTablePropItem(1);
			if (tablePropItem != null && tablePropItem.ForUpdateDB) {
				ret = "subsys_SCM_" + key + "View";
			} else {
				ret = "subsys_SCM_" + key;
			}
		} else {
			if (pTable.TableType == EBillTableType.ebttDictionary) {
				ret = "subsys_NewDic_" + key;
			} else {
				ret = "subsys_SCM_" + key;
			}
		}
		return ret;
	}

	/**
	 * Repeats the bill-table check in getSubsystemName without the prefix: "SO" becomes "SOView"
	 * only for a bill table with ForUpdateDB and stays "SO" otherwise. Keep both checks in step
	 * when changing either one.
	 */
	public static String getTableKey(BillMetaTable pTable) {
		String ret;
		String key = pTable.Key;

		if (pTable.TableType == EBillTableType.ebttBill) {
			com.vellelia.myerp.common.IMetaResourceResolver resolver = BillDesignSetting
					.getResolverByBillKey(key);
			com.vellelia.myerp.billmeta.BillMetaLinkedTable table = pTable.getLinkedTableEx(resolver);
			BillMetaTablePropItem tablePropItem = table.getTablePropItem(1);
			if (tablePropItem != null && tablePropItem.ForUpdateDB) {
				ret = pTable.Key + "View";
			} else {
				ret = key;
			}
		} else {
			ret = key;
		}
		return ret;
	}
}
