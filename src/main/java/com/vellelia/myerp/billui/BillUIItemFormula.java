/*
 * Reads property values of the dictionary records that bill fields point to, and checks whether a
 * code entered in a bill field matches the record its item field references. The viewer-based
 * getProp resolves the item field and property key from formula arguments, records a dependency,
 * then reads the value. The Env-based overload does the same lookup from a dictionary key and
 * record ID. Both return -1 when the property itself references a positive item ID missing from
 * its dictionary, and a typed default when the record ID is negative and the property is known.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

public class BillUIItemFormula {
	public static Object getProp(BillViewer viewer, Object[] args, IDependence depend) throws Throwable {
		BillMetaLinkedTable ptable = viewer.getBillDoc().getMetaTable();
		BillMetaField fItem = null;
		String propKey = null;
		// In the one-argument form, args[0] names a property field whose own metadata supplies the
		// item field and property key; otherwise args[0] is the item field key and args[1] the
		// property key.
		if (args.length == 1) {
			BillMetaField fSrcProp = ptable.MetaFields.ItemNotNull((String) args[0]);
			fItem = fSrcProp.getItemField();
			propKey = fSrcProp.getItemPropKey();
		} else {
			fItem = ptable.MetaFields.Item((String) args[0]);
			propKey = (String) args[1];
		}

		if (fItem == null) {
			return null;
		}

		// Registers the item field at its grid's active row with the dependency tracker, so the
		// result is tied to that item field.
		if (depend != null) {
			depend.addDependItem(fItem, viewer.getActiveRow(fItem.GridIndex));
		}

		IDictionary dict = viewer.getDictionary(fItem, true);
		BillMetaField fProp = null;
		// fProp stays null when the dictionary has no definition for propKey; the type checks
		// below are then skipped and a negative ID returns null.
		IDicField idf = dict.getPropFieldNoCheckExclusion(propKey);
		if (idf != null) {
			fProp = idf.getField();
		}
		Object o = null;

		int itemId = VariantConvertor.toInt(viewer.getValue(fItem.Key));
		if (itemId >= 0) {
			o = dict.getFieldValue(itemId, propKey, null);
			if (o != null && fProp != null) {
				// A property that is itself an item reference is checked in its own dictionary;
				// for example a value of 57 whose record is absent there returns -1 instead of 57.
				if ((fProp.FieldType == EBillFieldType.ebftItemID || fProp.FieldType == EBillFieldType.ebftDynamicItemID)
						&& VariantConvertor.toInt(o) > 0) {
					dict = viewer.getDictionary(fProp);
					if (!dict.existsItem(VariantConvertor.toInt(o))) {
						return -1;
					}
				} else if (fProp.FieldType == EBillFieldType.ebftBillID) {
					DebugUtil.debug("--------");
				}
			}
		} else {
			// With a negative item ID, ConvertValue with null yields the property type's empty
			// value rather than null.
			if (fProp != null) {
				o = BillHelper.ConvertValue(null, fProp);
			}
		}
		return o;
	}

	/**
	 * 获取指定主数据的指定属性值
	 * 
	 * @param sItemKey
	 *            主数据
	 * @param itemID
	 *            主数据记录ID
	 * @param propKey
	 *            主数据字段的Key
	 * @return 主数据字段的值
	 */
	public static Object getProp(Env env, String sItemKey, int itemID, String propKey) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		BillMetaField fProp = null;
		IDicField idf = dict.getPropFieldNoCheckExclusion(propKey);
		if (idf != null) {
			fProp = idf.getField();
		}
		Object o = null;
		if (itemID >= 0) {
			o = dict.getFieldValue(itemID, propKey);
			if (o != null && fProp != null) {
				if ((fProp.FieldType == EBillFieldType.ebftItemID || fProp.FieldType == EBillFieldType.ebftDynamicItemID)
						&& VariantConvertor.toInt(o) > 0) {
					// The target dictionary is found through the property field's own item key,
					// since no viewer is available here.
					dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, fProp.getItemKey());
					if (!dict.existsItem(VariantConvertor.toInt(o))) {
						return -1;
					}
				} else if (fProp.FieldType == EBillFieldType.ebftBillID) {
					DebugUtil.debug("--------");
				}
			}
		} else {
			if (fProp != null) {
				o = BillHelper.ConvertValue(null, fProp);
			}
		}
		return o;
	}

	public static boolean nodeExist(BillViewer viewer, Object[] args) throws Throwable {
		Env env = App.getEnv(viewer);
		boolean bret = false;
		BillMetaLinkedTable ptable = viewer.getBillDoc().getMetaTable();
		String dictFilter = "";
		BillMetaField fNode = ptable.MetaFields.Item((String) args[0]);
		dictFilter = viewer.getDictFldFilter(fNode);
		// A blank value for a CODE property counts as not existing.
		if (StringUtil.isBlankOrNull(args[1]) && "CODE".equalsIgnoreCase(fNode.getItemPropKey())) {
			return false;
		}
		if (args[1] != null) {
			if (fNode.FieldType == EBillFieldType.ebftItemProp) {
				BillMetaField fInst = null;
				if (args.length >= 4) {
					fInst = ptable.MetaFields.Item((String) args[3]);
				}
				// When args[3] names an existing field, the property is CODE, the value is numeric
				// and args[2] reads as "true", the value is taken as a record ID and checked
				// directly in the node's dictionary under the node's filter.
				if (fInst != null && fNode.FieldType == EBillFieldType.ebftItemProp
						&& "CODE".equalsIgnoreCase(fNode.getItemPropKey()) && StringUtil.isNumeric("" + args[1]) && args.length >= 2
						&& new Boolean("" + args[2])) {
					IDictionary dict = BKDictionarys.getDictInstance(env, fNode.getItemKey(), "", dictFilter, false);
					return dict.existsItem(Integer.parseInt("" + args[1]));
				}
			}
			// Otherwise the item field's current value supplies the record ID whose property is
			// compared with the entered text.
			return fCheckNodeExist(viewer, fNode, (Integer) viewer.getValue(fNode.getItemFieldKey()), "" + args[1]);
		}
		return bret;
	}

	// 判断节点是否在字典中是否存在
	public static boolean fCheckNodeExist(BillViewer viewer, BillMetaField fNode, int id, String code) throws Throwable {
		Env env = App.getEnv(viewer);
		String dictFilter = "";
		BillMetaField billItem = fNode.getItemField();
		// The filter comes from the item field, not from fNode.
		dictFilter = viewer.getDictFldFilter(billItem);
		IDictionary dict = BKDictionarys.getDictInstance(env, fNode.getItemKey(), "", dictFilter, false);
		if (id > 0) {
			String no = (String) dict.getFieldValue(id, fNode.getItemPropKey());
			if (no != null && no.equalsIgnoreCase(code)) {
				return true;
			}
		} else {
			if (StringUtil.isBlankOrNull(code)) {
				return true;
			}
		}
		return false;
	}

}
