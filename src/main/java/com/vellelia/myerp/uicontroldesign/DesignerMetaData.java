/*
 * Keeps a case-insensitive cache of linked table definitions for the designer, keyed by table key.
 * getMetaTable4Designer serves tables with embedded config, and vest tables, from this cache and
 * fills it on first use. refreshMetaTableCache reloads or evicts an entry, and
 * registerCopiedMetaTable caches a renamed deep clone of a source table under a new bill key.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

import lombok.SneakyThrows;

public class DesignerMetaData {
	/**
	 * Created lazily by whichever method first needs it; null means nothing has been cached yet.
	 */
	private static HashMapKeyIgnoreCase metaTableCache = null;

	public static BillMetaLinkedTable getMetaTable4Designer(String tableKey)
			throws Throwable {
		BillMetaTable metaTable = MBillMetaData.getBillMetaData().MetaTables
				.Item(tableKey);
		BillMetaLinkedTable table = metaTable.getLinkedTable();
		// Other tables skip the cache entirely and return the meta table's own linked table.
		if (table.hasEmbedConfig() || metaTable.isVest()) {
			if (metaTableCache == null) {
				metaTableCache = new HashMapKeyIgnoreCase();
			}
			if (metaTableCache.containsKey(tableKey)) {
				table = (BillMetaLinkedTable) metaTableCache.get(tableKey);
			} else {
				BillMetaLinkedTable temp = MBillMetaData
						.getBillLinkedTable(tableKey);
				// A fetched table with a null or empty Key is rejected; the meta table's own
				// linked table is cached instead, and later calls return it without fetching
				// again.
				if (temp.Key != null && temp.Key.length() > 0) {
					table = temp;
				}
				metaTableCache.put(tableKey, table);
			}
		}
		return table;
	}

	public static BillMetaLinkedTable refreshMetaTableCache(String tableKey) {
		BillMetaLinkedTable table = MBillMetaData
				.getBillLinkedTable(tableKey);
		// Tables without embedded config are evicted instead of cached, so the next lookup fetches
		// them afresh.
		if (table.hasEmbedConfig()) {
			if (metaTableCache == null) {
				metaTableCache = new HashMapKeyIgnoreCase();
			}
			table = MBillMetaData.getBillLinkedTable(tableKey);
			metaTableCache.put(tableKey, table);
		} else {
			if (metaTableCache != null) {
				metaTableCache.remove(tableKey);
			}
		}
		return table;
	}

	/**
	 * SneakyThrows lets the Throwable from getMetaTable4Designer escape without a throws clause;
	 * sources without embedded config are ignored.
	 */
	@SneakyThrows
	public static void registerCopiedMetaTable(BillMetaLinkedTable src,
			String billkey, String tableCaption, int key2id) {
		if (!src.hasEmbedConfig()) {
			return;
		}
		String srcBillKey = src.Key;
		BillMetaLinkedTable cln = (BillMetaLinkedTable) getMetaTable4Designer(
				srcBillKey).deepClone();
		// The clone, not the cached source, is renamed and stored under billkey.
		cln.Key = billkey;
		cln.Caption = tableCaption;
		cln.Key2ID = key2id;
		if (metaTableCache == null) {
			metaTableCache = new HashMapKeyIgnoreCase();
		}
		metaTableCache.put(billkey, cln);
	}
}
