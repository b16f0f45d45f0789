/*
 * Holds one filter over a dictionary and answers whether an item passes it, loading the matching
 * IDs lazily. The full constructor turns a blank where clause or filter into "1=1" and strips a
 * leading "AND ". When the dictionary has a tree policy, it also builds the tree select SQL. The
 * first checkByID or checkByTree runs that SQL through BKMItemDBProcess and caches each matching
 * ID and its TLeft. releaseData drops the cache so the next check reloads it. equals and hashCode
 * use the key, where clause and filter as the identity.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.util.HashSet;

import unnamed.ChainDictionaryBase;

/**
 * 默认实现
 */
public class FilterData implements IFilterData {

	FilterData() {
		
	}
	
	/**
	 * Resolves the linked table from the item key through the bill metadata, then defers to the
	 * full constructor.
	 */
	public FilterData(String itemKey,String filterString,String whereClause,IDictionary dictionary){
		this(BillUIHelp.getBillMetaData().MetaTables.Item(itemKey).getLinkedTable(),filterString,whereClause,dictionary);
	}
	
	/**
	 * Sets only the filter string and env, leaving linkedTable, whereClause and treeSql unset.
	 */
	public FilterData(String filterString,IDictionary dictionary){
		this.filterString = filterString;
		this.env = dictionary.getEnv();
	}
	
	public FilterData(BillMetaLinkedTable linkedTable, String filterString, String whereClause,IDictionary dictionary) {
		ChainDictionaryBase treePolicy = dictionary.getTreePolicy();
		env = dictionary.getEnv();
		if (StringUtil.isBlankOrNull(whereClause)) {
			whereClause = "1=1";
		}
		if (StringUtil.isBlankOrNull(filterString)) {
			filterString = "1=1";
		}
		this.linkedTable = linkedTable;
		this.filterString = filterString;
		// For example, " and Status=1" becomes "Status=1". The trimmed original text is cut, so
		// the case of the rest is kept.
		if (whereClause.toUpperCase().trim().startsWith("AND ")) {
			whereClause = whereClause.trim().substring(4);
		}
		this.whereClause = whereClause;
		if(treePolicy != null) {
			this.buildTreeSql(treePolicy);
		}
	}

	// 条件创建SQL
	private void buildTreeSql(ChainDictionaryBase treePolicy) {
		// Adds a left join for every table after the primary one, up to the table count, that
		// Dictionary.isSingleTable accepts. For a main table T and a table C whose bill ID column
		// is BillID, this adds " left join C on T.ID=C.BillID".
		String mainTable = this.linkedTable.getDictPrimaryTable().TableName;
		int size = linkedTable.GetTableCount();
		String treeSql = "";
		for (int i = linkedTable.getDictPrimaryTableIndex() + 1; i <= size; i++) {
			if (Dictionary.isSingleTable(linkedTable, i, this.whereClause
					.toString())) {
				BillMetaTablePropItem propItem = this.linkedTable.PropItems
						.Item(i);
				String tableName = propItem.TableName;
				treeSql += " left join "
						+ tableName
						+ " on "
						+ mainTable
						+ ".ID"
						+ "="
						+ tableName
						+ "."
						+ propItem.BillIDField.DBColumnName;
			}
		}
		// The tree policy combines the joins, filter and where clause into the SQL that loadData
		// later runs.
		this.treeSql = treePolicy.buildTreeSelectSql(mainTable, treeSql,
				this.filterString, this.whereClause);
	}

	private String filterString;
	
	@Override
	public String getFilterString() {
		return this.filterString;
	}

	@Override
	public String getSQLFilter() {
		return this.filterString;
	}
	
	private HashSet cachedIds;
	private int[] tLefts;
	private String treeSql;
	private BillMetaLinkedTable linkedTable;

	private String whereClause;
	
	private boolean dataLoaded = false;

	private Env env;

	// 加载数据
	private void loadData() {
		// An empty filter skips the query and leaves cachedIds null, yet still marks the data
		// loaded, so checkByID then returns false.
		if(this.filterString.length() > 0){
			try {
				// Start 0 and size 99999999 fetch the whole result as one page; tLefts is sized to
				// the row count, in the same order as the rows.
				BKRowSet rst = BKMItemDBProcess.CForItemService_LoadItemData(
						this.linkedTable.Key, this.treeSql, 0, 99999999,this.env);
				this.cachedIds = new HashSet();
				this.tLefts = new int[rst.bkSize()];
				rst.bkBeforeFirst();
				int index = 0;
				while (rst.bkNext()) {
					this.cachedIds.add(rst.bkGetInt("ID"));
					this.tLefts[index++] = rst.bkGetInt("TLeft");
				}
			} catch (Throwable e) {
				// Any failure is rethrown through BKException.dealEx; dataLoaded stays false, so
				// the next check tries again.
				throw BKException.dealEx(e);
			}
		}
		dataLoaded = true;
	}

	@Override
	public boolean checkByID(int itemID) {
		// IDs of zero or less are rejected before any load and are not counted.
		if (itemID <= 0) {
			return false;
		}
		// The flag is checked again inside the lock so that only one thread runs loadData.
		if (!this.dataLoaded) {
			synchronized (this) {
				if (!this.dataLoaded) {
					this.loadData();
				}
			}
		}
		// Only checks of positive IDs that reach this point are counted.
		increaseRefCount();
		if (this.cachedIds != null) {
			return this.cachedIds.contains(itemID);
		}
		return false;
	}

	@Override
	public boolean checkByTree(Object item0, Object treepolicy) {
		Item item = (Item) item0;
		if (!this.dataLoaded) {
			synchronized (this) {
				if (!this.dataLoaded) {
					this.loadData();
				}
			}
		}
		ChainDictionaryBase treePolicy = (ChainDictionaryBase) treepolicy;
		// The tree policy receives the cached IDs and TLefts, which are null when the filter
		// string is empty.
		return treePolicy.checkItemPath(item, this.cachedIds, this.tLefts);
	}

	@Override
	public String getIdentity() {
		// Used as the identity for equals, hashCode and caching; linkedTable must be set.
		return this.linkedTable.Key + ";" + this.whereClause + ";"
				+ this.getFilterString();
	}

	@Override
	public boolean equals(Object filterData) {
		if (filterData instanceof FilterData) {
			if (this.getIdentity().equalsIgnoreCase(
					((FilterData) filterData).getIdentity())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getIdentity().hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[ItemKey:").append(this.linkedTable.Key).append(";")
				.append("WhereClause:").append(this.whereClause).append(";")
				.append("Filter:").append(this.getFilterString()).append("]");
		return builder.toString();
	}

	@Override
	public void releaseData() {
		// Clearing under the lock keeps this from interleaving with a load running inside the
		// lock.
		if(this.dataLoaded){
			synchronized (this) {
				this.dataLoaded = false;
				this.cachedIds = null;
				this.tLefts = null;
			}
		}
	}
	
	private int refCount = 0;

	@Override
	public int getRefCount() {
		return this.refCount;
	}

	@Override
	public void increaseRefCount() {
		// The count stops at 10000 and does not grow further.
		if(this.refCount < 10000){
			this.refCount++;
		}
	}

	@Override
	public void resetRefCount() {
		this.refCount = 0;
	}

}
