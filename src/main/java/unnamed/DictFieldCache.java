/*
 * Caches dictionary field metadata for a linked table. Lookups by dictionary property are keyed in
 * upper case. It also keeps a list of field names wanted in SQL and a field list for each DB
 * location. add builds each location's list on first use, seeding it with the table's FK field
 * (when it differs from the primary field) and the primary field. One running fieldIndex is shared
 * across all tables. tableSize, getTableIndex and getTableFields use Dictionary.isSingleTable to
 * decide which locations count as separate tables.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.itemservice.Dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DictFieldCache implements IDicCacheFields {
	/**
	 * 按表存储的字段列表（按表名集合:位置映射的值）
	 */
	private List tableFields = new ArrayList();
	/**
	 * Holds the raw BillMetaField objects that parallel tableFields, so add can skip a field
	 * already stored at that location.
	 */
	private List tableFieldRefs = new ArrayList();
	/**
	 * 字段缓存集合（字段名:字段映射的值）
	 */
	private Map propFieldMap = new HashMap();
	/**
	 * sql中需要返回的字段集合
	 */
	private List sqlFieldNames = new ArrayList();
	/**
	 * 字段的索引，各字典数据进行缓存时使用的值
	 */
	private int fieldIndex = 0;

	/**
	 * 字典关联表VO
	 */
	private BillMetaLinkedTable linkedTable;

	/**
	 * 字典Form 主键
	 */
	private String formKey;

	/**
	 * 字段信息接口排序使用接口
	 * 
	 */
	private static FieldComparator fieldComparator = new FieldComparator();

	public DictFieldCache(BillMetaLinkedTable linkedTable, String formKeyIn) {

		this.linkedTable = linkedTable;

		int _count = linkedTable.GetTableCount();

		// 初始化字段列表以及引用
		for (int i = _count; i >= 0; i--) {
			// The loop runs _count + 1 times, giving slots 0.._count. With 3 tables there are 4
			// slots, so a location equal to the table count still has a slot.
			this.tableFields.add(null);
			this.tableFieldRefs.add(null);
		}

		this.formKey = formKeyIn;
	}

	/**
	 * 根据字段获取字典字段信息
	 * 
	 * @param dicFieldName
	 *            字段名称
	 * @return
	 */
	@Override
	public final IDicField getPropFiled(String dicFieldName) {
		if (dicFieldName == null) {
			return null;
		}
		dicFieldName = dicFieldName.toUpperCase();

		// 先从缓存中获取
		BillMetaField field = null;
		// A property that linkedTable cannot resolve is never stored, so every later call for it
		// queries linkedTable again.
		if (!propFieldMap.containsKey(dicFieldName)) {
			// 二次锁定避免并发过程中的冲突
			synchronized (propFieldMap) {
				if (!propFieldMap.containsKey(dicFieldName)) {
					field = linkedTable.GetFldByDicProp(dicFieldName, formKey);
					if (field != null) {
						propFieldMap.put(dicFieldName, field);
					}
				}
			}
		}
		// Reached when the key was already cached, or when another thread stored it between the
		// two checks. Each hit returns a new DicFieldItem wrapper.
		if (field == null) {
			field = (BillMetaField) propFieldMap.get(dicFieldName);
		}
		if (field != null) {
			return new DicFieldItem(field);
		}
		return null;
	}

	@Override
	public final boolean containsField(String dicFieldName) {
		if (dicFieldName == null) {
			return false;
		}
		dicFieldName = dicFieldName.toUpperCase();
		boolean rs = false;
		synchronized (propFieldMap) {
			// Only reports fields already resolved through getPropFiled; it never queries
			// linkedTable.
			rs = propFieldMap.containsKey(dicFieldName);
		}
		return rs;
	}

	/**
	 * sql中是否包含字段
	 * 
	 * @param dicFieldName
	 * @return
	 */
	@Override
	public final boolean containsFieldSQL(String dicFieldName) {
		if (dicFieldName == null) {
			return false;
		}
		dicFieldName = dicFieldName.toUpperCase();
		boolean rs = false;
		synchronized (sqlFieldNames) {
			rs = sqlFieldNames.contains(dicFieldName);
		}
		return rs;
	}

	/**
	 * 添加过滤字段
	 * 
	 * @param dicFieldFileName
	 */
	@Override
	public final void setFieldInSQL(String dicFieldFileName) {
		if (dicFieldFileName == null) {
			return;
		}
		dicFieldFileName = dicFieldFileName.toUpperCase();
		synchronized (sqlFieldNames) {
			// Names are upper-cased to match containsFieldSQL, and duplicates are kept.
			sqlFieldNames.add(dicFieldFileName);
		}
	}

	/**
	 * 添加字段到字段集合中
	 * 
	 * @param dicItem
	 *            字段信息
	 */
	@Override
	public synchronized final void add(IDicField dicItem) {
		if (dicItem == null) {
			return;
		}
		BillMetaField field = dicItem.getField();
		int locationType = field.getDBLocation();

		if (locationType == 0) {
			// 位置为0的字段不予以处理
			return;
		} else {
			// The first field at a location creates that location's two lists and seeds them.
			if (locationType >= tableFields.size() || tableFields.get(locationType) == null) {
				tableFields.set(locationType, new ArrayList());
				tableFieldRefs.set(locationType, new ArrayList());
				List lst = (ArrayList) this.tableFields.get(locationType);
				List fieldsRef = (ArrayList) this.tableFieldRefs.get(locationType);

				BillMetaTablePropItem tableProp = this.linkedTable.getTablePropItem(locationType);
				BillMetaField primaryField = tableProp.GetPrimaryField();
				BillMetaField tableFKField = tableProp.getFKField();
				// This is an identity comparison. A list starts as [FK, PK], or just [PK] when
				// both are the same object. With fieldIndex at 0, the FK gets 0 and the PK gets 1.
				if (primaryField != tableFKField) {
					lst.add(new DicFieldItem(tableFKField, fieldIndex));
					fieldsRef.add(tableFKField);
					fieldIndex++;
				}

				lst.add(new DicFieldItem(primaryField, fieldIndex));
				fieldsRef.add(primaryField);

				fieldIndex++;
			}
			ArrayList fieldList = (ArrayList) tableFields.get(locationType);
			ArrayList fieldRefs = (ArrayList) tableFieldRefs.get(locationType);
			// A field already in the list is skipped without using an index. A system field keeps
			// its own index but still uses up the next fieldIndex value. For example, after FK 0
			// and PK 1, a first user field gets 2.
			if (!fieldRefs.contains(field)) {
				fieldList.add(dicItem);
				fieldRefs.add(dicItem.getField());
				if (!dicItem.isSystemField()) {
					dicItem.setIndex(fieldIndex);
				}
				fieldIndex++;
			}
		}
	}

	@Override
	public final int tableSize() {
		// Starts at 1 for the primary table, then adds each populated location from 2 upward that
		// is not a single table.
		int result = 1;
		for (int i = 2; i < this.tableFields.size(); i++) {
			List tmp = (List) this.tableFields.get(i);
			if (tmp != null && !Dictionary.isSingleTable(this.linkedTable, i, this.formKey)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * 获取表字段集合
	 * 
	 * @param tableIndex
	 *            表索引
	 * @return
	 */
	@Override
	public final ArrayList getTableFields(int tableIndex) {

		ArrayList fieldsResult = new ArrayList();
		// Table index 0 merges location 1 with every populated single-table location from 2
		// upward, but only when some location after the primary is a single table.
		if (tableIndex == 0 && this.hasMultiSingleTable()) {
			List fields = (List) this.tableFields.get(1);

			if (fields != null) {
				fieldsResult.addAll(fields);
			}

			for (int i = 2; i < this.tableFields.size(); i++) {
				fields = (List) this.tableFields.get(i);
				if (fields != null && Dictionary.isSingleTable(this.linkedTable, i, this.formKey)) {
					fieldsResult.addAll(fields);
				}
			}
		} else {
			tableIndex = this.getTableIndex(tableIndex);
			fieldsResult.addAll((Collection) this.tableFields.get(tableIndex));
		}

		// Sorts the wrappers with the shared comparator, then unwraps them to BillMetaField,
		// dropping null entries.
		Collections.sort(fieldsResult, DictFieldCache.fieldComparator);
		ArrayList fields = new ArrayList();
		for (Iterator iterator = fieldsResult.iterator(); iterator.hasNext();) {
			IDicField field = (IDicField) iterator.next();
			if (field != null) {
				fields.add(field.getField());
			}
		}
		return fields;
	}

	/**
	 * 获取表名
	 * 
	 * @param tableIndex
	 *            表索引
	 * @return
	 */
	@Override
	public final String getTableName(int tableIndex) {
		tableIndex = getTableIndex(tableIndex);
		return linkedTable.getTablePropItem(tableIndex).TableName;
	}

	@Override
	public final int getTableIndex(int _index) {

		// 字典主表对应实体索引需要进行循环定位
		int tmpIndex = linkedTable.getDictPrimaryTableIndex();

		// Steps forward from the primary index, counting down only at populated non-single
		// locations. For example, with primary 1, location 2 single and location 3 populated,
		// getTableIndex(1) skips 2 and returns 3; index 0 returns 1.
		while (_index > 0) {
			tmpIndex++;
			List tmpFields = (List) this.tableFields.get(tmpIndex);
			if (tmpFields != null && !Dictionary.isSingleTable(this.linkedTable, tmpIndex, this.formKey)) {
				_index--;
			}
		}

		return tmpIndex;
	}

	@Override
	public final boolean hasMultiSingleTable() {
		// Checks every location after the primary, whether or not it holds fields.
		for (int i = this.linkedTable.getDictPrimaryTableIndex() + 1; i < this.tableFields.size(); i++) {
			if (Dictionary.isSingleTable(this.linkedTable, i, this.formKey)) {
				return true;
			}
		}

		return false;
	}
}
