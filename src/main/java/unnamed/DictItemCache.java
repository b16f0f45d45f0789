/*
 * Caches the items of one dictionary in memory and indexes them by item ID (idIndex), by tLeft
 * value (tLeftIndex) and, for chain dictionaries with sort fields, by a sorted set of item
 * snapshots (sortIndex). appendData and createOneItem read rows from an array of BKRowSet, where
 * the first row set holds main records and the others hold sub-table rows. They fill Item objects,
 * attach sub-table data through loadSubTables and pass each item to regist, which updates the
 * indexes under the instance lock. Table structures, main SQL strings and the prop-field map live
 * in a SharedCaches keyed by item key, and the ID map and items come from DictCache's cache
 * manager. pGetLoadingColumns builds the cached field list, and lookups filter items through
 * checkItem and statusCheck.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.ICache;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;

public class DictItemCache implements ICache {

	/**
	 * Incremented by each regist call, even when the ID is already cached, decremented by
	 * releaseData and reset to zero by releaseAll.
	 */
	private int cacheCount = 0;

	/**
	 * Maps tLeft to Item; being a TreeMap, locateByValue walks it in ascending tLeft order.
	 */
	private TreeMap tLeftIndex;
	/**
	 * Stays null until updateSortIndex first builds it, so every user checks for null before
	 * touching it.
	 */
	private TreeSet sortIndex = null;
	/**
	 * Maps item ID to Item; the map implementation is supplied by the cache manager through
	 * createIdxMap.
	 */
	private Map idIndex;
	private boolean hasParentId;// 是否有ParentID这个字段
	private String dsn;
	private String itemKey;
	private IDictionary dictionary;

	private DictFieldCache cachedFields;

	private SharedCaches cacheStore;

	/**
	 * Created lazily in getPropField; maps an upper-cased prop key to its BillMetaField.
	 */
	private Map propFieldCache;

	/**
	 * dsn, itemKey and hasParentId are still unset here, so createIdxMap receives their default
	 * values.
	 */
	private DictItemCache() {
		idIndex = createIdxMap();
		tLeftIndex = createIdxTleftMap();
		cacheStore = new SharedCaches();
	}

	/**
	 * The dictionary fields are assigned before createIdxMap runs, because that call reads dsn,
	 * itemKey and hasParentId.
	 */
	public DictItemCache(IDictionary dictionary) {
		this.hasParentId = dictionary.getMetaTable().getDicHasParentID();
		this.dictionary = dictionary;
		this.dsn = dictionary.getDSN();
		this.itemKey = dictionary.getItemKey();
		idIndex = createIdxMap();
		tLeftIndex = createIdxTleftMap();
		cacheStore = new SharedCaches();
	}

	public synchronized TreeSet createIdxSortSet(Comparator comparator) {
		return new SortedItemSet(comparator);
	}

	public synchronized TreeMap createIdxTleftMap() {
		return new TreeMap();
	}

	public synchronized Map createIdxMap() {
		return DictCache.getCacheManager().createIdxMap(dsn, itemKey, hasParentId);
	}

	public Map getIDIndexTable() {
		return idIndex;
	}

	public TreeMap getTLeftIndexTable() {
		return tLeftIndex;
	}

	public TreeSet getSortIndexTable() {
		// With no sort index yet, a new empty set with a null comparator is returned but not
		// stored, so anything added to it is not kept.
		if (sortIndex == null)//实例化排序索引表
			return createIdxSortSet(null);
		else
			return sortIndex;
	}

	public void setCacheTable(int index, DicCacheTable cacheTable) {
		// The table is registered twice: with the cache manager under item key plus where clause,
		// and in the shared store under item key alone.
		DictCache.getCacheManager().addTable(this.itemKey, dictionary.getWhereclause(), index, cacheTable);
		cacheStore.setCacheTable(this.itemKey, index, cacheTable);
	}

	public String getAllCacheID() {
		return null;
	}

	public String getAllCacheIDSortByTLeft() {
		return null;
	}

	public DicCacheTable getCacheTable(int index) {
		return cacheStore.getCacheTables(itemKey, index);
	}

	public boolean containsCacheTable() {
		return cacheStore.containsCacheTables(itemKey);
	}

	public ReadWriteLock getSQLCacheLock() {
		return cacheStore.getSQLCacheLock();
	}

	public void initMainSQL(int lens) {
		// Main SQL is stored per item key and corp ID, and the corp ID is read from the dictionary
		// on each call.
		int corpId = dictionary.getCorpID();
		cacheStore.initMainSQL(itemKey, corpId, lens);
	}

	public void setMainSQL(int index, String sql) {
		int corpId = dictionary.getCorpID();
		cacheStore.setMainSQL(itemKey, corpId, index, sql);
	}

	public String[] getMainSQL() {
		int corpId = dictionary.getCorpID();
		return cacheStore.getMainSQL(itemKey, corpId);
	}

	public int getItemRoomUsed() {
		return 0;
	}

	public Item getCacheItem(int uid) {
		return (Item)DictCache.getCacheManager().getItem(this.dsn, this.itemKey, this.dictionary.getWhereclause(), uid);
	}

	/**
	 * 把Item记录加入内存缓存
	 */
	public void regist(Item lnkItem) {
		synchronized (this) {
			// Once idIndex holds 200 entries, every index is cleared before the new item is added;
			// e.g. the 201st distinct item leaves one entry, so idIndex never exceeds 200.
			if (idIndex.size() >= 200) {
				releaseAll(false);
			}
			// Another item already occupies this tLeft, so deleteSubs is called on it before the
			// put below replaces its tLeft entry.
			if (tLeftIndex.containsKey(lnkItem.tLeft)
					&& ((Item)tLeftIndex.get(lnkItem.tLeft)).itemId != lnkItem.itemId) {
				deleteSubs((Item)tLeftIndex.get(lnkItem.tLeft));
			}
			idIndex.put(lnkItem.itemId, lnkItem);
			tLeftIndex.put(lnkItem.tLeft, lnkItem);
			if (sortIndex != null) {
				// Only the item's tree value is added here; appendData has already refreshed the
				// snapshot in updateSortIndex before calling regist.
				if (lnkItem.tree != null)
					sortIndex.add(lnkItem.tree);
			}
			cacheCount++;
		}
	}

	public void releaseAll(boolean clearCalcResultCache) {
		// Clears all three indexes together so that no index points at an item the others have
		// dropped.
		idIndex.clear();
		tLeftIndex.clear();
		if (sortIndex != null) {
			sortIndex.clear();
		}
		this.cacheCount = 0;
	}

	public void releaseData(int uid) {
		Item lnkItem = (Item)idIndex.get(uid);
		if (lnkItem != null) {// 存在这个id的缓存时
			// The tLeft entry can only be found through the cached item, so it is removed before
			// the ID entry.
			tLeftIndex.remove(lnkItem.tLeft);// 先删除tLeft索引
		}
		idIndex.remove(uid);// 删除id索引
		if (sortIndex != null) {
			sortIndex.remove(uid);
		}
		this.cacheCount--;
	}

	public void deleteSubs(Item lnkItem) {
	}

	public void updateData(final int nNodeType, final int nTleftOfOldNode, final int nOldParentID) {
		;
	}

	public Item getItem(final int uid, IFilterData filterData, EnumItemMatchMask nMask,
			ChainDictionaryBase chainDic) {
		// IDs of zero or below never match, even if such a key is present in idIndex.
		if (uid <= 0)
			return null;
		if (!idIndex.containsKey(uid)) {
			return null;
		}
		Item lnkItem = (Item)idIndex.get(uid);
		// A cached item is returned only if it belongs to this item key and its status passes the
		// mask.
		if (!checkItem(lnkItem, filterData, nMask, chainDic))
			return null;
		return lnkItem;
	}

	@Override
	public boolean containsItem(int uid) {
		return idIndex.containsKey(uid);
	}

	public void appendData(BKRowSet[] bkRset, ChainDictionaryBase chainDic) {
		try {
			// Null or empty input is a no-op.
			if (bkRset == null || bkRset.length == 0) {
				return;
			}
			// Every row set is rewound first; loadSubTables rewinds each sub-table again for each
			// main row.
			for (int i = 0; i < bkRset.length; i++) {
				bkRset[i].bkFirst();
			}
			BKRowSet firstRowSet = bkRset[0];
			// The table structures are fetched once per call and shared by every item created in
			// the loop.
			ArrayList refTables = DictCache.getCacheManager().getTables(itemKey, dictionary.getWhereclause());
			while (!firstRowSet.bkIsAfterLast()) {
				// Column layout of the main row set: 1 item ID, 4 level, 5 parent ID, 6 sort
				// index, and from 8 onward field values; tLeft and tRight are read through
				// chainDic.
				int nItemID = firstRowSet.bkGetInt(1);
				String whereclause = dictionary.getWhereclause();
				Item lnkItem = (Item)DictCache.getCacheManager().createItem(dsn, itemKey, whereclause, nItemID,
						hasParentId, refTables);
				// Locks the item so concurrent loads of the same ID do not interleave their field
				// writes.
				synchronized (lnkItem) {
					int itemId = firstRowSet.bkGetInt(1);
					int level = firstRowSet.bkGetInt(4);
					int parentId = firstRowSet.bkGetInt(5);
					int sortIdx = firstRowSet.bkGetInt(6);
					int tLeft = chainDic.readLevel(firstRowSet);
					int tRight = chainDic.readNodeType(firstRowSet);
					EDictRecStatus state = EDictRecStatus.getE(firstRowSet.bkGetInt("Status"));
					// An unrecognised status code aborts the whole load with a message naming the
					// table key and item ID.
					if (state == null) {
						throw new RuntimeException(chainDic.linkedTable.Key + "ID为[" + itemId
								+ "]的状态异常,为null");
					}
					// 字段结构有变化时需要释放全部索引
					boolean structureChanged = false;
					// 已缓存的记录位置或状态有变化
					boolean indexChanged = false;
					// indexChanged is set only for an item already marked cached whose ID,
					// position, level, parent, sort index or status differs from the new row.
					if (lnkItem.isCached() && (lnkItem.itemId != itemId || lnkItem.tLeft != tLeft
							|| lnkItem.tRight != tRight || lnkItem.level != level || lnkItem.parentId != parentId
							|| lnkItem.sortIndex != sortIdx || lnkItem.status != state)) {
						indexChanged = true;
					}
					lnkItem.itemId = itemId;
					lnkItem.tLeft = tLeft;
					lnkItem.tRight = tRight;
					lnkItem.level = level;
					lnkItem.parentId = firstRowSet.bkGetInt(5);
					lnkItem.sortIndex = firstRowSet.bkGetInt(6);
					lnkItem.status = state;
					ResultSetMetaData metaData = firstRowSet.getMetaData();
					// putValue returning -1 marks a structure change; every remaining column is
					// still written.
					for (int i = 8; i <= firstRowSet.getMetaData().getColumnCount(); i++) {
						if (lnkItem.putValue(metaData.getColumnName(i), firstRowSet.bkGetObject(i)) == -1) {
							structureChanged = true;
						}
					}
					// A structure change drops all indexes and all linked indexes; a position or
					// status change drops only this item's linked index; otherwise it is dropped
					// only when a different cached item under this ID is not same() as the new
					// one.
					if (structureChanged) {
						releaseIndex();
						dictionary.releaseLinkedIndex();
					} else if (indexChanged) {
						dictionary.releaseLinkedIndex(itemId);
					} else {
						Item cachedItem;
						if (idIndex.containsKey(itemId) && (cachedItem = (Item)idIndex.get(itemId)) != null
								&& !cachedItem.same(lnkItem)) {
							dictionary.releaseLinkedIndex(itemId);
						}
					}
					if (bkRset.length > 1) {
						loadSubTables(bkRset, lnkItem, refTables, nItemID);
					}
					// Order matters: the sort snapshot is refreshed, then the item is indexed, and
					// the cached flag is set last, so the check above is true only on later loads.
					updateSortIndex(bkRset, chainDic, lnkItem);
					regist(lnkItem);
					lnkItem.setCached(true);
				}
				firstRowSet.bkNext();
			}
		} catch (Throwable tx) {
			throw BKException.dealEx(tx);
		}
	}

	public Item locateNext(Item lnkItem, IFilterData filterData, EnumItemMatchMask nMask,
			boolean nDir, ChainDictionaryBase chainDic) {
		return null;
	}

	public Item locateNextForSortDic(Item lnkItem, IFilterData filterData,
			EnumItemMatchMask nMask, Boolean nDir, ChainDictionaryBase chainDic) {
		return null;
	}

	public int addTableVersion() {
		return 0;
	}

	public boolean checkItem(Item lnkItem, IFilterData filterData, EnumItemMatchMask nMask,
			ChainDictionaryBase chainDic) {
		if (lnkItem == null)
			return false;
		// Items of another dictionary are rejected; the key comparison ignores case.
		if (!lnkItem.itemKey.equalsIgnoreCase(this.itemKey)) {
			return false;
		}
		// With a null mask statusCheck returns true, so both branches accept any status in that
		// case.
		if (nMask != null) {
			if (!statusCheck(lnkItem.status, nMask))
				return false;
		} else {
			if (statusCheck(lnkItem.status, nMask))
				return true;
			else
				return false;
		}
		return true;
	}

	/**
	 * 按字段值查找记录，返回ID；找不到返回-1，字段不存在返回-2
	 */
	public int locateByValue(IFilterData filterData, EnumItemMatchMask nMask, String value, String fieldKey,
			ChainDictionaryBase chainDic) {
		// A null value throws here; matching ignores case, the column index comes from cache table
		// 0, and the first match in ascending tLeft order wins.
		String upperValue = value.toUpperCase();
		LinkedHashMapKeyIgnoreCase cols = getCacheTable(0).getCols();
		if (cols.containsKey(fieldKey)) {
			int colIndex = (Integer)cols.get(fieldKey);
			for (Object obj : tLeftIndex.values()) {
				Item lnkItem = (Item)obj;
				// A null cell gives false from equalsIgnoreCase, so it never matches.
				if (upperValue.equalsIgnoreCase((String)lnkItem.getValueAt(colIndex))
						&& checkItem(lnkItem, filterData, nMask, chainDic)) {
					return lnkItem.itemId;
				}
			}
			return -1;
		}
		return -2;
	}

	/**
	 * 根据ItemState来过滤匹配内容
	 */
	public boolean statusCheck(EDictRecStatus nStatus, EnumItemMatchMask nMask) {
		if (nMask == null) {
			return true;
		}
		// Bitwise AND of the mask and the flag parsed from the status; any shared bit accepts,
		// e.g. a mask with bits 0b011 and a status flag 0b010 give 0b010, so true.
		int nFlag = nMask.get() & EnumItemMatchMask.parse(nStatus).get();
		if (nFlag != 0) {
			return true;
		}
		return false;
	}

	public int getTableVersion() {
		return 0;
	}

	public int getCacheCount() {
		return this.cacheCount;
	}

	public boolean isItemLoaded(Item lnkItem) {
		return false;
	}

	public void setItemLoaded(Item lnkItem, boolean nDir) {
	}

	public Integer[] getNotExistIDs(Integer[] ids) {
		// With an empty index the same array is returned; otherwise order is kept and duplicate
		// IDs stay duplicated.
		if (idIndex.size() == 0) {
			return ids;
		}
		ArrayList result = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			if (!(idIndex.containsKey(ids[i]))) {
				result.add(ids[i]);
			}
		}
		return (Integer[])result.toArray(new Integer[0]);
	}

	public Integer[] getChildren(Item lnkParent, IFilterData filterData, EnumItemMatchMask mask,
			ChainDictionaryBase chainDic) {
		return null;
	}

	public ArrayList updateDictData(int uid, int action, int nNodeType) {
		return null;
	}

	public Collection getItems() {
		return null;
	}

	public Item createOneItem(BKRowSet[] bkRset, ChainDictionaryBase chainDic) {
		Item lnkItem = null;
		try {
			// An empty array returns null without registering anything.
			if (bkRset.length == 0) {
				return null;
			}

			BKRowSet firstRowSet = bkRset[0];
			firstRowSet.bkFirst();
			// The table structure must already be in the shared store under the lower-cased item
			// key, otherwise a BKError is thrown.
			if (!cacheStore.cacheTables.containsKey(this.itemKey.toLowerCase()))
				throw new BKError("表结构不存在:" + this.itemKey.toLowerCase());

			ArrayList refTables = (ArrayList)cacheStore.cacheTables.get(this.itemKey.toLowerCase());
			int nItemID = firstRowSet.bkGetInt(1);
			// A new Item is always built here rather than fetched from the cache manager, and it
			// is registered only after the lock is released.
			synchronized (lnkItem = new Item(dsn, itemKey, dictionary.getWhereclause(), hasParentId, refTables)) {
				lnkItem.itemId = nItemID;
				lnkItem.tLeft = chainDic.readLevel(firstRowSet);
				lnkItem.tRight = chainDic.readNodeType(firstRowSet);
				lnkItem.level = firstRowSet.bkGetInt(4);
				lnkItem.parentId = firstRowSet.bkGetInt(5);
				lnkItem.sortIndex = firstRowSet.bkGetInt(6);
				int status = firstRowSet.bkGetInt("Status");
				EDictRecStatus state = EDictRecStatus.getE(status);
				if (state == null) {
					throw new RuntimeException(chainDic.linkedTable.Key + "ID为[" + nItemID
							+ "]的状态异常,为null");
				}
				lnkItem.status = state;
				ResultSetMetaData metaData = firstRowSet.getMetaData();
				for (int i = 8; i <= firstRowSet.getMetaData().getColumnCount(); i++) {
					// Unlike appendData, a -1 result from putValue is ignored here.
					lnkItem.putValue(metaData.getColumnName(i), firstRowSet.bkGetObject(i));
				}
				if (bkRset.length > 1) {
					loadSubTables(bkRset, lnkItem, refTables, nItemID);
				}
			}
		} catch (SQLException err) {
			throw BKException.dealEx(err);
		}
		regist(lnkItem);
		return lnkItem;
	}

	/**
	 * 加载子表数据
	 */
	private static void loadSubTables(final BKRowSet[] bkRset, Item lnkItem, ArrayList refTables,
			int itemID) {
		try {

			// Row set i fills linkedIndexes[i - 1], since row set 0 is the main table.
			for (int i = 1; i < bkRset.length; i++) {
				// An empty sub-table clears that slot so stale rows from an earlier load are not
				// kept.
				if (bkRset[i].bkSize() == 0) {// 取不到子表数据
					if (lnkItem.linkedIndexes != null)
						lnkItem.linkedIndexes[i - 1] = null;// 给该子表数据置空
				} else {
					bkRset[i].bkFirst();
					// The array is allocated on first use with one slot per table after the main
					// one, and only when refTables has more than one entry.
					if (lnkItem.linkedIndexes == null) {
						int nSize = refTables.size();
						if (nSize > 1)
							lnkItem.linkedIndexes = new ItemStore[nSize - 1];
					}
					ItemStore items = new ItemStore();
					int nColCount = bkRset[i].getMetaData().getColumnCount();// 获得字段数目
					ObjectBuffer itemBuffer = null;
					// Sub-table rows must be sorted by ref item ID; e.g. for item 7 and rows 5, 7,
					// 7, 9, row 5 is skipped, both 7s are collected and reading stops at 9.
					while (!bkRset[i].bkIsAfterLast()) {
						int refItemID = bkRset[i].bkGetInt(1);
						if (refItemID > itemID) {// 如果大于itemID，说明已经截取完毕了，结束读取
							break;
						}
						if (refItemID == itemID) {
							//3是ITEMREFID,ItemID,parentID
							itemBuffer = new ObjectBuffer(itemID, bkRset[i].bkGetInt(2), nColCount - 2);
							for (int j = 3; j <= nColCount; j++) {
								assert !(bkRset[i].bkGetObject(j) instanceof BigDecimal);
								Object obj = bkRset[i].bkGetObject(j);
								itemBuffer.elements[j - 3] = obj;
							}
							items.addItem(itemBuffer);
						}
						bkRset[i].bkNext();
					}
					lnkItem.linkedIndexes[i - 1] = items;
				}
			}
		} catch (SQLException err) {
			throw BKException.dealEx(err);
		}
	}

	public void releaseIndex() {
		;
	}

	public void releaseIndex(int relatedItemID) {
		;
	}

	public void pGetLoadingColumns(String fields) {
		// 先将基本字段加入
		try {
			// The cached field list is fetched only once, then the tree policy collects its own
			// fields into it.
			if (this.cachedFields == null) {
				this.cachedFields = (DictFieldCache)DictCache.getCacheManager().getDicCachedFields(dictionary.getMetaTable(), dictionary.getWhereclause());
				dictionary.getTreePolicy().collectCachedFields();
			}
		} catch (Throwable tx) {
			throw new BKException("pGetLoadingColumns.4.ERROR", tx);
		}

		try {
			// Each comma-separated field is resolved through getPropField, which returns null for
			// an unknown prop, and added as is.
			if (fields != null) {
				String[] fieldArray = StringUtil.split(fields, ",");
				int len = fieldArray.length;
				for (int i = 0; i < len; i++) {
					IDicField field = getPropField(fieldArray[i]);
					cachedFields.add(field);
				}
			}
		} catch (Throwable tx) {
			throw new BKException("pGetLoadingColumns.5.ERROR", tx);
		}

		// 再将属性字段加入
		try {
			HashMapKeyIgnoreCase propFields = new HashMapKeyIgnoreCase();
			// Locks the parent metadata so its table map is not changed while being copied and
			// scanned.
			synchronized (dictionary.getMetaTable().getParentMetaData()) {
				BillMetaTable[] tables = this.dictionary.getMetaTable().getParentMetaData().MetaTables.values().toArray(new BillMetaTable[0]);
				for (BillMetaTable table : tables) {
					// Only tables that load their linked table and have a UI table type are
					// scanned.
					if (!table.isLinkedTableLoad() || !EBillTableType.IsTableTypeHasUI(table.TableType)) {
						continue;
					}
					BillMetaLinkedTable linkedTable = table.getLinkedTable();
					BillMetaField[] fieldKeys = linkedTable.MetaFields.values().toArray(new BillMetaField[0]);
					for (BillMetaField fieldKey : fieldKeys) {
						// Item-prop fields of this dictionary add their prop key; item-ID fields
						// of this dictionary add props named in GETPROP triggers.
						if (fieldKey.FieldType == EBillFieldType.ebftItemProp && fieldKey.getItemKey().equalsIgnoreCase(this.itemKey)
								&& !(propFields.containsKey(fieldKey.getItemPropKey()))) {
							propFields.put(fieldKey.getItemPropKey(), fieldKey.getItemPropKey());
						} else if (fieldKey.FieldType == EBillFieldType.ebftItemID && fieldKey.getItemKey()
								.equalsIgnoreCase(this.itemKey)) {
							// 表字段的GETPROP触发器
							String match = "GETPROP(" + fieldKey.Key.toUpperCase() + ",";
							TBillFieldTrigger[] t = fieldKey.Triggers;
							if (t != null) {
								for (TBillFieldTrigger fieldTrigger : t) {
									String trigger = fieldTrigger.Trigger;
									// e.g. field key Cust with trigger GETPROP(CUST,Name) gives
									// match GETPROP(CUST, and prop Name; the test uses the
									// upper-cased trigger but the prop is cut from the original,
									// so its case is kept.
									if (trigger.toUpperCase().startsWith(match) && trigger.endsWith(")")) { // 如果子表字段的表达式为GETPROP
										String prop = trigger.substring(match.length(),
												trigger.length() - 1);
										// propFields ignores key case, so the same prop in
										// different cases is added only once.
										if (!(propFields.containsKey(prop))) {
											propFields.put(prop, prop);
										}
									}
								}
							}
						}
					}
				}
			}

			Object value[] = propFields.values().toArray(new Object[]{});
			for (int i = 0; i < value.length; i++) {
				IDicField field = getPropField((String)value[i]);
				this.cachedFields.add(field);
			}

			// 全部缓存时，将所有字段加入缓存字段
			if (this.dictionary.isCacheAll()) {
				BillMetaField[] fieldKeys = this.dictionary.getMetaTable().getTablePropItem(1).getMetaFields().values().toArray(new BillMetaField[0]);
				for (BillMetaField fieldKey : fieldKeys) {
					String fieldKey2 = fieldKey.Key;
					// 以下字段不需要加入
					if (!fieldKey2.equalsIgnoreCase("Notes") 
							&& !fieldKey2.equalsIgnoreCase("ForeignNotes") 
							&& !fieldKey2.equalsIgnoreCase("CreateById") 
							&& !fieldKey2.equalsIgnoreCase("CreateTime")
							&& !fieldKey2.equalsIgnoreCase("UpdateById") 
							&& !fieldKey2.equalsIgnoreCase("UpdateTime") 
							&& !fieldKey2.equalsIgnoreCase("NodeType") 
							&& !fieldKey2.equalsIgnoreCase("Level") 
							&& !fieldKey2.equalsIgnoreCase("ParentID") 
							&& !fieldKey2.equalsIgnoreCase("Status")) {
						this.cachedFields.add(new DicFieldItem(fieldKey));
					}
				}
			}
		} catch (Throwable tx) {
			throw new BKException("pGetLoadingColumns.6.ERROR", tx);
		}
	}

	public IDicCacheFields getDicCachedFields() {
		return this.cachedFields;
	}

	public IDicField getPropField(String propFieldKey) {

		// Double-checked lazy creation, so the map is made once even under concurrent first calls.
		if (this.propFieldCache == null) {
			synchronized (this) {
				if (this.propFieldCache == null) {
					this.propFieldCache = cacheStore.createPropFieldCache(dictionary.getMetaTable().Key);
				}
			}
		}
		String propName = propFieldKey.toUpperCase();
		BillMetaField metafield = null;
		if (!(this.propFieldCache.containsKey(propName))) { // 这个判断是集合本身线程安全的判断，不会出现put的异常
			// Only misses take the lock; a prop missing from the metadata is not stored, so later
			// calls for it look it up again.
			synchronized (this) { // 这个synchronized块是当缓存中没有该字段的情况下生效的，一旦缓存中有了该字段，就不再由这里的synchronized块调度
				if (!(this.propFieldCache.containsKey(propName))) { // 这个判断是集合不会重复put的判断
					metafield = dictionary.getMetaTable().GetFldByDicProp(propName, dictionary.getWhereclause());
					if (metafield != null) {
						this.propFieldCache.put(propName, metafield);
					}
				}
			}
		}
		// metafield is still null when the key was already present or another thread stored it
		// meanwhile, so it is read from the map.
		if (metafield == null) {
			metafield = (BillMetaField)this.propFieldCache.get(propName);
		}
		// A new DicFieldItem wraps the metadata on each call; null means the prop does not exist.
		return (metafield != null) ? new DicFieldItem(metafield) : null;
	}

	public void setFieldInSQL(String fieldSQL) {
		// Before pGetLoadingColumns has run there is no field list, and these delegating methods
		// do nothing or answer false or 0.
		IDicCacheFields fields = getDicCachedFields();
		if (fields == null)
			return;
		fields.setFieldInSQL(fieldSQL);
	}

	public boolean containsFieldSQL(String fieldSQL) {
		IDicCacheFields fields = getDicCachedFields();
		if (fields == null)
			return false;
		return fields.containsFieldSQL(fieldSQL);
	}

	public boolean containsField(String fieldKey) {
		IDicCacheFields fields = getDicCachedFields();
		if (fields == null)
			return false;
		return fields.containsField(fieldKey);
	}

	public int tableSize() {
		IDicCacheFields fields = getDicCachedFields();
		if (fields == null)
			return 0;
		return fields.tableSize();
	}


	private void updateSortIndex(BKRowSet[] bkrset, ChainDictionaryBase chainDic, Item lnkItem) {
		// Applies only to chain-dictionary items whose table has sort fields.
		if (chainDic.isDicChainItem() && chainDic.hasSortFieldsFlag()) {
			int itemId = lnkItem.itemId;
			if (sortIndex == null) {
				// Built on first use with a comparator over the table's sort fields and their
				// ascending flags.
				sortIndex = new SortedItemSet(new OperatorSortComparator(
						chainDic.linkedTable.getDicSortFields(), chainDic.linkedTable
								.getDicSortOrderByAsc()));
			}
			// Any older snapshot of this ID is removed by a linear scan first, because its sort
			// values may have changed and the set must hold one snapshot per item.
			for (Iterator it = sortIndex.iterator(); it.hasNext();) {
				ItemSnapshot sortItem = (ItemSnapshot)it.next();
				if (sortItem.itemId == itemId) {
					it.remove();
				}
			}
			ItemSnapshot sortItemSnapshot = new ItemSnapshot(lnkItem,
					chainDic.linkedTable.getDicSortFields(), bkrset);
			sortIndex.add(sortItemSnapshot);
		}
	}
}
