/*
 * Contract for a dictionary item cache. It covers cache tables and main SQL per dictionary table
 * index, and three indexes: a sorted set, a TLeft map and an ID map. It also covers item lookup
 * and navigation filtered by IFilterData, a match mask and a chain tree policy. Further members
 * handle loaded flags, a table version counter and release of data and indexes. A ReadWriteLock is
 * exposed for guarding SQL-related cache state.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;

import unnamed.ChainDictionaryBase;
import unnamed.DicCacheTable;

public interface ICache{
	/**
	 * The comparator passed in orders the sorted index set; the TreeMap backs the TLeft index.
	 */
	public TreeSet createIdxSortSet(Comparator cpr);
	public TreeMap createIdxTleftMap();
	public Map createIdxMap();
	
	public TreeSet getSortIndexTable();
	public TreeMap getTLeftIndexTable();
	public Map getIDIndexTable();
	
	/**
	 * Cache tables and main SQL strings are addressed by dictionary table index.
	 */
	public void setCacheTable(int dictTableIdx, DicCacheTable table);
	public DicCacheTable getCacheTable(int dictTableIdx);
	public void initMainSQL(int size);
	public void setMainSQL(int idx, String mainSql);
	public String[] getMainSQL();
	public Item getCacheItem (int id);
	public void regist(Item item);
	
	/**
	 * Lookup and navigation take the same filter, match mask and tree policy arguments, so one
	 * filter can drive getItem, locateNext, checkItem and getChildren alike.
	 */
	public Item getItem(int id, IFilterData filterData, EnumItemMatchMask mode, ChainDictionaryBase treePolicy);
	
	public boolean containsItem(int id);

	public void appendData(BKRowSet[] objectList,	ChainDictionaryBase treePolicy);
	public Item locateNext(Item item,IFilterData filterData,EnumItemMatchMask matchMask, boolean forward,ChainDictionaryBase treePolicy);
	/**
	 * Unlike locateNext, the direction is a boxed Boolean here, so it can also be null.
	 */
	public Item locateNextForSortDic(Item item,IFilterData filterData,EnumItemMatchMask matchMask, Boolean forward,ChainDictionaryBase treePolicy);
	public boolean checkItem(Item item, IFilterData filterData,EnumItemMatchMask matchMask, ChainDictionaryBase treePolicy);

	public void deleteSubs(Item item);
	public void updateData(int id, int lft, int rgt);
	public int locateByValue(IFilterData filterData,EnumItemMatchMask mode, String fieldKey,String valueKey,ChainDictionaryBase treePolicy);
	public boolean statusCheck(EDictRecStatus itemStatus, EnumItemMatchMask mode);
	/**
	 * Takes and returns boxed Integer arrays of item IDs.
	 */
	public Integer[] getNotExistIDs(Integer[] ids);
	public Integer[] getChildren(Item item, IFilterData filterData,EnumItemMatchMask matchMask, ChainDictionaryBase treePolicy);
	
	public String getAllCacheID();
	public String getAllCacheIDSortByTLeft();
	public int getItemRoomUsed();
	public void pGetLoadingColumns(String strBasedColumns);
	public IDicField getPropField(String fieldKey);
	public IDicCacheFields getDicCachedFields();
	public int addTableVersion();
	public int getTableVersion();
	public int getCacheCount();
	public Item createOneItem(BKRowSet[] objectList,ChainDictionaryBase treePolicy);
	public boolean isItemLoaded(Item item);
	public void setItemLoaded(Item item,boolean bLoaded);
	public Collection getItems();
	/**
	 * The force flag selects how far releaseAll goes; the index overloads release single entries.
	 */
	public void releaseAll(boolean force);
	public void releaseIndex();
	public void releaseIndex(int index);
	public void releaseData(int index);
	
	public ArrayList updateDictData(int idx, int id, int rowCount);
	public void setFieldInSQL(String fieldInSQL);
	public boolean containsFieldSQL(String tableName);
	public boolean containsField(String tableName);
	public boolean containsCacheTable();
	/**
	 * A java.util.concurrent ReadWriteLock, so readers and writers of the SQL cache can be
	 * separated.
	 */
	public ReadWriteLock getSQLCacheLock();
	public int tableSize();
}
