/*
 * Builds a parent/child tree of grid fields keyed by database location from a linked table's
 * metadata, then answers lookups against it. Each location holds a FieldTriple: the parent's
 * primary field (keyField), the field there that links to it (valueField), and the location's own
 * primary field (captionField). A field links to a parent when its DefaultFormulaValue names a
 * table prop item's primary field at another location. All building happens in the constructor;
 * the queries only read the map.
 */
package com.vellelia.myerp.datamap.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.MetaFieldPair;
import unnamed.FieldTriple;

/**
 * 表表头关系字段控制器
 *
 */
public class GridTreeFieldController implements ITreeFieldController {
	/**
	 * Integer DB location to its FieldTriple; a root location holds only a captionField.
	 */
	private HashMap linkInfoByLocation = new HashMap();

	public GridTreeFieldController(BillMetaLinkedTable linkedTable) {
		buildFieldLinks(linkedTable);
	}

	/**
	 * 构建树形结构的关联关系
	 * 
	 * @param metaTable
	 */
	private void buildFieldLinks(BillMetaLinkedTable metaTable) {
		HashMap staticInfos = new HashMap();

		// 先根据表头，构建所有静态字段关联的字段信息列表
		int count = metaTable.GetTableExCount();

		// Prop items are indexed from 1 to count inclusive; items without a primary field are
		// skipped.
		for (int i = 1; i <= count; i++) {
			BillMetaTablePropItem billMetaTablePropItem = metaTable.getTablePropItemEx(i);
			if (billMetaTablePropItem != null && billMetaTablePropItem.GetPrimaryField() != null) {
				BillMetaField metaField = billMetaTablePropItem.GetPrimaryField();// 静态字段
				// Keyed by field key so DefaultFormulaValue can be looked up directly; two items
				// with one key keep the later.
				staticInfos.put(metaField.getKey(), metaField);
			}
		}

		// 对所有字段进行枚举
		Iterator it = metaTable.MetaFields.values().iterator();
		while (it.hasNext()) {
			BillMetaField metaField = (BillMetaField) it.next();

			String strCapitonField = metaField.DefaultFormulaValue;// 默认值是记录标题字段的
			// 具有显示字段配置，且显示字段不在同一层
			if (staticInfos.containsKey(strCapitonField)
					&& metaField.getDBLocation() != ((BillMetaField) staticInfos.get(strCapitonField)).getDBLocation()) {
				BillMetaField captionField = (BillMetaField) staticInfos.get(strCapitonField);

				int captionLocation = captionField.getDBLocation();
				// The parent location gets a root entry only if it has none, so an existing child
				// entry there stays.
				if (!linkInfoByLocation.containsKey(captionLocation)) {
					// 构造标题字段对应的唯一映射
					FieldTriple captionLink = new FieldTriple(null, null, captionField);
					linkInfoByLocation.put(Integer.valueOf(captionLocation), captionLink);
				}

				int location = metaField.getDBLocation();
				// An entry made earlier, such as a root, is completed in place; a later field at
				// the same location overwrites the key and value an earlier one set.
				if (linkInfoByLocation.containsKey(Integer.valueOf(location))) {
					FieldTriple fieldInfo = (FieldTriple) linkInfoByLocation.get(Integer.valueOf(location));
					// 补充详细信息
					fieldInfo.keyField = captionField;
					fieldInfo.valueField = metaField;
				} else {
					BillMetaField keyField = captionField;
					BillMetaField valueField = metaField;
					BillMetaField captionField1 = metaTable.getTablePropItemEx(metaField.getDBLocation())
							.GetPrimaryField();

					FieldTriple linkInfo = new FieldTriple(keyField, valueField, captionField1);
					// 构造列字段对应的唯一映射
					linkInfoByLocation.put(Integer.valueOf(location), linkInfo);
				}
			}
		}
	}

	/**
	 * 获取父节点字段
	 */
	@Override
	public BillMetaField getParentField(int flagNumber) {
		// Unknown locations give null here and in the two getters below.
		if (linkInfoByLocation.containsKey(Integer.valueOf(flagNumber))) {
			return ((FieldTriple) linkInfoByLocation.get(Integer.valueOf(flagNumber))).keyField;
		}
		return null;
	}

	/**
	 * 获取唯一标志字段
	 */
	@Override
	public BillMetaField getCurLinkField(int flagNumber) {
		if (linkInfoByLocation.containsKey(Integer.valueOf(flagNumber))) {
			return ((FieldTriple) linkInfoByLocation.get(Integer.valueOf(flagNumber))).valueField;
		}
		return null;
	}

	/**
	 * 获取指定字段的主属性，一般为name，code等
	 */
	@Override
	public BillMetaField getCurPrimaryField(int flagNumber) {
		if (linkInfoByLocation.containsKey(Integer.valueOf(flagNumber))) {
			return ((FieldTriple) linkInfoByLocation.get(Integer.valueOf(flagNumber))).captionField;
		}
		return null;
	}

	/**
	 * 获取指定字段的子字段的主属性, 一般为name，code 等
	 */
	@Override
	public List getChildPrimaryField(BillMetaField curfield) {
		List resultMetaFields = new Vector<BillMetaField>();
		if (linkInfoByLocation == null || curfield == null) {
			return resultMetaFields;
		}
		Set set = linkInfoByLocation.entrySet();
		FieldTriple fieldinfo = null;
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			fieldinfo = (FieldTriple) entry.getValue();
			// Compared by identity, so only the same BillMetaField object counts; each child adds
			// a (value, caption) pair.
			if (fieldinfo.keyField == curfield) {
				resultMetaFields.add(new MetaFieldPair(fieldinfo.valueField, fieldinfo.captionField));
			}
		}
		return resultMetaFields;
	}

	/**
	 * 根据所给的表头字段，获得对应的唯一标识，主属性
	 * 
	 * @param curField
	 * @return
	 */
	@Override
	public MetaFieldPair getMapField(BillMetaField curField) {
		if (linkInfoByLocation == null)
			return null;
		Set set = linkInfoByLocation.entrySet();
		MetaFieldPair fieldPair = null;
		FieldTriple fieldinfo = null;
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			fieldinfo = (FieldTriple) entry.getValue();
			// Identity match on captionField, returning (caption, value); when several entries
			// match, the last met in HashMap order is kept, and a root entry gives a null value.
			if (fieldinfo.captionField == curField) {
				fieldPair = new MetaFieldPair(fieldinfo.captionField, fieldinfo.valueField);
			}
		}
		return fieldPair;
	}

}
