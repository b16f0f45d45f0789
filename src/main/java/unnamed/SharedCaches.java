package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds three concurrent maps, keyed by key, name and id, plus one read-write lock shared by their
 * users.
 */
final class SharedCaches {
   final Map cacheByKey = new ConcurrentHashMap();
   final Map cacheByName = new ConcurrentHashMap();
   final Map cacheById = new ConcurrentHashMap();
   ReadWriteLock rwLock = new ReentrantReadWriteLock();
   /** Table structures per lower-case item key, in table order. */
   final Map cacheTables = new ConcurrentHashMap();
   /** Main SQL per item key and corporation. */
   private final Map mainSQLs = new ConcurrentHashMap();

   SharedCaches() {
   }

   private SharedCaches(DictItemCache cache) {
   }

   final synchronized void setCacheTable(String itemKey, int index, DicCacheTable table) {
      String key = itemKey.toLowerCase();
      ArrayList tables = (ArrayList)this.cacheTables.get(key);
      if (tables == null) {
         tables = new ArrayList();
         this.cacheTables.put(key, tables);
      }
      while (tables.size() <= index) {
         tables.add(null);
      }
      tables.set(index, table);
   }

   /** The structure of table index of the dictionary, or null when it was not set. */
   final DicCacheTable getCacheTables(String itemKey, int index) {
      ArrayList tables = (ArrayList)this.cacheTables.get(itemKey.toLowerCase());
      return tables == null || index >= tables.size() ? null : (DicCacheTable)tables.get(index);
   }

   final boolean containsCacheTables(String itemKey) {
      return this.cacheTables.containsKey(itemKey.toLowerCase());
   }

   final ReadWriteLock getSQLCacheLock() {
      return this.rwLock;
   }

   final void initMainSQL(String itemKey, int corpId, int tableCount) {
      this.mainSQLs.put(sqlKey(itemKey, corpId), new String[tableCount]);
   }

   final void setMainSQL(String itemKey, int corpId, int index, String sql) {
      String[] sqls = (String[])this.mainSQLs.get(sqlKey(itemKey, corpId));
      if (sqls != null && index >= 0 && index < sqls.length) {
         sqls[index] = sql;
      }
   }

   /** The main SQL set for the dictionary and corporation, or null before initMainSQL. */
   final String[] getMainSQL(String itemKey, int corpId) {
      return (String[])this.mainSQLs.get(sqlKey(itemKey, corpId));
   }

   /** A new property field map of the table; lookups and puts may come from several threads. */
   final Map createPropFieldCache(String tableKey) {
      return new ConcurrentHashMap();
   }

   private static String sqlKey(String itemKey, int corpId) {
      return itemKey.toLowerCase() + "|" + corpId;
   }

   SharedCaches(DictItemCache cache, byte unused) {
      this(cache);
   }
}
