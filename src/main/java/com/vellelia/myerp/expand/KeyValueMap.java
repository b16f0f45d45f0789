/*
 * Stores case-insensitive key/value pairs and turns them into index filters or compares them with
 * another map. A value may be a DicTreeNode. Filters then cover the node and its children,
 * getValue returns the node's id, and comparisons go by id or by subtree. The map is null until
 * the first value is added, and every reader treats null as empty.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.rowset.IndexFilter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyValueMap {
	protected HashMapKeyIgnoreCase<Object> mapKeyValue;

	public KeyValueMap() {

	}

	/**
	 * Copies only the entries into a new map; the values themselves are shared.
	 */
	public KeyValueMap(KeyValueMap map) {
		if (map.mapKeyValue != null) {
			this.mapKeyValue = new HashMapKeyIgnoreCase<Object>();
			this.mapKeyValue.putAll(map.mapKeyValue);
		}
	}

	public void addKeyValue(String key, Object value) {
		if (this.mapKeyValue == null) {
			this.mapKeyValue = new HashMapKeyIgnoreCase<Object>();
		}
		this.mapKeyValue.put(key, value);
	}

	/**
	 * The array is sized to hold both maps. Row entries come first, and column entries start at
	 * the index the first pass returns. With 2 row entries and 1 column entry, the row filters
	 * fill slots 0 and 1, and the column filter fills slot 2.
	 */
	public static IndexFilter[] getFastFilter(FixValue row, FixValue col) {
		int size = row.size() + col.size();
		IndexFilter[] result = new IndexFilter[size];
		int i = 0;
		i = genFastFilter(result, row.mapKeyValue, i);
		i = genFastFilter(result, col.mapKeyValue, i);
		return result;
	}

	public boolean existKey(String key) {
		if (mapKeyValue == null) {
			return false;
		}
		return mapKeyValue.exists(key);
	}

	public int size() {
		if (mapKeyValue == null) {
			return 0;
		}
		return mapKeyValue.size();
	}

	/**
	 * A tree-node value is returned as its id; a missing key gives whatever the map returns for
	 * it.
	 */
	public Object getValue(String key) {
		if (mapKeyValue == null) {
			throw new RuntimeException("不存在固定值:" + key);
		}

		Object result = mapKeyValue.get(key);
		if (result instanceof DicTreeNode) {
			return ((DicTreeNode) result).id;
		}

		return result;
	}

	public Set<String> getAllKeys() {
		if (mapKeyValue == null) {
			return null;
		}

		return this.mapKeyValue.getKeys();
	}

	/**
	 * True when no value is a non-leaf DicTreeNode, including when the map is empty.
	 */
	public boolean isLeafInExpandDicTree() {
		if (mapKeyValue == null) {
			return true;
		}
		// 判断所有的列是不是一个树节点及是不是都是叶子节点.
		Iterator<Object> it = mapKeyValue.values().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof DicTreeNode && !((DicTreeNode) obj).isLeaf) {
				return false;
			}
		}
		return true;
	}

	public IndexFilter[] getFastFilter() {
		int size = this.size();
		IndexFilter[] result = new IndexFilter[size];
		genFastFilter(result, mapKeyValue, 0);
		return result;
	}

	/**
	 * Writes one filter per entry starting at index and returns the next free slot. The array must
	 * have room for every entry. A tree node filters on getChildrenAndMe; any other value, null
	 * included, filters on the value itself.
	 */
	private static int genFastFilter(IndexFilter[] indexFilters, HashMapKeyIgnoreCase<Object> mapKeyValue, int index) {
		if (mapKeyValue == null) {
			return index;
		}

		Iterator<Map.Entry<KeyIngoreCase, Object>> it = mapKeyValue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<KeyIngoreCase, Object> entry = it.next();
			Object obj = entry.getValue();
			if (obj instanceof DicTreeNode) {
				indexFilters[index++] = new IndexFilter(entry.getKey().toString(), ((DicTreeNode) obj).getChildrenAndMe());
			} else {
				// Cell里的值会有多种类型,会包括null,所以不能强制性转换成特化的类型.
				indexFilters[index++] = new IndexFilter(entry.getKey().toString(), (Comparable<Object>) obj);
			}
		}
		return index;
	}

	/**
	 * Requires equal sizes, then checks each key of this map against the other's value through
	 * CommonUtils.compare. Two empty maps are equal.
	 */
	public boolean equalsMapValue(KeyValueMap mapValue) throws Throwable {
		if (this.size() == 0) {
			return mapValue.size() == 0;
		}
		if (this.size() != mapValue.size()) {
			return false;
		}

		Iterator<Map.Entry<KeyIngoreCase, Object>> it = mapKeyValue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<KeyIngoreCase, Object> entry = it.next();
			KeyIngoreCase key = entry.getKey();
			Object value = entry.getValue();
			// A DicTreeNode entry is compared by id, and the remaining entries are still checked.
			// The other map must hold a DicTreeNode under the same key.
			if (value != null && value instanceof DicTreeNode) {
				if (((DicTreeNode) value).id != ((DicTreeNode) mapValue.mapKeyValue.get(key)).id) {
					return false;
				}
				continue;
			}

			if (CommonUtils.compare(value, mapValue.mapKeyValue.get(key)) != 0) {
				return false;
			}

		}
		return true;
	}

	/**
	 * An empty map is part of any map, while a non-empty map is never part of a null or empty one.
	 * Every key here must exist in the other map. For a tree-node value, this node's isSonOrMe
	 * must accept the other map's node; any other value must compare equal.
	 */
	public boolean isPartofMapValue(KeyValueMap mapValue) throws Throwable {
		if (this.size() == 0) {
			return true;
		}
		if (mapValue == null || mapValue.size() == 0) {
			return false;
		}

		if (this.size() > mapValue.size()) {
			return false;
		}

		Iterator<Map.Entry<KeyIngoreCase, Object>> it = mapKeyValue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<KeyIngoreCase, Object> entry = it.next();
			KeyIngoreCase key = entry.getKey();
			Object value = entry.getValue();

			if (!mapValue.mapKeyValue.containsKey(key)) {
				return false;
			}
			// A tree-node entry is checked against the other node, and the remaining entries are still checked.
			if (value != null && value instanceof DicTreeNode) {
				if (!((DicTreeNode) value).isSonOrMe((DicTreeNode) mapValue.mapKeyValue.get(key))) {
					return false;
				}
				continue;
			}

			if (CommonUtils.compare(value, mapValue.mapKeyValue.get(key)) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints "null" when no value was ever added.
		if (this.mapKeyValue == null) {
			return "null";
		}
		return this.mapKeyValue.toString();
	}

}
