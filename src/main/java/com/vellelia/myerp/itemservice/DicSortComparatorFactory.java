/*
 * Builds a row-set comparator that orders dictionary-ID columns by each referenced item's TLeft
 * value rather than by the raw ID. createComparator walks the ORDER BY list and keeps only fields
 * typed ebftItemID. For each kept field, fillTLeftMap scans the row set once and fills an
 * ID-to-TLeft map from that field's dictionary. The maps, keyed by upper-case column name, are
 * handed to a RowSetSortComparator. A single factory instance is created on the first getInstance
 * call.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.intf.IDicSortComparatorFactory;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IBKRowSetSortComparator;

import java.sql.SQLException;
import java.util.HashMap;

import unnamed.RowSetSortComparator;

/**
 * @see com.vellelia.myerp.common.intf.IDicSortComparatorFactory
 */
public class DicSortComparatorFactory implements IDicSortComparatorFactory {

	private static DicSortComparatorFactory singleton;

	public final static DicSortComparatorFactory getInstance() {
		if (singleton == null) {
			singleton = new DicSortComparatorFactory();
		}
		return singleton;
	}

	@Override
	public IBKRowSetSortComparator createComparator(Env VE, String strItemKey, int nTableIndex, BKRowSet rst,
			String strOrderBy) {

		// For example, "DeptID DESC, ClassID" yields two tokens; direction words are dropped below
		// and only the column name is used for lookup.
		String au[] = strOrderBy.split(",");
		BillMetaLinkedTable metalinkedTable = BillUIHelp.getBillMetaData().MetaTables.Item(strItemKey)
				.getLinkedTable();
		HashMap allSortKeysMap = new HashMap(); // 表字段->(ID->TLeft)
		for (int i = 0; i < au.length; i++) {
			String orderBy = au[i].trim();
			// Keeps only the text before the first space, so "DeptID DESC" gives "DeptID". The
			// token is trimmed first, so spaces around it are ignored.
			String field = orderBy.indexOf(" ") > 0 ? orderBy.substring(0, orderBy.indexOf(" ")) : orderBy;
			BillMetaField metafield = metalinkedTable.MetaFields.GetFieldByDBColumn(field, nTableIndex);
			// Fields that are not item IDs get no map entry, so the comparator holds no TLeft
			// values for them.
			if (metafield.FieldType != EBillFieldType.ebftItemID) {
				continue; // 跳过非系统字典
			}
			String fieldItemKey = metafield.getItemKey();
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(VE, fieldItemKey);
			HashMap curDicMap = new HashMap(); // fieldItemKey对应的数据
			fillTLeftMap(dic, curDicMap, rst, field);
			// Keys are stored upper-case, so a lookup must use the column name in upper case to
			// find the map.
			allSortKeysMap.put(metafield.DBColumnName.toUpperCase(), curDicMap);
		}
		RowSetSortComparator ret = new RowSetSortComparator();
		ret.sortKeyMap = allSortKeysMap;
		return ret;
	}

	/**
	 * Moves the cursor before the first row and walks every row, so it ends past the last row.
	 * Each distinct ID is looked up in the dictionary only once. An SQLException is printed and
	 * leaves the map with only the rows read so far.
	 */
	private static void fillTLeftMap(IDictionary dic, HashMap tLeftMap, BKRowSet rst, String fieldName) {
		try {
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				int id = rst.bkGetInt(fieldName);
				if (!tLeftMap.containsKey(id)) {
					tLeftMap.put(id, dic.getTLeft(id));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
