package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The bill metadata as the management table designer edits it: the tables shown (the old
 * collection), the tables added and removed since the last save, and an editing copy of each
 * table touched. flush puts the edits into the linked tables.
 */
public class WrapperMetaData extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private BillMetaData metaData;

	private BillMetaTableCollection oldMetaCollection;

	private BillMetaTableCollection removeMetaTables;

	private LinkedHashMap<String, BillMetaTable> addMgtTableCols = new LinkedHashMap<String, BillMetaTable>();

	private HashMapKeyIgnoreCase<WrapperMetaTable> wrapperTables = new HashMapKeyIgnoreCase<WrapperMetaTable>();

	public WrapperMetaData() {
	}

	public WrapperMetaData(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		if (parent instanceof BillMetaData) {
			this.metaData = (BillMetaData) parent;
		}
		reset();
	}

	/**
	 * Shows the table; a new table is also remembered as added, a removed one is no longer removed.
	 */
	public void Add(BillMetaTable table, boolean isNew) {
		oldMetaCollection.Add(table);
		removeMetaTables.Remove(table.Key);
		if (isNew) {
			addMgtTableCols.put(table.Key, table);
		}
	}

	/**
	 * Drops the table; one that existed before is remembered as removed.
	 */
	public void Remove(String key) {
		BillMetaTable table = oldMetaCollection.Item(key);
		if (table == null) {
			return;
		}
		oldMetaCollection.Remove(key);
		wrapperTables.remove(key);
		if (addMgtTableCols.remove(key) == null) {
			removeMetaTables.Add(table);
		}
	}

	public BillMetaTableCollection createMetaTableCollection() {
		BillMetaTableCollection tables = new BillMetaTableCollection(metaData);
		for (BillMetaTable table : oldMetaCollection.values()) {
			tables.Add(table);
		}
		return tables;
	}

	/**
	 * Puts the edited collections of every touched table into its linked table and returns the
	 * keys of the tables changed.
	 */
	public HashMap flush() {
		HashMap<String, String> changed = new HashMap<String, String>();
		for (WrapperMetaTable wrapper : wrapperTables.values()) {
			WrapperMetaLinkedTable linkedTable = wrapper.getLoadedLinkedTable();
			if (linkedTable != null && linkedTable.flush()) {
				changed.put(wrapper.getMetaTable().Key, wrapper.getMetaTable().Key);
			}
		}
		return changed;
	}

	/**
	 * The tables added since the wrapper was made, by key.
	 */
	public LinkedHashMap<String, BillMetaTable> getAddMgtTableCols() {
		return addMgtTableCols;
	}

	public BillMetaData getMetaData() {
		return metaData;
	}

	public BillMetaStatusCollection getMetaStatusCollection() {
		return metaData.getStatusCollection();
	}

	public BillMetaTable getMetaTable(String key) {
		BillMetaTable table = oldMetaCollection.Item(key);
		if (table == null && metaData.MetaTables != null) {
			table = metaData.MetaTables.Item(key);
		}
		return table;
	}

	/**
	 * True when a table of the key is shown, ignoring case.
	 */
	public boolean exists(String key) {
		return oldMetaCollection.exists(key);
	}

	/**
	 * The editing wrappers of the shown tables, in collection order.
	 */
	public Iterator iteratorMetaTable() {
		ArrayList<WrapperMetaTable> wrappers = new ArrayList<WrapperMetaTable>();
		for (BillMetaTable table : oldMetaCollection.values()) {
			wrappers.add(getWrapperMetaTable(table.Key));
		}
		return wrappers.iterator();
	}

	public BillMetaTableCollection getOldMetaCollection() {
		return oldMetaCollection;
	}

	public BillMetaTableCollection getRemoveMetaTables() {
		return removeMetaTables;
	}

	/**
	 * The editing wrapper of the table, made on first use; null for an unknown key.
	 */
	public WrapperMetaTable getWrapperMetaTable(String key) {
		WrapperMetaTable wrapper = wrapperTables.get(key);
		if (wrapper == null) {
			BillMetaTable table = getMetaTable(key);
			if (table == null) {
				return null;
			}
			wrapper = new WrapperMetaTable(table);
			wrapperTables.put(key, wrapper);
		}
		return wrapper;
	}

	/**
	 * Forgets all edits and shows the tables of the bill metadata again.
	 */
	public void reset() {
		addMgtTableCols.clear();
		wrapperTables.clear();
		removeMetaTables = new BillMetaTableCollection(metaData);
		oldMetaCollection = new BillMetaTableCollection(metaData);
		synchroMetaTables();
	}

	/**
	 * Shows the tables the bill metadata has now, keeping the tables added and removed here.
	 */
	public void synchroMetaTables() {
		BillMetaTableCollection tables = new BillMetaTableCollection(metaData);
		if (metaData != null && metaData.MetaTables != null) {
			for (BillMetaTable table : metaData.MetaTables.values()) {
				if (!removeMetaTables.exists(table.Key)) {
					tables.Add(table);
				}
			}
		}
		for (BillMetaTable table : addMgtTableCols.values()) {
			tables.Add(table);
		}
		oldMetaCollection = tables;
	}

	@Override
	public String getMetaName() {
		return "WrapperMetaData";
	}
}
