/*
 * Declares a dictionary cache with no implementation here. Its entries are addressed by a filter
 * string plus a dictionary key, and createDictKey and getFilter derive those two from the same
 * environment, linked table, key and detail flag. Below that pair, tables are told apart by an
 * integer ID, items by a table name and a version number, and SQL text and its lock by filter, ID
 * and table. A caller therefore works out the filter and key first, then reaches tables, version
 * counters, items and SQL through them.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * 字典缓存管理器接口
 */
public interface IDicCacheManager {

    /**
     * Takes the same five arguments as getFilter, so a caller can build the matching filter and
     * key from one set of inputs before using the other methods.
     */
    public String createDictKey(Env iEnv, BillMetaLinkedTable linkedTable, String linkedTableKey, String dComponentKey, boolean bDetail);

    public String getFilter(Env iEnv, BillMetaLinkedTable linkedTable, String linkedTableKey, String dComponentKey, boolean bDetail);

    public ArrayList<IDicCacheTable> getTables(String sFilter, String sDictKey);

    public IDicCacheTable getTable(String sFilter, String sDictKey, int iTID);

    public void addTable(String sFilter, String sDictKey, int iTID, IDicCacheTable table);

    public boolean containsTable(String sFilter, String sDictKey);

    public void clearTable(String sFilter, String sDictKey);

    public IDicCacheFields getDicCachedFields(BillMetaLinkedTable linkedTable, String sFilterPurId);

    /**
     * Version numbers are plain ints kept per filter and dictionary key; getItem and removeItem
     * take such a version as their last argument.
     */
    public int addTableVersion(String sFilter, String sDictKey);

    public int getTableVersion(String sFilter, String sDictKey);

    public void setMainSQL(String sFilter, int iTID, int iTableKey, String tableName, String sql);

    public void initMainSQL(String sFilter, int iTID, String sDictKey,int tableKey);

    public String[] getMainSQL(String sFilter, int iTID, String tableName);

    public IDicCacheItem createItem(String sFilter, String sDictKey, String sTableName, int tileID, boolean bDetail, ArrayList<IDicCacheTable> alTables);

    public IDicCacheItem getItem(String sFilter, String sDictKey, String sTableName, int iVersionID);

    public void removeItem(String sFilter, String sDictKey, String sTableName, int iVersionID);

    public void clearItems(String sFilter, String sDictKey, String sTableName);
    
    public void clearAllCache();

    /**
     * The wildcard types mean a caller cannot add to the returned collections without first
     * casting them to a concrete element type.
     */
    public TreeSet<?> createIdxSortSet(Comparator<?> comparator);
    
    public TreeMap<?, ?> createIdxTleftMap(String sFilter, String sDictKey, boolean bDetail);
    
    public Map<?, ?> createIdxMap(String sFilter, String sDictKey, boolean bDetail);

    /**
     * The caller gets a java.util.concurrent ReadWriteLock and must release whichever side it
     * locks; the lock is picked by the filter and ID that setMainSQL and getMainSQL also take,
     * plus a table key string.
     */
    public ReadWriteLock getSQLCacheLock(String sFilter, int iTID, String sMainTableKey);
}
