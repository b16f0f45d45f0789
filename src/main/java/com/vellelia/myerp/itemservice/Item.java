/*
 * Holds one dictionary record: its tree position (tLeft, tRight, level, parentId), status, a row
 * of main-table column values, and one ItemStore per linked table. The tables list is shared by
 * reference with whoever builds the item. Entry 0 maps main-table column names to positions in
 * values, and each later entry i maps a linked table whose data sits in linkedIndexes[i-1].
 * putValue may add a column to that shared map but grows only this item's values array. getValue
 * therefore treats an out-of-range position like a missing column and returns
 * Singleton.getInstance() rather than null.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.intf.IDicCacheItem;
import com.vellelia.myerp.common.intf.IDicCacheTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ChainDictionaryBase;
import unnamed.ItemSnapshot;
import unnamed.ItemStore;
import unnamed.Singleton;

public class Item implements IDicCacheItem, Serializable {
  private ArrayList tables;

  public Object getValue(String colKey) {
    if (colKey == null)
      return null;
    String tableKey = null;
    String tLink = colKey;
    // The indexOf check must be greater than zero, so a key that starts with a dot is treated as a
    // bare column name. For example, "T.Code" gives tableKey "T" and tLink "Code".
    if (colKey.indexOf(".") > 0) {
      tableKey = colKey.substring(0, colKey.indexOf("."));
      tLink = colKey.substring(colKey.indexOf(".") + 1);
    }
    IDicCacheTable table = (IDicCacheTable) tables.get(0);
    int index;
    if (table.getCols().containsKey(tLink)) {
      if (tableKey == null || tableKey.equalsIgnoreCase(table.getKey())) {
        if (values == null)
          return null;
        index = (Integer) table.getCols().get(tLink);
        // The position can exceed values.length when another Item sharing the same tables list
        // added the column through putValue after this array was sized.
        if (index < values.length)
          return values[index];
        else
          return Singleton.getInstance();
      }
    }
    // linkedIndexes is null when the item was built with a single table, so a column missing from
    // the main table cannot be found anywhere.
    if (linkedIndexes == null) {
      return Singleton.getInstance();
    }
    for (int i = 1; i < tables.size(); i++) {
      table = (IDicCacheTable) tables.get(i);
      // "<ID>" matches every linked table whether or not it has such a column, so without a table
      // prefix the first linked table answers.
      if (table.getCols().containsKey(tLink) || tLink.equalsIgnoreCase("<ID>")) {
        if (tableKey == null || table.getKey().equalsIgnoreCase(tableKey)) {
          if (tLink.equalsIgnoreCase("<ID>")) {
            if (linkedIndexes[i - 1] != null)
              return linkedIndexes[i - 1].getKeys();
            else
              return null;
          }

          if (linkedIndexes[i - 1] != null) {
            index = (Integer) table.getCols().get(tLink);
            // In a linked table's column map, position 0 may not be read and position 1 yields the
            // row keys. Later positions are shifted by two into the store's column values, so
            // position 4 reads getColumnValues(2).
            if (index == 0)
              throw new RuntimeException("这个字段不应该被访问！");
            else if (index == 1)
              return linkedIndexes[i - 1].getKeys();
            else
              return linkedIndexes[i - 1]
                  .getColumnValues((Integer) table.getCols().get(tLink) - 2);
          } else
            return null;
        }
      }
    }
    return Singleton.getInstance();
  }

  /**
   * Returns -1 when the key was new and appended at the map's current size, and 0 when it already
   * existed. Synchronizing on tables guards the shared column map, not other items' arrays.
   */
  public final int putValue(String key, Object value) {
    int position = 0;
    synchronized (tables) {
      IDicCacheTable table = (IDicCacheTable) tables.get(0);
      if (!table.getCols().containsKey(key)) {
        int index = table.getCols().size();
        table.getCols().put(key, index);
        position = -1;
      }

      assert (!(value instanceof BigDecimal));
      int index = (Integer) table.getCols().get(key);
      // Arrays.copyOf pads with nulls, so columns added since this item was created read back as
      // null here.
      if (values.length <= index) {
        values = Arrays.copyOf(values, index + 1);
      }
      values[index] = value;
    }
    return position;
  }

  public final Object getValueAt(int index) {
    if (values == null)
      return null;
    return values[index];
  }

  public int itemId;

  public int tLeft;

  public int tRight;

  public int level;

  public int parentId;

  public EDictRecStatus status;

  private boolean multi = false;

  private boolean cached = false;

  private Object[] values;

  public ItemStore[] linkedIndexes;

  public int tableIndex;

  public String itemKey;

  public String dsn;

  public String tableKey;

  public ItemSnapshot tree;

  public int sortIndex;

  public int getID() {
    return itemId;
  }

  public final int getTLeft() {
    return tLeft;
  }

  public final int getTRight() {
    return tRight;
  }

  final int getLevel() {
    return level;
  }

  public int getParentID() {
    return parentId;
  }

  public boolean isCached() {
    return cached;
  }

  public void setCached(boolean v) {
    cached = v;
  }

  /**
   * In chain mode, a tRight exactly one above tLeft leaves no room for nested nodes and gives 0,
   * and any wider span gives 1. Outside chain mode, sortIndex is returned as is.
   */
  public final int getNodeTypeCode() {
    if (multi) {
      if (tRight - tLeft == 1)
        return 0;
      return 1;
    } else
      return sortIndex;
  }

  public final boolean matches(ChainDictionaryBase dict) {
    return dict.isValidItem(this);
  }

  // 0 and -1 both stand for "no parent"
  public final boolean isSameParent(int parentID) {
    // With parentId -1 and argument 0 this returns true, even though the two ints differ.
    if (((parentId == 0) || (parentId == -1)) && ((parentID == 0) || (parentID == -1)))
      return true;
    if (parentId == parentID)
      return true;
    return false;
  }

  public final void setLoaded(ChainDictionaryBase dict, boolean isLoad) {
    ICache cache = dict.dictionary.getCache();
    cache.setItemLoaded(this, isLoad);
  }

  @Override
  public String toString() {
    return "ID:" + getID() + ";TLeft:" + this.tLeft + ";TRight:" + this.tRight + ";ParentID:"
        + getParentID() + ";Level:" + this.level + ";Status:" + this.status;
  }

  /**
   * Compares only what toString prints (ID, tLeft, tRight, parentId, level and status), ignoring
   * case. Column values and linked data are not compared.
   */
  public boolean same(Item item) {
    if (item == null)
      return false;
    else
      return this.toString().equalsIgnoreCase(item.toString());
  }

  private Item() {
  };

  /**
   * values is sized to the main table's column count at this moment. linkedIndexes is only
   * allocated when there is more than one table, one slot per linked table, and stays null
   * otherwise.
   */
  public Item(String key, String dicKey, String dsn0, boolean chainMode,
      ArrayList tables0) {
    tableKey = key;
    itemKey = dicKey;
    dsn = dsn0;
    multi = chainMode;
    tables = tables0;
    IDicCacheTable table = (IDicCacheTable) tables.get(0);
    values = new Object[table.getCols().size()];
    int num;
    if ((num = tables.size()) > 1) {
      linkedIndexes = new ItemStore[num - 1];
    }
    tableIndex = 1;
  }
}
