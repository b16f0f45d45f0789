/*
 * Holds where clauses and null where clauses keyed by name in three parallel lists, where one
 * index ties a key to its clauses. Lookups by name go through pGetIndex, which scans keys only up
 * to Count, so every method that changes keys recomputes Count from keys.size(). The lists are
 * saved as joined strings through BillHelper, both as XML attributes and in the binary stream, and
 * can also be exchanged as a string map.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 按key保存的WhereClause及NullWhereClause集合
 *
 */
public class BillMetaWhereClauses extends XMLPropertyBagObject implements
		Externalizable {
	
	private static String METANAME = "BillMetaWhereClauses";
	
	/**
	 * key数组
	 */
	public ArrayList<String> keys;
	
	/**
	 * WhereClause数组
	 */
	public ArrayList<String> whereClauses;
	
	/**
	 * NullWhereClause数组
	 */
	public ArrayList<String> nullWhereClauses;
	
	/**
	 * 计数
	 */
	public Integer Count = 0;

	@Override
	public String getMetaName() {
		return METANAME;
	}
	
	private static final long serialVersionUID = 1L;
	
	public BillMetaWhereClauses() {
		init();
	}
	
	public BillMetaWhereClauses(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		init();
	}
	
	/**
	 * Starts with empty lists, which matches the initial Count of 0.
	 */
	private void init() {

		keys = new ArrayList<String>();
		whereClauses = new ArrayList<String>();
		nullWhereClauses = new ArrayList<String>();
		
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {

		// Each list is stored as one string attribute. Keys go through the interning parser of
		// BillHelper, while the clause lists use the plain one.
		String strTemp = XMLPropertyBag.readAttribute(element, "Keys", "");
		keys = BillHelper.GetInternStringArrayFromStr(strTemp);

		strTemp = XMLPropertyBag
				.readAttribute(element, "WhereClauses", "");
		whereClauses = BillHelper.GetStringArrayListFromStr(strTemp);

		strTemp = XMLPropertyBag.readAttribute(element,
				"NullWhereClauses", "");
		nullWhereClauses = BillHelper.GetStringArrayListFromStr(strTemp);

		// Count follows keys only. The clause lists may hold fewer entries, which is why the
		// by-key getters check sizes.
		Count = (keys == null ? 0 : keys.size());

	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {

		// A fixed Index of 1 is written with default 0; ReadProperties does not read it back.
		XMLPropertyBag.writeAttribute(element, "Index", Integer.valueOf(1), Integer.valueOf(0));

		// key
		String strTemp = BillHelper.GetStringArrayStr(keys);
		XMLPropertyBag.writeAttribute(element, "Keys", strTemp, "");

		// where
		strTemp = BillHelper.GetStringArrayStr(whereClauses);
		XMLPropertyBag.writeAttribute(element, "WhereClauses", strTemp, "");

		// null where
		strTemp = BillHelper.GetStringArrayStr(nullWhereClauses);
		XMLPropertyBag.writeAttribute(element, "NullWhereClauses", strTemp, "");

	}
	
	/**
	 * 获取WhereClause
	 * 
	 * @param key
	 * @return
	 */
	public String getWhereClause(String key) throws Throwable {
		// Finds the key's position, ignoring case, and returns the clause at that index, or null
		// if the index falls outside whereClauses. For example, keys [A,B] with clauses [x,y] give
		// "y" for "b". A blank key throws from pGetIndex.
		String result = null;

		if (whereClauses == null)
			return result;

		String orgKey = key;
		int lIndex = pGetIndex(orgKey, key);

		if (lIndex >= 0 && lIndex < whereClauses.size())
			result = whereClauses.get(lIndex);

		return result;
	}

	/**
	 * 获取WhereClause
	 * 
	 * @param index
	 * @return
	 */
	public String getWhereClause(int index) throws Throwable {

		// Reads straight from the list, so an index outside whereClauses throws
		// IndexOutOfBoundsException instead of returning null.
		String result = null;
		if (whereClauses == null) {
			return result;
		}
		result = whereClauses.get(index);

		return result;
	}

	/**
	 * 获取NullWhereClause
	 * 
	 * @param key
	 *            字段名
	 * @return
	 */
	public String getNullWhereClause(String key) throws Throwable {
		String result = null;

		if (nullWhereClauses == null) {
			return result;
		}
		
		String orgKey = key;
		int lIndex = pGetIndex(orgKey, key);
		// Both an unknown key and a key whose null clause was never stored give null.
		if (lIndex == -1) {
			return result;
		}
		if (nullWhereClauses.size() > lIndex)
			result = nullWhereClauses.get(lIndex);

		return result;
	}

	/**
	 * 获取NullWhereClause
	 * 
	 * @param index
	 *            序号
	 * @return
	 */
	public String getNullWhereClause(int index) throws Throwable {
		String result = null;

		if (nullWhereClauses == null) {
			return result;
		}
		
		// An index past the end gives null; a negative index reaches get and throws.
		if (nullWhereClauses.size() > index)
			result = nullWhereClauses.get(index);

		return result;
	}

	/**
	 * 设置WhereClause
	 * 
	 * @param sKey
	 *            字段名
	 * @param sWhereClause
	 *            映射关系值
	 */
	public void setWhereClause(String sKey, String sWhereClause) throws Throwable {
		
		// Recreates all three lists together when keys is null, so the parallel indexes start out
		// aligned.
		if (keys == null) {
			keys = new ArrayList<String>();
			whereClauses = new ArrayList<String>();
			nullWhereClauses = new ArrayList<String>();
		}		
	
		String orgKey = sKey;
		int index = pGetIndex(orgKey, sKey);

		// An existing key keeps its position and only its clause is replaced. A new key is
		// appended to keys and whereClauses only, which leaves nullWhereClauses shorter.
		if (index != -1) {
			whereClauses.set(index, sWhereClause);
		} else {
			keys.add(sKey);
			whereClauses.add(sWhereClause);
		}
		// Count must be refreshed here because pGetIndex stops at Count, not at keys.size().
		Count = (keys == null ? 0 : keys.size());		
	}

	/**
	 * 获取正确的key名
	 * 
	 * @param index
	 * @return
	 */
	public String getKey(int index) {
		// Falls back to the parent's Key when the stored key is not a field of the owning linked
		// table; this cast expects the parent item to be a BillMetaField.
		if (keys == null)
			return null;
		
		String sKey = keys.get(index);
		
		if (!this.getParentLinkedTable().MetaFields.exists(sKey))
			return ((BillMetaField) this.getParentItem()).Key;
		
		return sKey;
	}

	/**
	 * Compares case-insensitively against each of the first Count keys and keeps the last match,
	 * returning -1 when none match. A blank key raises BKError 12345.
	 */
	private int pGetIndex(String orgKey, String sKey) throws Throwable {

		int pGetIndex = -1;
		if (StringUtil.isBlankOrNull(sKey)) {
			throw new BKError(12345, null, "must give a key");
		}
		for (int l = 0; l <= Count - 1; l++) {
			if (orgKey.equalsIgnoreCase(keys.get(l))
					|| sKey.equalsIgnoreCase(keys.get(l))) {
				pGetIndex = l;
			}
		}
		return pGetIndex;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {

		// Reads the three joined strings in the order writeExternal writes them, then recomputes
		// Count.
		String strTemp = StringUtil.readUTF(input);
		keys = BillHelper.GetInternStringArrayFromStr(strTemp);

		strTemp = StringUtil.readUTF(input);
		whereClauses = BillHelper.GetStringArrayListFromStr(strTemp);

		strTemp = StringUtil.readUTF(input);
		nullWhereClauses = BillHelper.GetStringArrayListFromStr(strTemp);

		this.Count = (keys == null ? 0 : keys.size());
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {

		// Only the three lists are written: Count is derived again on read, and
		// isValueSameInAllLines is not streamed.
		StringUtil.writeUTF(output, BillHelper.GetStringArrayStr(keys));

		StringUtil.writeUTF(output, BillHelper
				.GetStringArrayStr(whereClauses));

		StringUtil.writeUTF(output, BillHelper
				.GetStringArrayStr(nullWhereClauses));

	}
	
	/**
	 * Returns null when StringUtil.isBlankOrNull reports keys as blank. Otherwise each list is
	 * joined into one string under the Dic* names that setAttributeByMap reads.
	 */
	public Map<String, Object> toAttributeMap() {
		Map<String,Object> map = new HashMap<String, Object>();
		if (StringUtil.isBlankOrNull(keys)) {
			return null;
		}
		map.put("DicWhereClauseKey", BillHelper.GetStringArrayStr(keys));
		map.put("DicWhereClause", BillHelper.GetStringArrayStr(whereClauses));
		map.put("DicNullWhereClause", BillHelper.GetStringArrayStr(nullWhereClauses));
		return map;
	}
	
	/**
	 * Replaces only the lists whose names are present, all through the interning parser, and then
	 * recomputes Count.
	 */
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("DicWhereClauseKey")) {
			this.keys = BillHelper.GetInternStringArrayFromStr(map.get("DicWhereClauseKey"));
		}
		if (map.containsKey("DicWhereClause")) {
			this.whereClauses = BillHelper.GetInternStringArrayFromStr(map.get("DicWhereClause"));
		}
		if (map.containsKey("DicNullWhereClause")) {
			this.nullWhereClauses = BillHelper.GetInternStringArrayFromStr(map.get("DicNullWhereClause"));
		}
		this.Count = (keys == null ? 0 : keys.size());
	}
	/**
	 * 返回isValueSameInAllLines
	 * 
	 * @return
	 */
	public boolean isDynamicWhereClause() {
		// Returns isValueSameInAllLines, which starts true and is not carried by any of the XML,
		// stream or map paths.
		return isValueSameInAllLines;	}
	
	public boolean isValueSameInAllLines = true;
}
