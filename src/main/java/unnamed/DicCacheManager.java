/*
 * Caches dictionary metadata in memory: table versions, per-index table structures, field caches,
 * main SQL arrays with their read-write locks, and cached items. Each key joins its parts with "."
 * and is lower-cased, so lookups ignore case. Items live in a nested DicCacheManager per owner,
 * and the outer instance records which nested managers have touched each table key, so removeItem
 * and clearItems repeat their work in all of them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicCacheItem;
import com.vellelia.myerp.common.intf.IDicCacheManager;
import com.vellelia.myerp.common.intf.IDicCacheTable;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class DicCacheManager implements IDicCacheManager {
   /**
    * Maps lower-cased "prefix.name" to its current Integer version.
    */
   private final Map tableVersions = new ConcurrentHashMap();
   private final Map tables = new ConcurrentHashMap();
   /**
    * Maps lower-cased "tableKey.name" to the DictFieldCache built for it on first request.
    */
   private final Map fieldsCache = new ConcurrentHashMap();
   /**
    * Maps "prefix.version.name" to a SQL array sized by initMainSQL; because the version is part
    * of the key, a new version starts with no cached SQL.
    */
   private final Map mainSqlCache = new ConcurrentHashMap();
   /**
    * Holds one ReentrantReadWriteLock per "prefix.version.name"; clearAllCache leaves these in
    * place.
    */
   private final Map sqlLocks = new ConcurrentHashMap();
   /**
    * Item maps keyed by lower-cased "table.field", used through the nested per-owner managers;
    * each map is keyed by item id.
    */
   private final Map itemMaps = new ConcurrentHashMap();
   /**
    * Maps the full table key, as passed in, to the nested managers that have created, removed or
    * cleared items for it.
    */
   private final Map itemOwners = new ConcurrentHashMap();
   private final Map managers = new ConcurrentHashMap();

   @Override
   public final void clearAllCache() {
      // Item maps in each nested manager are emptied first; SQL locks are kept, so a lock handed
      // out earlier still matches its key.
      for (Map.Entry entry : (Set<Map.Entry>)this.managers.entrySet()) {
         ((DicCacheManager)entry.getValue()).itemMaps.clear();
      }

      this.managers.clear();
      this.itemOwners.clear();
      this.tableVersions.clear();
      this.tables.clear();
      this.fieldsCache.clear();
      this.mainSqlCache.clear();
   }

   @Override
   public final int getTableVersion(String prefix, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      Integer version;
      if ((version = (Integer)this.tableVersions.get(key)) == null) {
         version = 0;
      }

      this.tableVersions.put(key, version);
      return version;
   }

   @Override
   public final int addTableVersion(String prefix, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      Integer version;
      Integer next;
      if ((version = (Integer)this.tableVersions.get(key)) == null) {
         next = 0;
      } else {
         next = version.intValue() + 1;
      }

      this.tableVersions.put(key, next);
      return next;
   }

   @Override
   public final IDicCacheFields getDicCachedFields(BillMetaLinkedTable table, String name) {
      String tableKey = table.Key;
      String key = (new StringBuilder(128)).append(tableKey).append(".").append(name).toString().toLowerCase();
      // Built only when the key is absent, then reused for every later call with the same table
      // key and name in any letter case.
      if (!this.fieldsCache.containsKey(key)) {
         this.fieldsCache.put(key, new DictFieldCache(table, name));
      }

      return (IDicCacheFields)this.fieldsCache.get(key);
   }

   @Override
   public final void clearTable(String prefix, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      ArrayList list;
      // The list is emptied as well as removed, so a caller still holding it from getTables sees
      // it empty.
      if ((list = (ArrayList)this.tables.get(key)) != null) {
         list.clear();
      }

      this.tables.remove(key);
   }

   @Override
   public final void addTable(String prefix, String name, int index, IDicCacheTable table) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      if (!this.tables.containsKey(key)) {
         this.tables.put(key, new LockedArrayList());
      }

      ArrayList list;
      // An index equal to the list size appends the table; a smaller index replaces the table
      // already in that slot.
      if ((list = (ArrayList)this.tables.get(key)).size() <= index) {
         list.add(index, table);
         return;
      }

      list.set(index, table);
   }

   @Override
   public final IDicCacheTable getTable(String prefix, String name, int index) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      if (!this.tables.containsKey(key)) {
         this.addTable(prefix, name, index, new DicCacheTable());
      }

      ArrayList list = (ArrayList)this.tables.get(key);
      if (index >= list.size()) {
         list.add(index, new DicCacheTable());
      }

      return (IDicCacheTable)list.get(index);
   }

   @Override
   public final ArrayList getTables(String prefix, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      // Unlike getTable, this does not create an unknown key; it throws BKError with the key in
      // its message.
      if (!this.tables.containsKey(key)) {
         throw new BKError("\u8868\u7ed3\u6784\u4e0d\u5b58\u5728:" + key);
      }

      return (ArrayList)this.tables.get(key);
   }

   @Override
   public final boolean containsTable(String prefix, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(name).toString().toLowerCase();
      if (!this.tables.containsKey(key)) {
         return false;
      }

      ArrayList list;
      if ((list = (ArrayList)this.tables.get(key)) == null) {
         return false;
      }

      // A true result needs every slot non-null with at least one column; one null or column-less
      // table gives false, while an existing empty list gives true because the loop never runs.
      for (IDicCacheTable table : (ArrayList<IDicCacheTable>)list) {
         if (table != null && table.getCols() != null && table.getCols().size() != 0) {
            continue;
         }

         return false;
      }

      return true;
   }

   @Override
   public final String[] getMainSQL(String prefix, int version, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(version).append(".").append(name).toString().toLowerCase();
      // Returns null until initMainSQL has run for the same prefix, version and name.
      return (String[])this.mainSqlCache.get(key);
   }

   @Override
   public final void setMainSQL(String prefix, int slot, int version, String name, String sql) {
      // The array must already exist from initMainSQL, and slot must be below its size; the write
      // goes into that shared array in place.
      String key = (new StringBuilder(128)).append(prefix).append(".").append(version).append(".").append(name).toString().toLowerCase();
      ((String[])this.mainSqlCache.get(key))[slot] = sql;
   }

   @Override
   public final void initMainSQL(String prefix, int version, String name, int size) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(version).append(".").append(name).toString().toLowerCase();
      this.mainSqlCache.put(key, new String[size]);
   }

   @Override
   public final ReadWriteLock getSQLCacheLock(String prefix, int version, String name) {
      String key = (new StringBuilder(128)).append(prefix).append(".").append(version).append(".").append(name).toString().toLowerCase();
      // Check, lock, check again: the inner test under the sqlLocks monitor stops two threads from
      // putting different locks for one key.
      if (!this.sqlLocks.containsKey(key)) {
         synchronized(this.sqlLocks) {
            if (!this.sqlLocks.containsKey(key)) {
               this.sqlLocks.put(key, new ReentrantReadWriteLock());
            }
         }
      }

      return (ReadWriteLock)this.sqlLocks.get(key);
   }

   private Map getItemMap(String tableKey, String field) {
      String key = (new StringBuilder(128)).append(tableKey).append(".").append(field).toString().toLowerCase();
      if (!this.itemMaps.containsKey(key)) {
         this.itemMaps.put(key, new ConcurrentHashMap());
      }

      return (Map)this.itemMaps.get(key);
   }

   /**
    * synchronized, so the check-then-create steps for the owner's manager, the item and the owner
    * list are not interleaved with another createItem call.
    */
   private synchronized Item createCachedItem(String owner, String tableKey, String field, int id, boolean chainMode, ArrayList values) {
      if (!this.managers.containsKey(owner)) {
         this.managers.put(owner, new DicCacheManager());
      }

      DicCacheManager manager = (DicCacheManager)this.managers.get(owner);
      // Only the part of tableKey before the first ":" names the item map, so "Goods:1" and
      // "Goods:2" both use table "goods" and share items; itemOwners below uses the full tableKey.
      String table = tableKey.split(":")[0].toLowerCase();
      Map map = manager.getItemMap(table, field);
      Item item = null;
      // An existing item for the id is returned unchanged; chainMode and values are used only when a
      // new item is created.
      if (map.containsKey(id)) {
         item = (Item)map.get(id);
      }

      if (item == null) {
         item = new Item(owner, table, field, chainMode, values);
         map.put(id, item);
      }

      ArrayList owners;
      // Registers the owner's manager once for this exact tableKey, so later removeItem and
      // clearItems calls reach its map.
      if ((owners = (ArrayList)this.itemOwners.get(tableKey)) == null) {
         owners = new ArrayList();
         this.itemOwners.put(tableKey, owners);
      }

      if (!owners.contains(manager)) {
         owners.add(manager);
      }

      return item;
   }

   private void removeItemFromMap(String tableKey, String field, int id) {
      Map map;
      // Uses the same before-colon, lower-cased table name as createCachedItem; getItemMap creates
      // an empty map when none exists.
      if ((map = this.getItemMap(tableKey.split(":")[0].toLowerCase(), field)) != null) {
         map.remove(Integer.valueOf(id));
      }

   }

   @Override
   public final void removeItem(String owner, String tableKey, String field, int id) {
      if (!this.managers.containsKey(owner)) {
         this.managers.put(owner, new DicCacheManager());
      }

      DicCacheManager manager;
      (manager = (DicCacheManager)this.managers.get(owner)).removeItemFromMap(tableKey, field, id);
      ArrayList owners;
      if ((owners = (ArrayList)this.itemOwners.get(tableKey)) == null) {
         owners = new ArrayList();
         this.itemOwners.put(tableKey, owners);
      }

      if (!owners.contains(manager)) {
         owners.add(manager);
      }

      // The same id is removed from every other nested manager listed under this full tableKey;
      // managers registered only under a different suffix after ":" are not reached.
      for (DicCacheManager other : (ArrayList<DicCacheManager>)owners) {
         if (other != manager) {
            other.removeItemFromMap(tableKey, field, id);
         }
      }

   }

   private void clearItemMap(String tableKey, String field) {
      Map map;
      if ((map = this.getItemMap(tableKey.split(":")[0].toLowerCase(), field)) != null) {
         map.clear();
      }

   }

   @Override
   public final void clearItems(String owner, String tableKey, String field) {
      if (!this.managers.containsKey(owner)) {
         this.managers.put(owner, new DicCacheManager());
      }

      DicCacheManager manager;
      (manager = (DicCacheManager)this.managers.get(owner)).clearItemMap(tableKey, field);
      ArrayList owners;
      if ((owners = (ArrayList)this.itemOwners.get(tableKey)) == null) {
         owners = new ArrayList();
         this.itemOwners.put(tableKey, owners);
      }

      if (!owners.contains(manager)) {
         owners.add(manager);
      }

      for (DicCacheManager other : (ArrayList<DicCacheManager>)owners) {
         if (other != manager) {
            other.clearItemMap(tableKey, field);
         }
      }

   }

   @Override
   public final String createDictKey(Env env, BillMetaLinkedTable table, String key, String filter, boolean ignoreDBRight) {
      // filter is not passed on; the key comes from BKDictionarys.doCreateDictKey alone.
      return BKDictionarys.doCreateDictKey(env, table, key, ignoreDBRight);
   }

   @Override
   public final String getFilter(Env env, BillMetaLinkedTable table, String key, String filter, boolean ignoreDBRight) {
      // Returns null for any arguments.
      return null;
   }

   @Override
   public final TreeSet createIdxSortSet(Comparator comparator) {
      return new SortedItemSet(comparator);
   }

   @Override
   public final TreeMap createIdxTleftMap(String prefix, String name, boolean bDetail) {
      // Returns a fresh empty TreeMap on each call; prefix, name and bDetail are ignored.
      return new TreeMap();
   }

   @Override
   public final Map createIdxMap(String prefix, String name, boolean bDetail) {
      return new HashMap();
   }

   @Override
   public final IDicCacheItem getItem(String owner, String tableKey, String field, int id) {
      // Even a lookup of an absent item creates the owner's nested manager and the field's empty
      // map; the result is null when no item has that id.
      if (!this.managers.containsKey(owner)) {
         this.managers.put(owner, new DicCacheManager());
      }

      Map map = ((DicCacheManager)this.managers.get(owner)).getItemMap(tableKey.split(":")[0].toLowerCase(), field);
      Item item = null;
      if (map.containsKey(id)) {
         item = (Item)map.get(id);
      }

      return item;
   }

   @Override
   public final IDicCacheItem createItem(String owner, String tableKey, String field, int id, boolean chainMode, ArrayList values) {
      return this.createCachedItem(owner, tableKey, field, id, chainMode, values);
   }
}
