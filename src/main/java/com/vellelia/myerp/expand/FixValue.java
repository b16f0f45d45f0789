/*
 * Holds the fixed column values of a row or column as a case-insensitive key/value map. A parallel
 * list keyed in insertion order ties each key to its metadata field or cell. getFilter and
 * getFieldKeys build their strings from that list and cache them. Every mutation clears both
 * caches, so readers always see strings rebuilt from the current entries.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class FixValue extends KeyValueMap {
	/**
	 * Ordered companion to mapKeyValue; the filter and key strings follow this order, not the
	 * map's order.
	 */
	private ArrayList<KeyMetaField> keyMetaFields = null;
	private String filter;
	private String fieldKeys;

	public FixValue() {
	}

	/**
	 * The superclass copies the map first, so hasData tests the copied entries. ArrayList.clone
	 * copies only the list, so the KeyMetaField objects are shared with the source.
	 */
	public FixValue(FixValue fixValue) {
		super(fixValue);
		if (hasData()) {
			this.filter = fixValue.filter;
			this.fieldKeys = fixValue.fieldKeys;
			this.keyMetaFields = (ArrayList<KeyMetaField>) fixValue.keyMetaFields.clone();
		}
	}

	public boolean hasData() {
		return mapKeyValue != null && mapKeyValue.size() > 0;
	}

	public Object getKeyValue(String key) {
		if (mapKeyValue.exists(key)) {
			return mapKeyValue.get(key);
		}
		return null;
	}

	public void setKeyValue(String key, Object value, BillMetaField metaField) {
		if (key == null || key.length() == 0) {
			throw new RuntimeException("固定值的DBColumnName不能为空.");
		}

		if (this.mapKeyValue == null) {
			this.mapKeyValue = new HashMapKeyIgnoreCase<Object>();
		}

		mapKeyValue.put(key, value);

		if (keyMetaFields == null) {
			keyMetaFields = new ArrayList<KeyMetaField>();
		}
		keyMetaFields.add(new KeyMetaField(key, metaField));
		this.clearCache();
	}

	/**
	 * Replaces any entry under the key and under the cell's own DBColumnName before storing. This
	 * keeps one map entry and one list entry per column.
	 */
	public void setKeyValue(String key, Object value, Cell cell) {
		if (key == null || key.length() == 0) {
			throw new RuntimeException("固定值的DBColumnName不能为空.");
		}

		if (this.mapKeyValue == null) {
			this.mapKeyValue = new HashMapKeyIgnoreCase<Object>();
		}

		// 如果Map里已经存储了key或cell.Key,remove掉这个值.
		if (this.mapKeyValue.containsKey(key)) {
			this.removeKey(key);
		}
		if (cell != null && mapKeyValue.containsKey(cell.getField().getDBColumnName())) {
			this.removeKey(cell.getField().getDBColumnName());
		}

		mapKeyValue.put(key, value);

		if (keyMetaFields == null) {
			keyMetaFields = new ArrayList<KeyMetaField>();
		}
		keyMetaFields.add(new KeyMetaField(key, cell));
		this.clearCache();
	}

	/**
	 * Removes every list entry whose key matches ignoring case, as the map does.
	 */
	private void removeKey(String key) {
		mapKeyValue.remove(key);
		Iterator<KeyMetaField> it = this.keyMetaFields.iterator();
		while (it.hasNext()) {
			KeyMetaField keyMetaField = it.next();
			if (keyMetaField.key.equalsIgnoreCase(key)) {
				it.remove();
			}
		}
		this.clearCache();
	}

	private void clearCache() {
		this.filter = null;
		this.fieldKeys = null;
	}

	/**
	 * Builds one filter per entry with BillCommon.getFldFilter, joins them with " and " through
	 * StringUtil.join starting from null, and caches the result until the next change.
	 */
	public String getFilter() {
		if (!this.hasData()) {
			return null;
		}
		if (this.filter == null) {
			Iterator<KeyMetaField> it = this.keyMetaFields.iterator();
			while (it.hasNext()) {
				KeyMetaField keyMetaField = it.next();
				Object value = mapKeyValue.get(keyMetaField.key);
				String tmp = BillCommon.getFldFilter(keyMetaField.getMetaField(), value);
				this.filter = StringUtil.join(this.filter, tmp, " and ");
			}
		}
		return this.filter;
	}

	/**
	 * Same lazy scheme as getFilter, joining the keys with commas.
	 */
	public String getFieldKeys() {
		if (!this.hasData()) {
			return null;
		}
		if (this.fieldKeys == null) {
			Iterator<KeyMetaField> it = this.keyMetaFields.iterator();
			while (it.hasNext()) {
				KeyMetaField keyMetaField = it.next();
				this.fieldKeys = StringUtil.join(this.fieldKeys, keyMetaField.key, ",");
			}
		}
		return this.fieldKeys;
	}

	/**
	 * Yields keys in insertion order; removal through the iterator is refused so the map and the
	 * list cannot drift apart.
	 */
	public Iterator<String> keyIterator() {
		final Iterator<KeyMetaField> it = keyMetaFields.iterator();
		return new Iterator<String>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public String next() {
				return it.next().key;
			}

			@Override
			public void remove() {
				throw new RuntimeException("目前不支持这个方法,想使用这个方法者,请增加这个方法");
			}
		};
	}

	/**
	 * Returns the first entry whose key matches ignoring case and that carries a cell. Entries
	 * stored with a metadata field are skipped.
	 */
	public Cell getCell(String key) {
		if (keyMetaFields == null) {
			return null;
		}
		for (KeyMetaField keyMetaField : keyMetaFields) {
			if (keyMetaField.key.equalsIgnoreCase(key) && keyMetaField.cell != null) {
				return keyMetaField.cell;
			}
		}
		return null;
	}

	/**
	 * Compares cells by reference.
	 */
	public boolean hasCell(Cell cell) {
		if (keyMetaFields == null) {
			return false;
		}
		for (KeyMetaField keyMetaField : keyMetaFields) {
			if (keyMetaField.cell == cell) {
				return true;
			}
		}
		return false;
	}
}
