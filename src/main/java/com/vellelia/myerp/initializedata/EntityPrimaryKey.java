/*
 * Describes how records of one meta table are identified: the primary key fields plus optional key
 * field lists per subtable. It is read from and written to XML attributes. MetaTableKey and
 * PrimaryFieldKeys are fixed attributes, and every other attribute name is taken as a subtable
 * prop key whose value is a field list string. subTableKeys stays null when no such extra
 * attribute exists.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EntityPrimaryKey {
	public BillMetaLinkedTable metaTable;
	public List<BillMetaField> keys;
	/**
	 * Case-insensitive lookup by prop key; null rather than empty when the element had no subtable
	 * attributes.
	 */
	public HashMapKeyIgnoreCase<List<BillMetaField>> subTableKeys;// KEY为PROP的Key

	/**
	 * Reserved attribute names; any attribute other than these two is read as a subtable key.
	 */
	private static final String MetaTableKey = "MetaTableKey";
	private static final String PrimaryFieldKeys = "PrimaryFieldKeys";

	public static EntityPrimaryKey parseFromXmlElement(BillMetaData metaData, Element element) throws Throwable {
		EntityPrimaryKey result = new EntityPrimaryKey();
		String metaTableKey = element.getAttribute(MetaTableKey);
		BillMetaLinkedTable metaTable = metaData.MetaTables.ItemNotNull(metaTableKey).getLinkedTable();
		String primaryFieldKeys = element.getAttribute(PrimaryFieldKeys);

		NamedNodeMap attributes = element.getAttributes();
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			Node node = attributes.item(i);
			String key = node.getNodeName();
			if (key.equals(MetaTableKey) || key.equals(PrimaryFieldKeys)) {
				continue;
			}
			// Created lazily so that an element with only the two reserved attributes leaves the
			// map null.
			if (result.subTableKeys == null) {
				result.subTableKeys = new HashMapKeyIgnoreCase<List<BillMetaField>>();
			}
			String value = node.getNodeValue();
			// Subtable field lists are resolved against the same MetaFields as the primary keys.
			List<BillMetaField> subTableKey = BillHelper.GetFieldArrayFromStrNotNull(value, metaTable.MetaFields);
			result.subTableKeys.put(key, subTableKey);
		}
		result.metaTable = metaTable;
		result.keys = BillHelper.GetFieldArrayFromStrNotNull(primaryFieldKeys, metaTable.MetaFields);
		return result;
	}

	/**
	 * Writes the same attributes parseFromXmlElement reads, so the result parses back to
	 * equivalent keys; subtable attributes are skipped when the map is null.
	 */
	public void toXmlElement(Document doc, Element element) {
		element.setAttribute(MetaTableKey, metaTable.Key);
		element.setAttribute(PrimaryFieldKeys, BillHelper.GetFieldArrayStr(keys));
		if (subTableKeys != null) {
			Iterator<Map.Entry<KeyIngoreCase, List<BillMetaField>>> it = subTableKeys.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<KeyIngoreCase, List<BillMetaField>> entry = it.next();
				String key = entry.getKey().getKey();
				String value = BillHelper.GetFieldArrayStr(entry.getValue());
				element.setAttribute(key, value);
			}
		}
	}

	public EntityPrimaryKey() {
	}

	/**
	 * Returns null both when no subtable keys exist and when the name has no entry; matching
	 * ignores case.
	 */
	public List<BillMetaField> getSubTablePrimaryFields(String tableName) {
		if (subTableKeys == null) {
			return null;
		}
		return subTableKeys.get(tableName);
	}

	@Override
	public String toString() {
		// Produces the meta table text followed by "[Caption(Key)...]" with no separator between
		// fields, e.g. "T[Code(C)Name(N)]".
		StringBuilder sb = new StringBuilder(255);
		if (metaTable != null) {
			sb.append(metaTable.toString());
		}
		sb.append("[");
		if (keys != null) {
			for (BillMetaField field : keys) {
				sb.append(field.Caption).append("(").append(field.Key).append(")");
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
