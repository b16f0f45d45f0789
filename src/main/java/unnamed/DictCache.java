/*
 * Caches the items of one dictionary in memory and keeps them in step with a nested-set tree,
 * where each item has a left value and a right value. Items are indexed by ID, by left value and,
 * for chained dictionaries with sort fields, by sort order. appendData loads rows into these
 * indexes. updateDictData and deleteSubs shift or evict ranges after the tree changes, and
 * locateNext and locateNextForSortDic walk the indexes to find siblings or children. A static
 * manager holds the index maps, shared items, tables, SQL strings and field sets, keyed by dsn,
 * itemKey and the where clause. Local changes lock on this instance; tree updates lock on the
 * manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicCacheManager;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.ICache;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.ItemValidProps;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;

public class DictCache implements ICache {
    /**
     * Counter reported by getItemRoomUsed and getCacheCount. regist and locateNext raise it,
     * deleteSubs and releaseIndex(int) lower it, and releaseIndex() resets it to zero, so it need
     * not equal idIndex.size().
     */
    private int               itemCount   = 0;
    /**
     * Maps an item ID to its Item. updateDictData removes entries through the values() iterator,
     * so removal goes through this map's own view.
     */
    private Map               idIndex;
    /**
     * Sorted by left value, so tailMap walks items in tree preorder; locateNext, deleteSubs and
     * locateByValue rely on this order.
     */
    private TreeMap           tleftIndex;
    /**
     * Holds ItemSnapshot entries in the dictionary's sort order. It stays null until
     * updateSortIndex builds it, and every user checks for null first.
     */
    private TreeSet           sortIndex;
    /**
     * IDs of items whose children are marked as loaded. updateDictData drops the parents of
     * evicted items so that their children are read again.
     */
    private HashSet           loadedIds   = new HashSet();
    /**
     * When false, updateData and deleteSubs return at once and locateNext skips its counter
     * updates.
     */
    private boolean           cacheEnabled = true;
    /**
     * Read from the table metadata and passed to the manager whenever it creates index maps or
     * items.
     */
    private boolean           hasParentId;
    private String            dsn;
    private String            itemKey;
    private IDicCacheFields   dicCachedFields;
    private IDictionary       dictionary;
    /**
     * Shared by every instance. It is volatile so that the double-checked creation in
     * getCacheManager publishes a fully built manager.
     */
    private static volatile IDicCacheManager    cacheManager = null;
    /**
     * Set only after the field set has been loaded under the SQL cache lock, which lets later
     * calls skip the lock.
     */
    private volatile boolean  dicCachedFieldsReady = false;

    /**
     * Double-checked lazy creation: the second null test inside the class lock stops two threads
     * that both saw null from building two managers.
     */
    public final static IDicCacheManager getCacheManager () {
        if (cacheManager == null)
           synchronized (IDicCacheManager.class) {
             if (cacheManager == null)
                cacheManager = Factories.createDicManager(new DicCacheManager());
           }
        return cacheManager;
    }

    /**
     * Without a dictionary, the maps are requested with a null dsn, a null itemKey and hasParentId
     * false.
     */
    private DictCache () {
      synchronized (this) {
        idIndex = createIdxMap();
        tleftIndex = createIdxTleftMap();
      }
    }

    /**
     * dsn, itemKey and hasParentId must be set before createIdxMap and createIdxTleftMap, because
     * the manager uses them to build the maps. A null dsn is only logged, and construction goes
     * on.
     */
    public DictCache (IDictionary dictionary) {
      synchronized (this) {
        this.hasParentId = dictionary.getMetaTable().getDicHasParentID();
        this.dictionary = dictionary;
        this.dsn = dictionary.getDSN();
        this.itemKey = dictionary.getItemKey();
        idIndex = createIdxMap();
        tleftIndex = createIdxTleftMap();
        if (dsn==null)
           DebugUtil.error("这个地方的dsn不应该为null",new RuntimeException("dsn is null"));
      }
    }

    public synchronized TreeSet createIdxSortSet(Comparator sortcompartor) {
        return getCacheManager().createIdxSortSet(sortcompartor);
    }

    /**
     * The result depends on dsn, itemKey and hasParentId, so it is only meaningful after the
     * constructor has set them.
     */
    public synchronized TreeMap createIdxTleftMap() {
        return getCacheManager().createIdxTleftMap(dsn,itemKey,hasParentId);
    }

    public synchronized Map createIdxMap() {
        return getCacheManager().createIdxMap(dsn,itemKey,hasParentId);
    }

    public Map getIDIndexTable () {
        return idIndex;
    }

    public TreeMap getTLeftIndexTable () {
        return tleftIndex;
    }

    /**
     * When no sort index has been built, this returns the manager's set for a null comparator
     * without storing it, so items added to it do not reach sortIndex.
     */
    public TreeSet getSortIndexTable() {
       if (sortIndex == null)
           return createIdxSortSet(null);
       else return sortIndex;
    }

    public Collection getItems () {
        return idIndex.values();
    }

    /**
     * Looks up the boxed ID in loadedIds, which setItemLoaded and updateDictData maintain.
     */
    public boolean isItemLoaded (Item item) {
        return loadedIds.contains(item.getID());
    }

    public void setItemLoaded (Item item, boolean loaded) {
        if (loaded)
            loadedIds.add(item.getID());
        else loadedIds.remove(item.getID());
    }

    /**
     * Reads from the manager by dsn, itemKey, where clause and ID, not from idIndex, so it can
     * return an item this instance has not registered.
     */
    public Item getCacheItem (int id) {
        return (Item)getCacheManager().getItem(dsn,itemKey,dictionary.getWhereclause(),id);
    }

    public void setCacheTable (int line,DicCacheTable table) {
        getCacheManager().addTable(itemKey,dictionary.getWhereclause(),line,table);
    }

    public DicCacheTable getCacheTable (int line) {
        return (DicCacheTable)getCacheManager().getTable(itemKey,dictionary.getWhereclause(),line);
    }

    public boolean containsCacheTable () {
        return getCacheManager().containsTable(itemKey,dictionary.getWhereclause());
    }

    /**
     * SQL entries are keyed by itemKey, corp ID and where clause, so dictionaries that differ only
     * in corp get separate slots.
     */
    public void initMainSQL (int tableSize) {
        getCacheManager().initMainSQL(itemKey,
                                      dictionary.getCorpID(),
                                      dictionary.getWhereclause(),
                                      tableSize);
    }

    public void setMainSQL (int queryID,String mainSQL) {
        getCacheManager().setMainSQL(itemKey,queryID,
                                     dictionary.getCorpID(),
                                     dictionary.getWhereclause(),
                                     mainSQL);
    }

    public String[] getMainSQL () {
        return getCacheManager().getMainSQL(itemKey,dictionary.getCorpID(), dictionary.getWhereclause());
    }

    /**
     * getDicCachedFields synchronizes on this lock object's monitor, so instances with the same
     * key, corp and where clause serialize their field loading.
     */
    public ReadWriteLock getSQLCacheLock() {
        return getCacheManager().getSQLCacheLock(itemKey,dictionary.getCorpID(), dictionary.getWhereclause());
    }

    /**
     * The shift is applied to this cache first and then to the dictionary's linked data, with the
     * same range and delta.
     */
    public void updateData (int tLeftMin, int tLeftMax, int delta) {
        if (!cacheEnabled) return;
        updateDictData(tLeftMin, tLeftMax, delta);
        this.dictionary.updateLinkedData(tLeftMin, tLeftMax, delta);
    }

    /**
     * Adjusts the cached nested-set values after the subtree spanning tLeftMin..tLeftMax changed
     * size by delta. For example, with range 10..15 and delta 4, an item at 20..25 moves to
     * 24..29, an item at 12..13 is evicted, an ancestor at 5..30 becomes 5..34, and an item at
     * 2..4 is left unchanged. The result is always null.
     */
    public ArrayList updateDictData (int tLeftMin, int tLeftMax, int delta) {
      // Locks the shared manager so this pass cannot interleave with deleteSubs or with releases
      // that also lock the manager.
      synchronized (getCacheManager()) {
        DebugUtil.debug("updateDictData.1");
        //逐个筛選受影響數據，進行處理
        if (this.idIndex == null )
            this.idIndex = createIdxMap();
        if (this.tleftIndex == null )
            this.tleftIndex = createIdxTleftMap();
        Item it;

        // Collects parent IDs of evicted items so that, after the scan, any of them still cached
        // is marked as not loaded.
        HashSet parents = new HashSet();

        Collection items = this.idIndex.values();
        if (items != null && this.loadedIds != null) {
           for (Iterator iter = items.iterator (); iter.hasNext ();) {
              if ((it = (Item)iter.next ()) != null) {
                DebugUtil.debug("updateDictData.2");
                //位于区间之后的节点,左右值整体偏移
                if (it.tLeft > tLeftMax) {
                   // idIndex iteration is unordered, so an item shifted earlier may already occupy
                   // this key. The old key is removed only if it still points to this item, and
                   // then the item is re-put at its new key.
                   Item e1 = (Item)this.tleftIndex.get(it.tLeft);
                   if (e1 != null && it.itemId == e1.itemId)
                       this.tleftIndex.remove(Integer.valueOf(it.tLeft));
                   it.tLeft = it.tLeft + delta;
                   it.tRight = it.tRight + delta;
                   this.tleftIndex.put(it.tLeft,it);
                }
                //与区间重叠的节点,移出索引,其父节点的children缓存需要清理
                else if ((it.tLeft>=tLeftMin && it.tLeft<=tLeftMax) ||
                         (it.tRight>=tLeftMin && it.tRight<=tLeftMax)) {
                   if (it.parentId > 0) {
                       parents.add(it.parentId);
                       this.loadedIds.remove(it.parentId);
                   }
                   this.tleftIndex.remove(Integer.valueOf(it.tLeft));
                   // Removing through the values() iterator removes the entry from idIndex itself.
                   iter.remove();
                }
                //包含该区间的节点,只调整右值
                else if (it.tLeft < tLeftMin && it.tRight > tLeftMax)
                   it.tRight = it.tRight + delta;
                else
                   assert (it.tLeft<tLeftMin && it.tRight<tLeftMin);
                DebugUtil.debug("updateDictData.3");
              }
           }
        }
        // For each collected parent still in idIndex, setItemLoaded(false) removes its ID from
        // loadedIds.
        if (this.idIndex != null)
           for (Iterator iter = parents.iterator (); iter.hasNext ();) {
              Integer itemID = (Integer)iter.next ();
              if (itemID == null)
                  continue;
              if (this.idIndex.containsKey(itemID))
                  this.setItemLoaded((Item)this.idIndex.get(itemID),false);
           }
      }
      return null;
    }

    //按第一个数据集逐行建立或更新字典项缓存,其余数据集为扩展子表数据
    public void appendData (BKRowSet[] rsArray,ChainDictionaryBase ndigGetter) {
      try {
          if (rsArray == null || rsArray.length == 0) return;
          for (int i = 0; i < rsArray.length; i++)
              rsArray[i].bkFirst();
    	  final BKRowSet primaryRowSet = rsArray[0];
          final String where = dictionary.getWhereclause();
          // size is the number of tables registered for this key and where clause; loadSubRowSets
          // uses it to size linkedIndexes as size-1 slots.
          final LockedArrayList all = (LockedArrayList)getCacheManager().getTables(this.itemKey,dictionary.getWhereclause());
          final int size = all.size();
          for (;!primaryRowSet.bkIsAfterLast();primaryRowSet.bkNext()) {
                int id = primaryRowSet.bkGetInt(1);
                // The manager may hand back an item that was loaded before, which is why isCached
                // is checked below before the fields are overwritten.
                final Item item = (Item)getCacheManager().createItem(dsn,itemKey,where,id,hasParentId,all);
                // Holds the item's monitor while its fields are rewritten, so two loads of the
                // same shared item cannot mix their values.
                synchronized (item) {
                    final Item entry = item;
                     int entry_tLeft   = ndigGetter.readLevel(primaryRowSet);
                     int entry_tRight  = ndigGetter.readNodeType(primaryRowSet);
                     int entry_ID      = primaryRowSet.bkGetInt(1);
                     int entry_Level   = primaryRowSet.bkGetInt(4);
                     int entry_parentID= primaryRowSet.bkGetInt(5);
                     int entry_SortIndex = primaryRowSet.bkGetInt(6);
                     // A status code that EDictRecStatus.getE cannot map gives null, which stops
                     // the load with the dictionary key and the ID in the message.
                     EDictRecStatus entry_Status = EDictRecStatus.getE(primaryRowSet.bkGetInt("Status"));
                     if (entry_Status == null)
                         throw new RuntimeException(ndigGetter.linkedTable.Key +"ID为["+entry_ID+"]的状态异常,为null");
                     //附加字段写入失败,需要释放整个索引
                     boolean cacheChanged = false;
                     //已缓存的item的树信息或状态发生了变化
                     boolean lastTableModifiedChanged = false;
                     // The old tree and status values are compared only for items already marked
                     // cached; a fresh item never sets lastTableModifiedChanged.
                     if (item.isCached()) {
                         if (entry.itemId != entry_ID ||
                              entry.tLeft != entry_tLeft ||
                              entry.tRight != entry_tRight ||
                              entry.level != entry_Level  ||
                              entry.parentId != entry_parentID ||
                              entry.sortIndex != entry_SortIndex ||
                              entry.status != entry_Status) {
                              lastTableModifiedChanged = true;
                         }
                     }
                     entry.itemId = entry_ID;
                     entry.tLeft = entry_tLeft;
                     entry.tRight = entry_tRight;
                     entry.level = entry_Level;
                     entry.parentId = primaryRowSet.bkGetInt(5);
                     entry.sortIndex = primaryRowSet.bkGetInt(6);
                     entry.status = entry_Status;

                     //获取其他附加字段信息
                     ResultSetMetaData rmd = primaryRowSet.getMetaData();
                     // Columns 1 to 7 hold the tree and status data read above; each later column
                     // is stored under its column name.
                     for (int i = 8; i <= primaryRowSet.getMetaData().getColumnCount(); i++) {
                          Object value = primaryRowSet.bkGetObject(i);
                          int putResult = entry.putValue(rmd.getColumnName(i),value);
                          if (putResult == -1)
                              cacheChanged = true;
                     }
                     if (cacheChanged) {
                         releaseIndex();
                         this.dictionary.releaseLinkedIndex();
                     } else {
                         // Release is chosen in order: a failed field write clears everything, a
                         // changed tree or status releases the linked index for this ID only, and
                         // otherwise the ID is released only when the entry in idIndex differs by
                         // same().
                         if (lastTableModifiedChanged) {
                             this.dictionary.releaseLinkedIndex(id);
                         } else if (this.idIndex.containsKey(id)) {
                              Item old = (Item)this.idIndex.get(id);
                              if (old != null && !old.same(entry))
                                  this.dictionary.releaseLinkedIndex(id);
                         }
                     }
                     // Sub rowsets are read only when more than the primary rowset was passed.
                     if (rsArray.length>1) loadSubRowSets(rsArray,item,size);

                     updateSortIndex(rsArray,ndigGetter,item);
                     this.regist(item);
                     // Marking the item cached after regist means the next load of this ID
                     // compares against these values.
                     item.setCached(true);//标志为已经从数据库加载
                }
          }
      } catch (Throwable e) {
          throw BKException.dealEx(e);
      }
    }

    /**
     * Applies only to chained dictionaries with sort fields. The set is ordered by the sort-field
     * comparator, so the old snapshot for this ID is found by a linear scan rather than a lookup,
     * because its sort values may have changed. A new snapshot is then added.
     */
    private void updateSortIndex(BKRowSet[] rsArray, ChainDictionaryBase ndigGetter,
                                 Item item) {
        if(ndigGetter.isDicChainItem()&&ndigGetter.hasSortFieldsFlag()){
            int primaryID = item.itemId;
            if (this.sortIndex == null)
                this.sortIndex = new SortedItemSet(new OperatorSortComparator
                        (ndigGetter.linkedTable.getDicSortFields(),ndigGetter.linkedTable.getDicSortOrderByAsc()));
            Iterator it = sortIndex.iterator();
            while (it.hasNext()) {
               ItemSnapshot snap = (ItemSnapshot)it.next();
               if (snap.itemId == primaryID) it.remove();
            }

            ItemSnapshot sn = new ItemSnapshot(item,
                                 ndigGetter.linkedTable.getDicSortFields(),
                                 rsArray);
            sortIndex.add(sn);
        }
    }

    /**
     * Each sub rowset is rewound and read while column 1 is at most the primary ID, so its rows
     * must be ascending by that column. For ID 7 with rows keyed 3, 7, 7 and 9, the 3 is skipped,
     * both 7 rows are buffered, and the scan stops at 9. Sub rowset y1 fills slot y1-1.
     */
    private static void loadSubRowSets (BKRowSet[] rsArray,Item item,int size) {
     try {
       final int primaryID = item.itemId;
       for (int y1=1;y1<rsArray.length;y1++) {
           // An empty sub rowset clears that slot, if the array exists, so stale child data is not
           // kept.
           if (rsArray[y1].bkSize() == 0) { //没有数据
               if (item.linkedIndexes != null)
                   item.linkedIndexes[y1-1] = null;
               continue;
           }
           rsArray[y1].bkFirst();
           //initialize
           if (item.linkedIndexes == null && size > 1)
               item.linkedIndexes = new ItemStore[size-1];
           ItemStore store = new ItemStore();
           int size1 = rsArray[y1].getMetaData().getColumnCount();
           //循环遍历扩展字典子表内容
           while (!rsArray[y1].bkIsAfterLast () && rsArray[y1].bkGetInt(1) <= primaryID) {
               if (rsArray[y1].bkGetInt(1) == primaryID) {
                   //filling
                   ObjectBuffer buf = new ObjectBuffer(primaryID,rsArray[y1].bkGetInt(2),size1-2);
                   for (int x2=3; x2<=size1; x2++) {
                        assert !(rsArray[y1].bkGetObject(x2) instanceof BigDecimal);
                        Object value = rsArray[y1].bkGetObject(x2);
                        buf.elements[x2-3] = value;
                   }
                   store.addItem(buf);
               }
               rsArray[y1].bkNext();
           }
           item.linkedIndexes[y1-1] = store;
       }
     } catch (Throwable e) {
       throw BKException.dealEx(e);
     }
    }

    /**
     * A null item or ID 0 clears this index and the manager's items but keeps the manager tables.
     * Otherwise, each cached item whose left value is at least the deleted item's left value and
     * below its right value is evicted. For 10..17, keys 10, 11, 13 and 15 go, and the scan stops
     * at 17.
     */
    public void deleteSubs (Item disdeleted) {
       if (!cacheEnabled) return;
       if (disdeleted == null || disdeleted.itemId == 0) {
           releaseAll(true);
           return;
       }
       //线程锁定
       synchronized (getCacheManager()) {
         int tLeftMin = disdeleted.tLeft;
         int tLeftMax = disdeleted.tRight;
         Item parent;
         // The parent's child list is marked as not loaded through the dictionary's tree policy,
         // so it is rebuilt on next access.
         if (disdeleted.parentId > 0 && (parent = (Item)this.idIndex.get(disdeleted.getParentID())) != null)
             parent.setLoaded(dictionary.getTreePolicy (),false);
         for (Iterator iter1 = this.tleftIndex.tailMap(Integer.valueOf(tLeftMin)).keySet().iterator ();iter1.hasNext();) {
            Integer key = (Integer)iter1.next ();
            if (key.intValue() >= tLeftMax) break;
            Item value = (Item)this.tleftIndex.get(key);
            // Removing through the tailMap key iterator removes the entry from tleftIndex itself.
            iter1.remove();
            int vid = value.itemId;
            this.idIndex.remove(Integer.valueOf(vid));
            if (this.sortIndex != null)
               this.sortIndex.remove(vid);
            this.itemCount--;
         }
       }
    }

    /**
     * If another item already holds this left value, that item's subtree is evicted first.
     * deleteSubs then locks the manager while this monitor is held. The counter rises on every
     * call, including when an ID is registered again.
     */
    public void regist (Item item) {
       synchronized (this) {
         if (this.tleftIndex.containsKey(Integer.valueOf(item.tLeft)) &&
             ((Item)this.tleftIndex.get(Integer.valueOf(item.tLeft))).itemId != item.itemId)
            deleteSubs((Item)this.tleftIndex.get(Integer.valueOf(item.tLeft)));
         this.idIndex.put(item.itemId,item);
         this.tleftIndex.put(item.tLeft,item);
         if (this.sortIndex!=null && item.tree != null)
             this.sortIndex.add(item.tree);
         this.itemCount++;
       }
    }

    /**
     * Local indexes are cleared under this instance's lock, then the manager's items for dsn,
     * itemKey and where clause are cleared under the manager's lock; the two locks are not held
     * together.
     */
    public void releaseIndex () {
      synchronized (this) {
        this.idIndex.clear();
        this.tleftIndex.clear();
        this.loadedIds.clear();
        if (this.sortIndex!=null){
          this.sortIndex.clear();
        }
        this.itemCount=0;
      }
      synchronized (getCacheManager()) {
         getCacheManager().clearItems(dsn,itemKey,dictionary.getWhereclause());
      }

    }

    /**
     * The left-value entry can only be found while the item is still in idIndex, so it is removed
     * before the ID entry.
     */
    public void releaseIndex (int index) {
      synchronized (this) {
        Item entry1 = null;
        if ((entry1 = (Item)this.idIndex.get(index))!=null)
             this.tleftIndex.remove(Integer.valueOf(entry1.tLeft));
        this.idIndex.remove(index);
        this.loadedIds.remove(index);
        if (this.sortIndex != null)
           this.sortIndex.remove(index);
        this.itemCount--;
      }
      synchronized (getCacheManager()) {
        getCacheManager().removeItem(dsn,itemKey,dictionary.getWhereclause(),index);
      }
    }

    /**
     * With subTablesOnly false, the manager's tables for this key and where clause are also
     * cleared before the index release.
     */
    public void releaseAll (boolean subTablesOnly) {
        if (!subTablesOnly) {
            synchronized (getCacheManager()) {
               getCacheManager().clearTable(itemKey,dictionary.getWhereclause());
            }
        }
        releaseIndex();
    }

    public void releaseData (int itemID) {
        releaseIndex(itemID);
    }

    /**
     * IDs of zero or below, IDs not cached and items that fail checkItem all give null, so callers
     * cannot tell these cases apart.
     */
    public Item getItem (int id, IFilterData filter, EnumItemMatchMask status, ChainDictionaryBase ndigGetter) {
        if (id <= 0)
           return null;
        //缓存中无此对象
        if (!this.idIndex.containsKey(Integer.valueOf(id))) return null;
        Item item = (Item)this.idIndex.get(Integer.valueOf(id));
        return checkItem(item,filter,status,ndigGetter)?item:null;
    }

    public boolean containsItem (int id) {
        return this.idIndex.containsKey(Integer.valueOf(id));
    }

    //按tLeft顺序定位下一个同父同级的item,down为真时定位当前项的子节点
    public Item locateNext (Item currItem, IFilterData filter, EnumItemMatchMask status, boolean down, ChainDictionaryBase ndigGetter) {
        if(ndigGetter.hasSortFields&&ndigGetter.isDicChainItem()){
            Item rst =locateNextForSortDic(currItem,filter,status,down,ndigGetter);
            return rst;
        }
        Item rstItem = null;
        if (tleftIndex.size() == 0) return null;

        int relaID = (currItem==null?0:currItem.parentId);
        int tLeftBegin = (currItem==null?0:currItem.tLeft);

        int relaLevel = (currItem==null?0:currItem.level);
        if (down) {
           relaLevel++;
           relaID = (currItem==null?0:currItem.itemId);
        }
        // A null current item with down set looks for a level-1 root. If the first item fails
        // checkItem, the scan starts from its left value instead.
        if (tLeftBegin == 0 && relaID == 0 && relaLevel == 1) {
            rstItem = (Item)tleftIndex.get(tleftIndex.firstKey());
            boolean valid = checkItem (rstItem,filter,status,ndigGetter);
            if (valid) {
               if (cacheEnabled) {
                   rstItem.tableIndex++;
                   itemCount++;
               }
               return rstItem; //treeTopItem
            }
            tLeftBegin = rstItem.tLeft;
        }
        // The current item's left value must still be indexed; after an eviction there is no
        // starting point, and the result is null.
        if (!tleftIndex.containsKey(Integer.valueOf(tLeftBegin))) {
            return null;
        }
        Map tailIndex = tleftIndex.tailMap(Integer.valueOf(tLeftBegin));
        Item targetItem = null;
        Iterator ii = tailIndex.values().iterator();
        for (;ii.hasNext();) {
            targetItem = (Item)ii.next();
            if (targetItem.isSameParent(relaID) && targetItem.level == relaLevel) {
                System.out.println("======item.ParentID="+targetItem.parentId+",======item.Level="+targetItem.level);
                if (checkItem(targetItem,filter,status,ndigGetter)) {
                    if (cacheEnabled) {//cacheEnabled 字典是否允许缓存
                        targetItem.tableIndex ++;
                        itemCount++;
                    }
                    if (currItem == null) {
                        rstItem = targetItem;
                        break;
                    } else if (targetItem.itemId != currItem.itemId) {
                        rstItem = targetItem;
                        break;
                    }
                }
            } else if (targetItem != currItem && targetItem.level < relaLevel) {
                break;
            }
        }
        return rstItem;
    }

    /**
     * Walks sortIndex in sort order and considers only entries after the current item. The first
     * valid sibling, meaning same parent and level, is returned. When not going down, the first
     * valid non-sibling is kept as a fallback, used only if no valid sibling follows. With no
     * current item, the first snapshot is tried first.
     */
    public Item locateNextForSortDic(Item currItem, IFilterData filter, EnumItemMatchMask status, Boolean down, ChainDictionaryBase ndigGetter) {
        if (sortIndex == null||sortIndex.size()==0) return null;
        Item result = null;
        int itemID = (currItem==null?0:currItem.itemId);
        int relaID = (currItem==null?0:currItem.parentId);
        int relaLevel = (currItem == null ? 0 : currItem.level);
        if (down) {
            relaLevel++;
            relaID = (currItem==null?0:currItem.itemId);
        }
        boolean valid = false;
        Item targetItem = null;
        if (itemID == 0 && relaID == 0) {
            ItemSnapshot ddd = ((ItemSnapshot)sortIndex.first());
            result = (Item)this.idIndex.get(ddd.itemId);
            valid = checkItem(result,filter,status,ndigGetter);
            if (valid)
                return result;
        }
        Item findItem = (result == null ? currItem : result);
        boolean founding = false;
        boolean isSiblingBrother=false;
        // rmds is built but never read in this method.
        ItemSnapshot rmds = new ItemSnapshot(findItem,null,null);
        for (Iterator<ItemSnapshot> iter4treeOrder=sortIndex.iterator();iter4treeOrder.hasNext();) {
            ItemSnapshot ITS=iter4treeOrder.next();
            if (ITS.itemId == findItem.itemId) { //找到当前项,其后的项才参与定位
                founding = true;
                continue;
            }
            if (founding) {
                if (ITS.getItem2().parentId != relaID || ITS.getItem2().level != relaLevel) {
                    //非兄弟节点
                    if (!down && !isSiblingBrother) { //记录第一个有效项
                        valid = checkItem(ITS.getItem2(),filter,status,ndigGetter);
                        if (valid) {
                            targetItem = ITS.getItem2();
                            isSiblingBrother = true;
                        }
                    }
                } else {
                    //兄弟节点
                    valid = checkItem(ITS.getItem2(),filter,status,ndigGetter);
                    if (valid) { //兄弟节点中第一个有效项
                        targetItem = ITS.getItem2();
                        break;
                    }
                }
            }
        }
        return targetItem;
    }

    /**
     * The item key must match case-insensitively. A failed ID filter is retried as a tree check
     * only for nodes with type code 1. Leaves need a mask containing 16 plus a status match, and
     * nodes fail only when a mask is given without 32. So a null mask rejects every leaf but
     * accepts every node.
     */
    public boolean checkItem (Item item,IFilterData filter,
          EnumItemMatchMask status,ChainDictionaryBase ndigGetter) {
       if (item == null) return false;
       if (!item.itemKey.equalsIgnoreCase(this.itemKey)) return false;
       boolean valid = true;
       if (filter != null) {
          valid = filter.checkByID(item.itemId);
          //如果item.getID()不满足检查条件,但是item是一个节点,那么检查树型是否满足条件.
          if (!valid && item.getNodeTypeCode()==1) {//直接获取NODETYPE,0代表叶子节点，1代表父节点
              valid = filter.checkByTree(item,ndigGetter);
          }
       }
       if (!valid) return false;
       if (item.getNodeTypeCode()==0) { //check status; 叶子节点
           if (status == null || !status.contains(16))
               return false;
           if (!statusCheck(item.status,status)) {
               return false;
           }
       } else if (status != null && !status.contains(32)) //树级别校验
           return false;
       return true;
    }

    /**
     * Returns the ID of the first item in tLeft order whose value in that column equals caption,
     * ignoring case, and that passes checkItem. It returns -1 when none matches and -2 when
     * fieldKey is not a column of cache table 0.
     */
    public int locateByValue (IFilterData filter,
                              EnumItemMatchMask status,
                              String caption,
                              String fieldKey,
                              ChainDictionaryBase ndigGetter) {
        caption = caption.toUpperCase();
            DicCacheTable table = this.getCacheTable(0);
            LinkedHashMapKeyIgnoreCase fields = table.getCols();
            if (fields.containsKey(fieldKey)) {
                final int captionIndex = ((Integer)fields.get(fieldKey)).intValue();
                for (Iterator iter = this.tleftIndex.values().iterator();iter.hasNext();) {
                    Item item = (Item)iter.next ();
                    if (caption.equalsIgnoreCase((String)item.getValueAt(captionIndex)) && checkItem (item,filter,status,ndigGetter)) {
                        return item.itemId;
                    }
                }
                return -1;
            } else return -2;
    }

    /**
     * Passes when the mask shares any bit with the mask parsed from the status; a null mask always
     * passes.
     */
    public boolean statusCheck (EDictRecStatus status,EnumItemMatchMask mask) {
         if (mask==null) return true;
         int m = mask.get() & EnumItemMatchMask.parse(status).get();
         if (m !=0 ) {
            return true;
         } else return false;
    }

    /**
     * An empty cache returns the argument array itself; otherwise a new array lists, in input
     * order, the IDs missing from idIndex.
     */
    public Integer[] getNotExistIDs (Integer[] all) {
        if (this.idIndex.size ()==0) return all;
        ArrayList indexs = new ArrayList();
        for (int x=0;x<all.length;x++) {
            if (!this.idIndex.containsKey(all[x]))
                indexs.add(all[x]);
        }
        return (Integer[])indexs.toArray(new Integer[0]);
    }

    //查询item下符合条件的子节点
    public Integer[] getChildren (Item item,IFilterData filter,
                                  EnumItemMatchMask statusFilter,ChainDictionaryBase ndigGetter) {
        return ndigGetter.matchFilter (item,filter,statusFilter);
    }

    /**
     * Joins IDs with semicolons in idIndex iteration order and strips the leading separator, for
     * example "3;7;12"; an empty cache gives an empty string.
     */
    public String getAllCacheID () {
        String all = "";
        for (Iterator iter1 = this.idIndex.keySet ().iterator ();iter1.hasNext ();)
            all += ";"+iter1.next ().toString ();
        if (all.length () > 0)
           return all.substring (1);
        else return all;
    }

    /**
     * Same format, but ordered by left value through tleftIndex.
     */
    public String getAllCacheIDSortByTLeft () {
        String all = "";
        for (Iterator iter = this.tleftIndex.keySet ().iterator ();iter.hasNext ();)
             all += ";"+((Item)this.tleftIndex.get(iter.next())).itemId;
        if (all.length () > 0)
            return all.substring (1);
        else return all;
    }

    public int getItemRoomUsed() {
        return this.itemCount;
    }

    public void setFieldInSQL (String field) {
        IDicCacheFields fields = this.getDicCachedFields();
        fields.setFieldInSQL(field);
    }

    public boolean containsFieldSQL (String field) {
        IDicCacheFields fields = this.getDicCachedFields();
        return fields.containsFieldSQL(field);
    }

    public boolean containsField (String field) {
        IDicCacheFields fields = this.getDicCachedFields();
        return fields.containsField(field);
    }

    public int tableSize () {
        IDicCacheFields fields = this.getDicCachedFields();
        return fields.tableSize();
    }

    public IDicField getPropField (String field) {
        IDicCacheFields fields = this.getDicCachedFields();
        return fields.getPropFiled(field);
    }

    /**
     * The SQL cache lock is shared by instances with the same key, corp and where clause. Inside
     * it, the null test prevents a second load, and the volatile flag is set only after loading
     * finishes.
     */
    public IDicCacheFields getDicCachedFields() {
         if (!this.dicCachedFieldsReady) {
            synchronized (this.getSQLCacheLock ()) {
               if (this.dicCachedFields==null) {
                  pGetLoadingColumns(null);
                  this.dicCachedFieldsReady = true;
               }
            }
         }
         return this.dicCachedFields;
    }

    /**
     * Works in three stages, each wrapped with its own error key: it fetches the field set from
     * the manager and lets the tree policy collect its fields, then adds the comma-separated keys,
     * then adds the valid property keys and, for cache-all dictionaries, the table fields.
     * getPropField re-enters getDicCachedFields; the field set is already assigned by then, and
     * the monitor is reentrant, so no reload happens.
     */
    public void pGetLoadingColumns(String keys) {
        try {
            if (this.dicCachedFields==null) {
                this.dicCachedFields = getCacheManager().getDicCachedFields(dictionary.getMetaTable (),
                                          dictionary.getWhereclause ());
                dictionary.getTreePolicy().collectCachedFields();
            }
        } catch (Throwable e) {
            throw new BKException("pGetLoadingColumns.1.ERROR",e);
        }
        try {
            if (keys != null) {
                String[] arr = StringUtil.split(keys,",");
                for (int i=0, size=arr.length;i<size;i++) {
                    IDicField field = this.getPropField(arr[i]);
                    dicCachedFields.add(field);
                }
            }
        } catch (Throwable e) {
        	throw new BKException("pGetLoadingColumns.2.ERROR",e);
        }
        try {
            //首次使用时从中间层读取有效属性字段
            if (ItemValidProps.instance == null) {
                synchronized (ItemValidProps.class) {
                    if (ItemValidProps.instance == null) {
                        ItemValidProps props = new ItemValidProps();
                        Env env = this.dictionary.getEnv();
                        Request request = new Request(MidClassName.BKMItemDBProcess_CForItemService,
                                MidMethodName.GetItemValidPropKeys, env);
                        request.addReturnString();
                        request.request();
                        String returnValue = (String) request.getReturnValue();
                        try {
                            props.readFromString(returnValue);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        ItemValidProps.instance = props;
                    }
                }
            }
            List validPropKeyList = ItemValidProps.instance.getValidPropKeys(this.itemKey);
            if (validPropKeyList != null) {
                String[] validPropKeys = (String[]) validPropKeyList.toArray(new String[0]);
                for (int i=0, size=validPropKeys.length; i<size; i++) {
                    IDicField field = this.getPropField(validPropKeys[i]);
                    dicCachedFields.add(field);
                }
            }
            // Every field of table property item 1 is cached except the listed audit, tree and
            // status columns, which are matched case-insensitively.
            if (this.dictionary.isCacheAll()) {
                BillMetaField[] fields = this.dictionary.getMetaTable().getTablePropItem(1).getMetaFields().values().toArray(new BillMetaField[0]);
                for (BillMetaField field: fields) {
                    String key = field.Key;
                    if (!key.equalsIgnoreCase("Notes") &&
                        !key.equalsIgnoreCase("ForeignNotes") &&
                        !key.equalsIgnoreCase("CreateById") &&
                        !key.equalsIgnoreCase("CreateTime") &&
                        !key.equalsIgnoreCase("UpdateById") &&
                        !key.equalsIgnoreCase("UpdateTime") &&
                        !key.equalsIgnoreCase("NodeType") &&
                        !key.equalsIgnoreCase("Level") &&
                        !key.equalsIgnoreCase("ParentID") &&
                        !key.equalsIgnoreCase("Status"))
                        dicCachedFields.add(new DicFieldItem(field));
                }
            }
        } catch (Throwable e) {
        	throw new BKException("pGetLoadingColumns.3.ERROR",e);
        }
    }
    
    /**
     * Version counters live in the manager under itemKey and where clause, so all instances
     * sharing those see the same version.
     */
    public int addTableVersion () {
         return getCacheManager().addTableVersion(itemKey,
                                            dictionary.getWhereclause ());
    }

    public int getTableVersion () {
        return getCacheManager().getTableVersion(itemKey,
                                           dictionary.getWhereclause ());
    }

    /**
     * Clears everything the shared manager holds for all dictionaries. Instance fields such as
     * loadedIds, sortIndex and itemCount are not touched here.
     */
    public static void clearAllCaches () {
        getCacheManager().clearAllCache();
    }

    /**
     * Returns the same counter as getItemRoomUsed.
     */
    public int getCacheCount () {
        return itemCount;
    }


    public Item createOneItem (BKRowSet[] rsArray,ChainDictionaryBase ndigGetter) {
        return null;
    }

}
