/*
 * Hands out dictionary objects for meta tables and layer relations, and caches them per operator
 * under a string key. The key is built from the data source, company, item key, where clause, role
 * and data-right flag. Every lookup funnels into createDictionaryInstance or
 * createMultiDictionaryInstance; these strip any "|" suffix from the item key, choose a relation
 * or a table dictionary, and reuse a cached one when the key matches. Table dictionaries are also
 * grouped by a linked key, so a release, data update, SQL rebuild or new column on one dictionary
 * reaches its siblings through the DictionaryCache item lists. The clear methods drop entries from
 * both maps and release their data.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IDicCacheManager;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.DictCache;
import unnamed.DictionaryCache;
import unnamed.DictionaryFactoryMulti;
import unnamed.DictionaryFactoryPlain;
import unnamed.DictionaryProvider;
import unnamed.ProxyDictionaryFactory;
import unnamed.SessionCache;

public class BKDictionarys extends SessionCache implements IDictionaryMgr {
   /**
    * Single shared instance; the private constructor means callers reach it through INSTANCE or
    * the static getDictInstance helpers.
    */
   public static final BKDictionarys INSTANCE = new BKDictionarys();
   /**
    * Maps a linked key to a DictionaryCache whose items list holds every table dictionary created
    * with that data source, primary table and where clause, across all operators; each list is
    * changed or walked only while locked on its DictionaryCache.
    */
   private final Map linkedDictMap = new HashMap();
   /**
    * Maps an operator id (boxed from env.getOperatorID()) to an inner map of dictionary key to
    * IDictionary; getOperatorDictMap creates the inner map on first lookup.
    */
   private final HashMap operatorDictMaps = new HashMap();
   /**
    * Current dictionary per thread, so concurrent requests each see only their own value.
    */
   private static ThreadLocal curDictHolder = new ThreadLocal();
   /**
    * Created once at class load; when non-null it rewrites filters and builds dictionary keys in
    * place of doCreateDictKey.
    */
   private static final IDicCacheManager dicCacheManager = Factories.createDicManager(null);

   /**
    * Stores the dictionary for the calling thread only; getCurDic on another thread does not see
    * it.
    */
   public void setCurDic(IDictionary curDic) {
      if (curDic == null) {
         curDictHolder.remove();
      }

      curDictHolder.set(curDic);
   }

   public IDictionary getCurDic() {
      return (IDictionary)curDictHolder.get();
   }

   private BKDictionarys() {
   }

   /**
    * Relation items return a DictionaryRelation cached per operator whatever isCache says. Table
    * items get a key from createDictKey and are reused only when isCache is true; otherwise a new
    * dictionary is built through the given provider, which decides the concrete class. Every newly
    * built table dictionary joins its linked group, cached or not.
    */
   protected IDictionary createDictionaryInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight, boolean isCache, DictionaryProvider provider) {
      if (itemKey == null) {
         throw new NullPointerException("itemKey is null");
      } else {
         this.checkSessionID();
         // Keeps the part before the first bar, so "goods|2" is looked up as "goods"; a key
         // without a bar is used whole.
         if (itemKey.indexOf("|") >= 0) {
            itemKey = itemKey.substring(0, itemKey.indexOf("|"));
         }

         // Layer relations that are not meta tables are served by a DictionaryRelation
         if (!BillUIHelp.getBillMetaData().MetaTables.exists(itemKey) && BillUIHelp.getLayerMetaData().getLayerRelations().exists(itemKey)) {
            // The relation key includes the operator id, so each operator gets its own
            // DictionaryRelation even with identical arguments.
            String key = createRelationKey(env, itemKey, ignoreDBRight);
            Map operatorDictMap = this.getOperatorDictMap(env);
            // A cached relation dictionary is returned as is; dictFilter is not applied on this
            // path.
            if (operatorDictMap.containsKey(key)) {
               return (IDictionary)operatorDictMap.get(key);
            } else {
               DictionaryRelation dic = new DictionaryRelation(env, itemKey, dictWhereClause, ignoreDBRight);
               operatorDictMap.put(key, dic);
               return dic;
            }
         } else {
            BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
            String sourceKey = metaTable.getSourceKey();
            // The manager may change the filter before the key is built, so the key reflects the
            // adjusted filter.
            if (dicCacheManager != null) {
               dictFilter = dicCacheManager.getFilter(env, metaTable, dictWhereClause, dictFilter, ignoreDBRight);
            }

            String key = createDictKey(env, metaTable, dictWhereClause, dictFilter, ignoreDBRight);
            IDictionary dictMulti;
            if (isCache && this.getOperatorDictMap(env).containsKey(key)) {
               dictMulti = (IDictionary)this.getOperatorDictMap(env).get(key);
               // One cached dictionary is shared by all callers with the same key, so this
               // caller's filter replaces the one set by the previous caller.
               dictMulti.setFilter(dictFilter, true);
               return dictMulti;
            } else {
               IDictionary dic;
               if (metaTable.TableType == EBillTableType.ebttMultiDictionary) {
                  // Multi-dictionary tables get where clause and filter joined with " and " into
                  // one clause, and the filter is then emptied so it is not applied a second time.
                  String allWhere = StringUtil.join(dictWhereClause, dictFilter, " and ");
                  dictFilter = "";
                  dic = provider.createMultiDictionary(env, sourceKey, allWhere, this, ignoreDBRight);
               } else {
                  dic = provider.createDictionary(env, sourceKey, dictWhereClause, this, ignoreDBRight);
               }

               // The key is stored on the dictionary; clearDictionary later finds entries by
               // searching these keys for the item key.
               dic.setDicKey(key);
               dic.setFilter(dictFilter, true);
               if (isCache) {
                  this.getOperatorDictMap(env).put(key, dic);
               }

               // Joining the linked group lets later release or update calls made on any sibling
               // reach this dictionary.
               this.addLinkedDict(dic);
               return dic;
            }
         }
      }
   }

   /**
    * Works like createDictionaryInstance, but table dictionaries are always cached and always
    * built through provider.createMultiDictionary, with where clause and filter kept apart rather
    * than merged.
    */
   protected IDictionary createMultiDictionaryInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight, DictionaryProvider provider) {
      if (itemKey == null) {
         throw new RuntimeException("itemKey is null");
      } else {
         this.checkSessionID();
         if (itemKey.indexOf("|") >= 0) {
            itemKey = itemKey.substring(0, itemKey.indexOf("|"));
         }

         if (!BillUIHelp.getBillMetaData().MetaTables.exists(itemKey) && BillUIHelp.getLayerMetaData().getLayerRelations().exists(itemKey)) {
            String key = createRelationKey(env, itemKey, ignoreDBRight);
            Map operatorDictMap = this.getOperatorDictMap(env);
            if (operatorDictMap.containsKey(key)) {
               return (IDictionary)operatorDictMap.get(key);
            } else {
               DictionaryRelation dic = new DictionaryRelation(env, itemKey, dictWhereClause, ignoreDBRight);
               operatorDictMap.put(key, dic);
               return dic;
            }
         } else {
            BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
            String sourceKey = metaTable.getSourceKey();
            if (dicCacheManager != null) {
               dictFilter = dicCacheManager.getFilter(env, metaTable, dictWhereClause, dictFilter, ignoreDBRight);
            }

            String key = createDictKey(env, metaTable, dictWhereClause, dictFilter, ignoreDBRight);
            IDictionary dic;
            if (this.getOperatorDictMap(env).containsKey(key)) {
               dic = (IDictionary)this.getOperatorDictMap(env).get(key);
               dic.setFilter(dictFilter, true);
               return dic;
            } else {
               dic = provider.createMultiDictionary(env, sourceKey, dictWhereClause, this, ignoreDBRight);
               dic.setDicKey(key);
               dic.setFilter(dictFilter, true);
               this.getOperatorDictMap(env).put(key, dic);
               this.addLinkedDict(dic);
               return dic;
            }
         }
      }
   }

   public IDictionary getDictionaryInstance(Env env, String itemKey) {
      return this.getDictionaryInstance(env, itemKey, "", "", false, true);
   }

   public IDictionary getDictionaryInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight) {
      return this.getDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, true);
   }

   public IDictionary getDictionaryInstance(Env env, DicTreeInfo treeInfo, boolean ignoreDBRight) {
      return this.getDictionaryInstance(env, treeInfo.getItemKey(), treeInfo.getDicTreeWhereClause(), treeInfo.getDicTreeFilter(), ignoreDBRight, true);
   }

   /**
    * Builds a dictionary for the same item, env and data-right flag as fromDictionary, with the
    * new where clause and the source's current filter string as filter; with no current filter the
    * filter is empty.
    */
   public IDictionary getDictionaryInstance(IDictionary fromDictionary, String dictWhereClause) {
      IFilterData filter = fromDictionary.getCurFilter();
      String where = "";
      if (filter != null) {
         where = filter.getFilterString();
      }

      return this.getDictionaryInstance(fromDictionary.getEnv(), fromDictionary.getItemKey(), dictWhereClause, where, fromDictionary.isIgnoreDBRight(), true);
   }

   public static IDictionary getDictInstance(Env env, String itemKey) {
      return INSTANCE.getDictionaryInstance(env, itemKey, "", "", false, true);
   }

   public static IDictionary getDictInstance(Env env, String itemKey, String dictWhereClause, String dictFilter) {
      return INSTANCE.getDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, false, true);
   }

   public static IDictionary getDictInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight) {
      return INSTANCE.getDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, true);
   }

   public static IDictionary getDictInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight, boolean isCache) {
      return INSTANCE.getDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, isCache);
   }

   public static IDictionary getDictInstance(Env env, DicTreeInfo treeInfo, boolean ignoreDBRight) {
      return INSTANCE.getDictionaryInstance(env, treeInfo, ignoreDBRight);
   }

   public static IDictionary getDictInstance(IDictionary fromDictionary, String dictWhereClause) {
      return INSTANCE.getDictionaryInstance(fromDictionary, dictWhereClause);
   }

   public IDictionary getDictionaryInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight, boolean isCache) {
      // Uses the plain factory; getDevDictInstance uses ProxyDictionaryFactory and
      // getMultiDictionaryInstance uses DictionaryFactoryMulti, with the same key and cache logic.
      return this.createDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, isCache, new DictionaryFactoryPlain(this));
   }

   public static IDictionary getDevDictInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight, boolean isCache) {
      return INSTANCE.createDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, isCache, new ProxyDictionaryFactory());
   }

   public IDictionary getMultiDictionaryInstance(Env env, String itemKey, String dictWhereClause, String dictFilter, boolean ignoreDBRight) {
      return this.createMultiDictionaryInstance(env, itemKey, dictWhereClause, dictFilter, ignoreDBRight, new DictionaryFactoryMulti(this));
   }

   /**
    * Synchronized so two threads for the same operator cannot each create and install a different
    * inner map.
    */
   private synchronized Map getOperatorDictMap(Env env) {
      int key = env.getOperatorID();
      if (!this.operatorDictMaps.containsKey(key)) {
         HashMap operatorDictMap = new HashMap();
         this.operatorDictMaps.put(key, operatorDictMap);
      }

      return (Map)this.operatorDictMaps.get(key);
   }

   /**
    * Holds the monitor on this, which clearAll and the clear methods also take before touching
    * linkedDictMap; adding to an item list additionally locks that DictionaryCache.
    */
   private synchronized void addLinkedDict(IDictionary dictionary) {
      String key = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(key);
      if (dictCache == null) {
         synchronized(this.linkedDictMap) {
            if (dictCache == null) {
               dictCache = new DictionaryCache(this);
               this.linkedDictMap.put(key, dictCache);
            }
         }
      }

      synchronized(dictCache) {
         dictCache.items.add(dictionary);
      }
   }

   /**
    * Groups by data source, lower-cased primary table key and where clause: "erp", "Goods" and
    * "x=1" give "erp:goods:x=1". Operator, role and filter are not part of the key, so
    * dictionaries of different operators can share a group.
    */
   private static String createLinkedKey(IDictionary dictionary) {
      String dsn = dictionary.getDSN();
      String itemKey = dictionary.getPrimaryTableKey();
      String dictWhere = dictionary.getWhereclause();
      return dsn + ":" + itemKey.toLowerCase() + ":" + dictWhere;
   }

   private static String createDictKey(Env env, BillMetaLinkedTable metaInfo, String dictWhereClause, String dictFilter, boolean ignoreDBRight) {
      // Without a manager the filter is not part of the key, so dictionaries that differ only by
      // filter share one cache entry.
      return dicCacheManager != null ? dicCacheManager.createDictKey(env, metaInfo, dictWhereClause, dictFilter, ignoreDBRight) : doCreateDictKey(env, metaInfo, dictWhereClause, ignoreDBRight);
   }

   /**
    * Format is dsn:corp:item:operator:flag, with ":role" appended only when data rights apply and
    * the role is not 1. Dsn "erp", corp 7, item "rel", operator 12, role 3 and flag false give
    * "erp:7:rel:12:false:3"; role 1 gives "erp:7:rel:12:false".
    */
   private static String createRelationKey(Env env, String itemKey, boolean ignoreDBRight) {
      if (ignoreDBRight || env != null) {
         String dsn = env.getDSNWithNoPrefix();
         int corpId = env.getCorpID();
         int operatorId = env == null ? -1 : env.getOperatorID();
         String ret = dsn + ":" + corpId + ":" + itemKey + ":" + operatorId + ":" + ignoreDBRight;
         if (!ignoreDBRight) {
            int ruleId = env.getRoleID();
            if (ruleId != 1) {
               ret = ret + ":" + ruleId;
            }
         }

         return ret;
      } else {
         // Reached when env is null and data rights apply, since such a key needs the operator and
         // role.
         throw new BKError(12345, "createDictKey", "该字典数据权限控制,但是Env为空");
      }
   }

   /**
    * Format is dsn:corp:item:where:role:flag, with a lower-cased item key and corp -1 unless the
    * table needs a company id. Dsn "erp", key "Goods", empty where, role 3 and flag false with no
    * company give "erp:-1:goods::3:false". Unlike relation keys, the role is always included.
    */
   public static String doCreateDictKey(Env env, BillMetaLinkedTable metaInfo, String dictWhereClause, boolean ignoreDBRight) {
      if (metaInfo.Key == null) {
         throw new BKError(12345, "createDictKey", "该字典不存在");
      } else {
         try {
            if (env == null) {
               throw new RuntimeException("获取字典对象时env不得为null");
            } else {
               String where = dictWhereClause == null ? "" : dictWhereClause;
               String dsn = env == null ? "DSN" : env.getDSNWithNoPrefix();
               String itemKey = metaInfo.Key.toLowerCase();
               int corpID = -1;
               if (metaInfo.NeedCorpID && env != null) {
                  corpID = env.getCorpID();
               }

               int ruleId = env.getRoleID();
               return dsn + ":" + corpID + ":" + itemKey + ":" + where + ":" + ruleId + ":" + ignoreDBRight;
            }
         } catch (Throwable e) {
            // Any failure inside the block, including the null env check, leaves through
            // BKException.dealEx.
            throw BKException.dealEx(e);
         }
      }
   }

   /**
    * Nothing is loaded up front; the maps fill on demand during lookups.
    */
   @Override
   protected void initCache() {
   }

   /**
    * Empties each operator map before dropping the outer map, then clears the linked groups and
    * the static DictCache caches.
    */
   public void clearAll() {
      if (this.operatorDictMaps != null) {
         Iterator mapIterator = this.operatorDictMaps.values().iterator();

         while(mapIterator.hasNext()) {
            Map operatorDictMap = (Map)mapIterator.next();
            operatorDictMap.clear();
         }

         this.operatorDictMaps.clear();
      }

      synchronized(this) {
         this.linkedDictMap.clear();
      }
      DictCache.clearAllCaches();
   }

   /**
    * Releases the data of every cached dictionary but keeps the entries, so later lookups return
    * the same objects.
    */
   public void releaseDictionary() {
      if (this.operatorDictMaps != null) {
         Iterator mapIterator = this.operatorDictMaps.values().iterator();

         while(mapIterator.hasNext()) {
            Map operatorDictMap = (Map)mapIterator.next();
            Iterator dictIterator = operatorDictMap.values().iterator();

            while(dictIterator.hasNext()) {
               IDictionary dic = (IDictionary)dictIterator.next();
               dic.releaseData();
            }
         }

      }
   }

   /**
    * Unlike releaseLinkedDict, this selects group members by role, and it includes the passed
    * dictionary itself when its role matches.
    */
   public final void releaseLinkedDictByRoleID(IDictionary dictionary, int roleID) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(true) {
               if (!dictIterator.hasNext()) {
                  break;
               }

               IDictionary dic = (IDictionary)dictIterator.next();
               if (dic.getEnv().getRoleID() == roleID) {
                  dic.releaseData();
               }
            }
         }
      }

   }

   /**
    * Releases the data of every other member of the dictionary's linked group. The condition skips
    * only the passed object itself, because an object's cache is always the same as its own.
    */
   @Override
   public void releaseLinkedDict(IDictionary dictionary) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(true) {
               if (!dictIterator.hasNext()) {
                  break;
               }

               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.releaseData();
               }
            }
         }
      }

   }

   /**
    * Same group walk as above, but passes the role on to releaseData.
    */
   @Override
   public void releaseLinkedDict(IDictionary dictionary, int roleID) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(true) {
               if (!dictIterator.hasNext()) {
                  break;
               }

               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.releaseData(roleID);
               }
            }
         }
      }

   }

   /**
    * Calls releaseIndex on each sibling's cache instead of releasing the dictionary's data.
    */
   @Override
   public void releaseLinkedDictIndex(IDictionary dictionary) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(dictIterator.hasNext()) {
               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.getCache().releaseIndex();
               }
            }
         }
      }

   }

   /**
    * Same walk as releaseLinkedDictIndex, passing the role to releaseIndex.
    */
   @Override
   public void releaseLinkedDictIndex(IDictionary dictionary, int roleID) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(dictIterator.hasNext()) {
               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.getCache().releaseIndex(roleID);
               }
            }
         }
      }

   }

   /**
    * Pushes a row change into each sibling's cache and marks the sibling for refresh; a failure on
    * one sibling is logged and the walk goes on to the next.
    */
   @Override
   public void updateLinkedDictData(IDictionary dictionary, int rowPos, int field, int startsWith) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(true) {
               if (!dictIterator.hasNext()) {
                  break;
               }

               IDictionary dic = (IDictionary)dictIterator.next();
               // Skips the passed dictionary, whose own cache already holds the change.
               if (dictionary == dic) {
                  if (dictionary.getCache() == dic.getCache()) {
                     continue;
                  }
               }

               try {
                  dic.getCache().updateDictData(rowPos, field, startsWith);
                  dic.needRefresh();
               } catch (Throwable e) {
                  DebugUtil.debugLogger(e);
               }
            }
         }
      }

   }

   /**
    * Rebuilds each sibling's main SQL from the given where clause, passing false as the second
    * argument.
    */
   @Override
   public void createLinkedDictMainSQL(IDictionary dictionary, String whereClause) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(dictIterator.hasNext()) {
               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.createMainSQL(whereClause, false);
               }
            }
         }
      }

   }

   /**
    * Adds the column to every sibling, so linked dictionaries keep matching column sets.
    */
   @Override
   public void addColumn(IDictionary dictionary, String columnKey) {
      String keyName = createLinkedKey(dictionary);
      DictionaryCache dictCache = (DictionaryCache)this.linkedDictMap.get(keyName);
      if (dictCache != null) {
         synchronized(dictCache) {
            Iterator dictIterator = dictCache.items.iterator();

            while(dictIterator.hasNext()) {
               IDictionary dic = (IDictionary)dictIterator.next();
               if (dictionary != dic || dictionary.getCache() != dic.getCache()) {
                  dic.addColumn(columnKey);
               }
            }
         }
      }

   }

   /**
    * Static; it clears only the DictCache caches and leaves the instance maps, unlike clearAll.
    */
   public static void clearAllCache() {
      DictCache.clearAllCaches();
   }

   /**
    * Removes cached dictionaries whose key contains ":itemKey:", ignoring case, for the given role
    * or for any role when roleID is -1. Each removed dictionary also drops its whole linked group
    * and has its data released.
    */
   public void clearDictionary(String itemKey, int roleID) {
      Iterator mapIterator = this.operatorDictMaps.values().iterator();

      while(true) {
         while(mapIterator.hasNext()) {
            Map operatorDictMap = (Map)mapIterator.next();
            // Keys are collected first and removed afterwards, because removing from a HashMap
            // while iterating its key set throws ConcurrentModificationException.
            ArrayList removeKeys = new ArrayList();
            Iterator keyIterator = operatorDictMap.keySet().iterator();

            String key;
            while(keyIterator.hasNext()) {
               key = (String)keyIterator.next();
               String id;
               // The match must start after index 0, which holds because keys begin with the data
               // source. Item "goods" matches "erp:-1:goods::3:false"; relation keys match too,
               // since their item also sits between colons.
               if ((id = key).toLowerCase().indexOf((":" + itemKey + ":").toLowerCase()) > 0) {
                  removeKeys.add(id);
               }
            }

            keyIterator = removeKeys.iterator();

            while(keyIterator.hasNext()) {
               key = (String)keyIterator.next();
               IDictionary dic = (IDictionary)operatorDictMap.get(key);
               if (dic.getEnv().getRoleID() == roleID || roleID == -1) {
                  operatorDictMap.remove(key);
                  String lkey = createLinkedKey(dic);
                  synchronized(this) {
                     // The whole linked group is dropped, including siblings that stay in the
                     // operator maps.
                     this.linkedDictMap.remove(lkey);
                  }
                  dic.releaseData();
               }
            }
         }

         return;
      }
   }

   public void clearDictionary(String itemKey) {
      this.clearDictionary(itemKey, -1);
   }

   /**
    * Iterates a clone of each operator map, so entries can be removed from the real map during the
    * loop.
    */
   public void clearDictionary(int roleID) {
      Iterator mapIterator = this.operatorDictMaps.values().iterator();

      while(mapIterator.hasNext()) {
         Map operatorDictMap = (Map)mapIterator.next();
         Map hashMap = (Map)((HashMap)operatorDictMap).clone();
         Iterator keyIterator = hashMap.keySet().iterator();

         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            IDictionary dic = (IDictionary)hashMap.get(key);
            if (dic.getEnv().getRoleID() == roleID) {
               operatorDictMap.remove(key);
               String lkey = createLinkedKey(dic);
               synchronized(this) {
                  this.linkedDictMap.remove(lkey);
               }
               dic.releaseData();
            }
         }
      }

   }

   /**
    * Clears and removes this operator's map; the operator's next lookup gets a fresh empty map
    * from getOperatorDictMap.
    */
   public void clearCurOptDictionaty(Env env) {
      int optID = env.getOperatorID();
      if (this.operatorDictMaps.containsKey(optID)) {
         Map dictMap = (Map)this.operatorDictMaps.get(optID);
         dictMap.clear();
      }

      this.operatorDictMaps.remove(optID);
   }
}
