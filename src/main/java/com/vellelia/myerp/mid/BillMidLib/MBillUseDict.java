package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMItemDBProcess.CUseDict;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class MBillUseDict {

	// ==================== public static method ====================

	public static void useDict(MBillContext context, BillDocument billDoc) throws Throwable {
		// get [must use dict ids]
		UseDictIDs ids = getUseDictIDs(context);

		// collect dict ids
		collectDictIDs(ids, billDoc);

		// use them
		process(context, ids);
	}

	// ==================== private static method ====================

	/**
	 * 真正的处理数据：标记字典本次已经使用了
	 * 
	 * @param context
	 * @param useDictIDs
	 * @throws Throwable 
	 */
	private static void process(MBillContext context, UseDictIDs useDictIDs) throws Throwable {
		// 处理使用字典 only real table.
		Iterator<Map.Entry<BillMetaLinkedTable, Set<Integer>>> it = useDictIDs.allIDs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<BillMetaLinkedTable, Set<Integer>> entry = it.next();
			Set<Integer> ids = entry.getValue();
			// Empty sets are skipped and left in the map.
			if (ids == null || ids.size() == 0) {
				continue;
			}
			BillMetaLinkedTable metaTable = entry.getKey();

			StringBuilder idsText = new StringBuilder(ids.size() * 8); // 8 字符长度
			for (Integer id : ids) {
				if (idsText.length() > 0) {
					idsText.append(",");
				}
				idsText.append(id);
			}

			// The entry gets a fresh set, so any later lookup of this table starts from it instead
			// of the ids being sent below (removing the entry, which removeUsedDictID then adds
			// back, changed the map under this walk: a bill with two dictionaries failed).
			entry.setValue(new HashSet<Integer>()); // clear items

			// remove use by myself
			for (Integer id : ids) {
				useDictIDs.removeUsedDictID(metaTable, id);
			}

			// do action
			CUseDict dictUser = new CUseDict();
			// The ids go out as one comma-joined string such as "3,4,9". Their order follows the
			// HashSet and is not fixed.
			dictUser.useDict(context, metaTable.Key, idsText.toString());
		}
	}

	/**
	 * 收集单据单据体换行后，被修改了的字典id，将原值和新值分别加入集合：原值代表不再使用，新值代表正在使用
	 * .核心类：BillMetaFiled:所有字段的元数据；
	 * 
	 * @param ids
	 * @param billDoc
	 * @return
	 * @throws Throwable
	 */
	private static UseDictIDs collectDictIDs(UseDictIDs ids, BillDocument billDoc) throws Throwable {
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		BillMetaFieldCollection itemFlds = metaTable.getItemFlds();
		BillMetaTableCollection metaTables = metaTable.getParentMetaData().MetaTables;

		for (BillMetaField fld : itemFlds.values()) {
			// 字典表的字段
			int fldDBLocation = fld.getDBLocation();
			EBillFieldType fieldType = fld.FieldType;
			// 字典字段 or 错误字段，忽略。识别出字典表字段
			if (fldDBLocation <= 0 || (fld.isHasFormulaItemKey() && fieldType == EBillFieldType.ebftItemID)) {
				continue;
			} else {
				// 存储在数据库中的某一个表的某一列;
				if (!metaTable.PropItems.Item(fldDBLocation).ForUpdateDB) {
					continue;
				}
			}
			// get rst
			BKRowSet rstData = billDoc.getRstCanNull(fldDBLocation);
			if (rstData == null) {
				continue;
			}
			// get all bookmark
			Vector<BKBookmark> bkmks = rstData.getAllBookmark();
			if (bkmks == null || bkmks.size() == 0) {
				continue;
			}
			// meta table
			BillMetaTable itemMetaTable = null;
			BillMetaLinkedTable itemMetaLinkedTable = null;
			// A static dict table is resolved once per field. A dynamic one is resolved per row
			// below.
			if (fieldType != EBillFieldType.ebftDynamicItemID) { // 非动态字典
				String sItemKey = fld.getItemKey();
				itemMetaTable = metaTables.Item(sItemKey); // 通过字典名 找到字典表；
				if (itemMetaTable == null) {
					continue;
				}
				itemMetaLinkedTable = itemMetaTable.getLinkedTable();
				// Dict tables that are not real tables are never marked.
				if (!itemMetaLinkedTable.getDicTableNameIsRealTable()) { // only real table.
					continue;
				}
			}
			// for foreach
			for (BKBookmark bkmk : bkmks) {
				boolean isAddnew = rstData.isAddnew(bkmk); // 新增的
				boolean isUpdate = rstData.isUpdated(bkmk); // 已修改的
				// only added or updated rows
				if (!isAddnew && !isUpdate) {
					continue;
				}
				// dynamic dict field: the dict table comes from the row's ??_ItemKey column
				if (fld.FieldType == EBillFieldType.ebftDynamicItemID) { // 动态字典
					String sItemKey = VarUtil.toString(rstData.bkGetObject(bkmk, fld.DBColumnName + "_ItemKey"));
					itemMetaTable = metaTables.Item(sItemKey); // 通过字典名 找到字典表；
					if (itemMetaTable == null) {
						continue;
					}
					itemMetaLinkedTable = itemMetaTable.getLinkedTable();
					if (!itemMetaLinkedTable.getDicTableNameIsRealTable()) { // only real table.
						continue;
					}
				}
				// new value from RST
				Object newIdObj = rstData.bkGetObject(bkmk, fld.DBColumnName);
				if (newIdObj == null) {
					continue;
				}
				if (newIdObj instanceof Integer) { // 单id
					// dict value(new id)
					int newID = (Integer) newIdObj;
					// old id from RST, (0,-1) mean no value, ignore
					int oldID = isUpdate ? VarUtil.toInt(rstData.bkGetOriginalObject(bkmk, fld.DBColumnName)) : -1;
					// An unchanged id is not re-marked. For an old id of 5 and a new id of 7, 7 is
					// added and 5 is removed. On added rows oldID is -1, so nothing is removed.
					if (newID != 0 && newID != -1 && newID != oldID) { // add new
						ids.addUseDictID(itemMetaLinkedTable, newID);
					}
					if (oldID != 0 && oldID != -1) { // remove old
						ids.removeUsedDictID(itemMetaLinkedTable, oldID);
					}
				} else if (newIdObj instanceof String) { // new ids
					// a string, like "3,4,9".
					int[] newIDs = getInts(newIdObj.toString());
					if (newIDs != null) {
						// skip empty values, add new
						for (int t : newIDs) {
							// On an update, the new ids are added first and the old ids are
							// removed after. An id in both lists is therefore not marked: old
							// "3,4" with new "3,9" marks only 9.
							if (t != 0 && t != -1 && t != -5) { // 0、-1、-5 不是有效的字典id
								ids.addUseDictID(itemMetaLinkedTable, t);
							}
						}
					}
					// old ids are no longer used
					if (isUpdate) {
						String oldIDStr = VarUtil.toString(rstData.bkGetOriginalObject(bkmk, fld.DBColumnName));
						int[] oldIDs = getInts(oldIDStr);
						if (oldIDs != null) {
							for (int t : oldIDs) {
								if (t != 0 && t != -1 && t != -5) {
									ids.removeUsedDictID(itemMetaLinkedTable, t);
								}
							}
						}
					}
				}
			}
		}
		return ids;
	}

	/**
	 * like "3,4" -> int[]{3,4}
	 * 
	 * @param text
	 * @return
	 */
	private static int[] getInts(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}

		// StringUtils.split drops empty tokens, so "3,,4" gives {3,4}. A token that is not a plain
		// integer, such as " 4", makes parseInt throw NumberFormatException.
		String[] strs = StringUtils.split(text, ",");
		int[] result = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Integer.parseInt(strs[i]);
		}
		return result;
	}

	/**
	 * 获取 必须使用的字典
	 * 
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	private static UseDictIDs getUseDictIDs(MBillContext context) throws Throwable {
		String key = "__UseDictIDs"; // context attri key
		Map<String, Object> attri = context.getAttri();

		// get [must use dict ids]
		UseDictIDs useDictIDs = (UseDictIDs) attri.get(key); // 本次："缓存"的业务ID
		if (useDictIDs == null) {
			useDictIDs = new UseDictIDs();

			// the current operator is not marked as used here
			useDictIDs.removeUsedDictID(context.getBillMetaData().getOperatorMetaTable(), context.getEnv().getOperatorID()); // 排掉
			attri.put(key, useDictIDs); // 本次业务有关的信息：字典表+ID
		}
		return useDictIDs;
	}

	/**
	 * use dict references: 字典表 -> 本次使用的id集合
	 */
	private static class UseDictIDs {
		private Map<BillMetaLinkedTable, Set<Integer>> allIDs = new HashMap<BillMetaLinkedTable, Set<Integer>>();

		public void removeUsedDictID(BillMetaLinkedTable metaTable, int id) {
			assert (id > 0) : "dict ID must large than 0, current is:" + id;
			Set<Integer> ids = allIDs.get(metaTable);
			// Removing also creates an empty set, so a table can stay in the map with no ids.
			// process skips such tables.
			if (ids == null) { // auto init for ids, to Add, or Remove
				ids = new HashSet<Integer>();
				allIDs.put(metaTable, ids);
			}
			ids.remove(id);
		}

		/**
		 * 只添加大于0的id
		 * 
		 * @param metaTable
		 * @param id
		 */
		public void addUseDictID(BillMetaLinkedTable metaTable, int id) {
			Set<Integer> ids = allIDs.get(metaTable);
			if (ids == null) { // auto init for ids, to Add, or Remove
				ids = new HashSet<Integer>();
				allIDs.put(metaTable, ids);
			}
			assert (id > 0) : "dict ID must large than 0, current is:" + id;
			// This check still drops ids of 0 or below when assertions are disabled.
			if (id > 0) { // 再次校验
				ids.add(id);
			}
		}

	}

}
