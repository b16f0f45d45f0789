/*
 * Filters dictionary items by an expression prefixed with one marker character. ID checks go
 * straight to a DictionaryFilter. Tree checks lazily collect the tLeft values of root children
 * that pass the filter, and releaseData drops that set so the next tree check rebuilds it.
 * Equality and hashing use an identity string built from the table key, where clause and filter
 * string.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.FilterData;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;

import java.util.HashSet;

public final class ItemFilterData implements IFilterData{
  private BillMetaLinkedTable metaTable;
  private DictionaryFilter dictFilter;
  private String whereClause;
  private String filterExpr;   //原始数据 过滤表达式
  private IDictionary dictionary;//原始数据
  private HashSet<Object> allowedIds; 
  private boolean treeLoaded;//标识树形数据字典全树装载
 
  public ItemFilterData(BillMetaLinkedTable metaTable,
                        String filterString,
                        String whereClause,
                        IDictionary dictionary){
    this.treeLoaded = false;
    // filterString must be non-empty; its first character is dropped and getFilterString puts "#"
    // back, so "#abc" stores "abc" and reports "#abc".
    this.filterExpr = filterString.substring(1);
    this.dictionary = dictionary;
    this.dictFilter =  new DictionaryFilter(dictionary, this.filterExpr);
    this.metaTable = metaTable;
    this.whereClause = whereClause;
  }

  /**
   * Reference counting is not kept: the count is always 0.
   */
  public final void increaseRefCount(){}
  public final void resetRefCount(){}
  public final int getRefCount(){
  return 0;
}
  public final boolean checkByID(int itemID){
    return this.dictFilter.matches(this.dictionary, itemID);
  }
  public final boolean checkByTree(Object item, Object treePolicy){
    if (!this.treeLoaded){
      synchronized (this){
        // Second check inside the lock stops two threads from building the set twice.
        if (!this.treeLoaded){
          this.allowedIds = new HashSet();
          // An empty expression leaves the set empty, which makes every tree check return false.
          if (this.filterExpr.length() > 0){
            Integer[] childIds = this.dictionary.getChildren(0, null, EnumItemMatchMask.eimmAll);
            for (int i = 0; i < childIds.length; i++)
              if (this.dictFilter.matches(this.dictionary, childIds[i].intValue()))
                this.allowedIds.add(this.dictionary.getTLeft(childIds[i].intValue()));
          }
          this.treeLoaded = true;
        }
      }
    }
    Item dictItem = (Item)item;
    if (this.allowedIds.size() == 0)
      return false;
    if (this.allowedIds.contains(dictItem.tLeft))
      return true;
    return false;
  }

  public final void releaseData(){
    if (!this.treeLoaded)
      return;
    synchronized (this){
      this.treeLoaded = false;
      this.allowedIds = null;
    }
  }
  
  public final boolean equals(Object obj){
    // Compares against any FilterData by identity, ignoring case; key "T", where "a=1", filter
    // "#x" gives "T;a=1;#x".
    if ((!(obj instanceof FilterData)) || (!getIdentity().equalsIgnoreCase(((FilterData)obj).getIdentity()))) {
		return false;
	}
	return true;
  }
  public final int hashCode(){
    return getIdentity().hashCode();
  }
  public final String getIdentity(){
    return this.metaTable.Key + ";" + this.whereClause + ";" + getFilterString();
  }
  public final String getFilterString(){
    return "#" + this.filterExpr;
  }
  public final String getSQLFilter(){
    // Parentheses keep the clause intact when it is joined into a larger condition.
    return "(" + this.dictFilter.filterClause.getSQLFilter() + ")";
  }
  public final String toString(){
    return "[ItemKey:" + this.metaTable.Key + ";WhereClause:" + this.whereClause + ";Filter:" + getFilterString() + "]";
  }
}
