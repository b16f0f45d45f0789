/*
 * Static helpers for bill metadata that spot formula values and build the SQL sort for a table's
 * grid.
 */
package com.vellelia.myerp.billmeta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillNormal {

	/**
	 * 值以'='开头且长度大于1时为formula，返回true
	 * */
	public static boolean IsFormula(String value) {
		if (value == null)
			return false;
		return value.length() > 1 && value.substring(0, 1).equals("=");
	}
	
	/**
	 * 合并小计的排序和表格的OrderBy，作为sql排序用
	 * */
	public static String getTabelSort(BillMetaLinkedTable oTable,
			Integer eFieldDBLocation) {
		// Puts the subtotal sort fields ahead of the grid's OrderBy, prepending each field the
		// OrderBy lacks as a whole word. For example, sort a,c with OrderBy b gives c,a,b, while a
		// field already present, like b in b desc, is not added again. A table with no grid gives
		// an empty string.
		String sSort = "";
		Integer lGridIndex = oTable.GetGridIndexByTableIndex(eFieldDBLocation);
		if (lGridIndex < 0)
			return "";
		BillMetaSubtotalCollection oSubTotals = (oTable.MetaGrids.Item(
				lGridIndex).getSubTotals());
		if (oSubTotals != null)
			sSort = (oSubTotals.sort(oTable.MetaFields));

		String sOrderBy = oTable.MetaGrids
				.Item(lGridIndex).OrderBy;

		if (sSort.length() == 0) {
			sSort = sOrderBy;
		}
		else if (sOrderBy.length() != 0) {
			String[] asSortField = sSort.split(",");
			Pattern patt = null;
			Integer l = 0;
			for (l = 0; l < asSortField.length; l++) {
				patt = Pattern.compile("(^|\\,| )" + asSortField[l].toLowerCase()
						+ "( |\\,|$)");
				Matcher matcher = patt.matcher(sOrderBy.toLowerCase());
				if (matcher.find() == false)
					sOrderBy = (asSortField[l])
							+ (sOrderBy.length() == 0 ? "" : "," + sOrderBy);
			}
			sSort = (sOrderBy);
		}
		return sSort;
	}	
}
