package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 字典字段的过滤条件：按字段Key保存过滤条件及空值时的过滤条件
 */
public class BillMetaFilters extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaFilters";

	/**
	 * Key, Filter and NullFilter are parallel lists: the filters at index i belong to the key at
	 * index i.
	 */
	public ArrayList<String> Key;
	public ArrayList<String> Filter;
	public ArrayList<String> NullFilter;
	public Integer Count = 0;

	/**
	 * 过滤条件格式版本
	 */
	public int FiltersVer = 0;

	/**
	 * 过滤值在所有行中是否相同
	 */
	public boolean isValueSameInAllLines = false;

	public BillMetaFilters() {
		init();
	}

	public BillMetaFilters(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		init();
	}

	private void init() {
		Key = new ArrayList<String>();
		Filter = new ArrayList<String>();
		NullFilter = new ArrayList<String>();
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		Key = BillHelper.GetInternStringArrayFromStr(XMLPropertyBag.readAttribute(element, "Keys", ""));
		Filter = BillHelper.GetStringArrayListFromStr(XMLPropertyBag.readAttribute(element, "Filters", ""));
		NullFilter = BillHelper.GetStringArrayListFromStr(XMLPropertyBag.readAttribute(element, "NullFilters", ""));
		FiltersVer = XMLPropertyBag.readAttributeInt(element, "FiltersVer", 0);
		isValueSameInAllLines = XMLPropertyBag.readAttribute(element, "IsValueSameInAllLines", false);
		Count = (Key == null ? 0 : Key.size());
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Keys", BillHelper.GetStringArrayStr(Key), "");
		XMLPropertyBag.writeAttribute(element, "Filters", BillHelper.GetStringArrayStr(Filter), "");
		XMLPropertyBag.writeAttribute(element, "NullFilters", BillHelper.GetStringArrayStr(NullFilter), "");
		XMLPropertyBag.writeAttribute(element, "FiltersVer", Integer.valueOf(FiltersVer), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "IsValueSameInAllLines", Boolean.valueOf(isValueSameInAllLines),
				Boolean.FALSE);
	}

	/**
	 * The filter of the key (ignoring case), or null.
	 */
	public String getFilter(String key) {
		int index = pGetIndex(key);
		return getFilter(index);
	}

	/**
	 * The filter at index, or null when there is none.
	 */
	public String getFilter(int index) {
		if (Filter == null || index < 0 || index >= Filter.size()) {
			return null;
		}
		return Filter.get(index);
	}

	public String getNullFilter(String key) {
		int index = pGetIndex(key);
		return getNullFilter(index);
	}

	public String getNullFilter(int index) {
		if (NullFilter == null || index < 0 || index >= NullFilter.size()) {
			return null;
		}
		return NullFilter.get(index);
	}

	/**
	 * An existing key (ignoring case) has its filter replaced in place; a new key is appended.
	 */
	public void setFilter(String key, String filter) {
		int index = pGetIndex(key);
		if (index != -1) {
			while (Filter.size() <= index) {
				Filter.add("");
			}
			Filter.set(index, filter);
		} else {
			Key.add(key);
			while (Filter.size() < Key.size() - 1) {
				Filter.add("");
			}
			Filter.add(filter);
		}
		Count = Key.size();
	}

	/**
	 * The key at index; a key that is not a field of the owning linked table gives the Key of the
	 * owning field.
	 */
	public String getKey(int index) {
		if (Key == null) {
			return null;
		}
		String sKey = Key.get(index);
		BillMetaLinkedTable table = this.getParentLinkedTable();
		if (table != null && !table.MetaFields.exists(sKey) && this.getParentItem() instanceof BillMetaField) {
			return ((BillMetaField) this.getParentItem()).Key;
		}
		return sKey;
	}

	private int pGetIndex(String key) {
		if (Key == null || StringUtil.isBlankOrNull(key)) {
			return -1;
		}
		for (int i = 0; i < Key.size(); i++) {
			if (key.equalsIgnoreCase(Key.get(i))) {
				return i;
			}
		}
		return -1;
	}

	public Map<String, Object> toAttributeMap() {
		if (Key == null || Key.isEmpty()) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("DicFilterKey", BillHelper.GetStringArrayStr(Key));
		map.put("DicFilter", BillHelper.GetStringArrayStr(Filter));
		map.put("DicNullFilter", BillHelper.GetStringArrayStr(NullFilter));
		return map;
	}

	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("DicFilterKey")) {
			this.Key = BillHelper.GetInternStringArrayFromStr(map.get("DicFilterKey"));
		}
		if (map.containsKey("DicFilter")) {
			this.Filter = BillHelper.GetStringArrayListFromStr(map.get("DicFilter"));
		}
		if (map.containsKey("DicNullFilter")) {
			this.NullFilter = BillHelper.GetStringArrayListFromStr(map.get("DicNullFilter"));
		}
		this.Count = (Key == null ? 0 : Key.size());
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Key = BillHelper.GetInternStringArrayFromStr(StringUtil.readUTF(in));
		Filter = BillHelper.GetStringArrayListFromStr(StringUtil.readUTF(in));
		NullFilter = BillHelper.GetStringArrayListFromStr(StringUtil.readUTF(in));
		FiltersVer = in.readInt();
		isValueSameInAllLines = in.readBoolean();
		Count = (Key == null ? 0 : Key.size());
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(Key));
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(Filter));
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(NullFilter));
		out.writeInt(FiltersVer);
		out.writeBoolean(isValueSameInAllLines);
	}
}
