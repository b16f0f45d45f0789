/*
 * Builds and applies the sort order for one grid of a bill document. The order is a list of fields
 * with ascending flags. It comes either from metadata (subtotal group fields, then the grid's
 * OrderBy, then the bill's fixed fields) or from an explicit field list or string, and is cached
 * behind two loaded flags. GetSortStr turns the list into a column string, SetRstSort sorts a
 * rowset by it or by a factory comparator, and the Move and EOF methods walk a rowset in that
 * order.
 */
package com.vellelia.myerp.om.BillOmLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ReDimUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IDicSortComparatorFactory;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;

public class CSort
{
  private BillDocument moBillDocument;
  private int mlGridIndex;
  private int mlTableIndex;
  private CSubTotals moSubTotals;
  /**
   * These are parallel arrays: entry l holds a sort field and whether it is ascending, and only
   * the first mlCount entries are in use.
   */
  private BillMetaField[] maoSortFld = new BillMetaField[10]; private Boolean[] mabIsAsc = new Boolean[10]; private int mlCount;
  
  /**
   * Once this is set, LoadSortFieldByMeta keeps the current list instead of rereading metadata.
   */
  private boolean mbSortFieldLoaded;
  
  /**
   * True while msSortStr matches the field list; every change to the list clears it.
   */
  private boolean mbSortStrLoaded;
  
  private String msSortStr;
  
  private BKRowSet moRstSort;
  private IDicSortComparatorFactory factory;
  
  public CSort(BillDocument oBillDocument, int lGridIndex, CSubTotals oSubTotals, IDicSortComparatorFactory factory)
  {
    this.moBillDocument = oBillDocument;
    this.mlGridIndex = lGridIndex;
    this.mlTableIndex = getMetaTable().MetaGrids
      .Item(lGridIndex).TableIndex;
    this.moSubTotals = oSubTotals;
    this.factory = factory;
  }
  
  public BillMetaLinkedTable getMetaTable() {
    return this.moBillDocument.getMetaTable();
  }
  
  /**
   * Clearing both flags makes the next GetSortStr or CanSortBySQL rebuild the order from metadata,
   * dropping any order set by hand.
   */
  public void SetSubtotalChange() {
    this.mbSortFieldLoaded = false;
    this.mbSortStrLoaded = false;
  }
  
  public void SetSortByFld(BillMetaField[] aoSortFld, Boolean[] aIsAsc) {
    this.maoSortFld = aoSortFld;
    this.mabIsAsc = aIsAsc;
    this.mlCount = aoSortFld.length;
    
    AppendBillFixedField();
    this.mbSortFieldLoaded = true;
    
    this.mbSortStrLoaded = false;
    pSetBillDocNeedSort();
  }
  
  /**
   * A blank string clears the flags so the metadata order is used again; otherwise the string
   * replaces the list.
   */
  public void SetSortByStr(String sSort) {
    this.mlCount = 0;
    if (StringUtil.isBlankOrNull(sSort)) {
      this.mbSortFieldLoaded = false;
      this.mbSortStrLoaded = false;
      return;
    }
    AppendSortStr(sSort);
    AppendBillFixedField();
    this.mbSortFieldLoaded = true;
    
    this.mbSortStrLoaded = false;
    pSetBillDocNeedSort();
  }
  
  /**
   * Entries are separated by commas, each a database column name optionally followed by words. A
   * last word of DESC, in any case, makes that column descending. Example: "Code desc, Name" adds
   * Code descending and Name ascending. An unknown column throws BKError.
   */
  private void AppendSortStr(String sSort)
  {
    BillMetaTablePropItem oTableProp = getMetaTable().PropItems
      .Item(getMetaTable().MetaGrids
      .Item(this.mlGridIndex).TableIndex);
    if (oTableProp == null) {
      return;
    }
    String[] asField = StringUtil.splitHasNVL(sSort, ",", false);
    int lCount = asField.length;
    for (int l = 0; l < lCount; l++) {
      String[] asSortDetail = asField[l].trim().split(" ");
      BillMetaField metaFld = oTableProp.getMetaFields()
        .GetFieldByDBColumn(asSortDetail[0]);
      if (metaFld == null) {
        throw new BKError("表格排序中所指定的数据库字段名" + asSortDetail[0] + 
          "找不到对应的字段,请检查配置.");
      }
      boolean bIsAsc = true;
      if (asSortDetail.length > 1)
        bIsAsc = !asSortDetail[(asSortDetail.length - 1)].equalsIgnoreCase("DESC");
      AppendField(metaFld, bIsAsc);
    }
  }
  
  private boolean Exist(BillMetaField metaFld) {
    for (int l = 0; l < this.mlCount; l++) {
      if (this.maoSortFld[l] == metaFld) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Every sort field must belong to the grid's own table. When the arrays are full, they grow to
   * mlCount + 10 slots and keep the entries already stored.
   */
  private void AppendField(BillMetaField metaFld, boolean bIsAsc) {
    if (metaFld == null) {
      throw new RuntimeException("指定的排序字段不存在，请检查");
    }
    if (metaFld.getDBLocation() != this.mlTableIndex) {
      throw new RuntimeException("排序字段必须在一张表中");
    }
    if (this.maoSortFld == null || this.mlCount + 1 > this.maoSortFld.length) {
      this.maoSortFld = ((BillMetaField[])new ReDimUtil<>().reDim(this.maoSortFld, 0, this.mlCount + 10, true));
      this.mabIsAsc = ReDimUtil.BOOLEAN_REDIM.reDim(this.mabIsAsc, 0, this.mlCount + 10, true);
    }
    this.maoSortFld[this.mlCount] = metaFld;
    this.mabIsAsc[this.mlCount] = bIsAsc;
    this.mlCount += 1;
  }
  
  /**
   * Only for bill tables, the row-number field is appended ascending. With two detail spans, the
   * direction field is appended descending, so ties on earlier keys are still ordered. Fields
   * already listed are not added again.
   */
  private void AppendBillFixedField() {
    if (getMetaTable().TableType == EBillTableType.ebttBill)
    {
      BillMetaTablePropItem oTableProp = getMetaTable().PropItems
        .Item(this.mlTableIndex);
      if (oTableProp == null) {
        return;
      }
      
      BillMetaField oRowNoFld = oTableProp.getRowNoFld();
      if ((oRowNoFld != null) && (!Exist(oRowNoFld))) {
        AppendField(oRowNoFld, true);
      }
      
      if (oTableProp.DetailSpanCount == 2) {
        BillMetaField oDirecitonFld = oTableProp.directionFld();
        if ((oDirecitonFld != null) && (!Exist(oDirecitonFld)))
          AppendField(oDirecitonFld, false);
      }
    }
  }
  
  private void LoadSortFieldByMeta()
  {
    if (this.mbSortFieldLoaded) {
      return;
    }
    this.mlCount = 0;
    
    String sGridSort = getMetaTable().MetaGrids
      .Item(this.mlGridIndex).OrderBy;
    
    // Subtotal group fields come first, in subtotal order, descending when the subtotal is Desc,
    // and skipped when OrderBy already names the column.
    if (this.moSubTotals != null)
    {
      for (int l = 0; l < this.moSubTotals.GetSubTotalCount(); l++) {
        BillMetaSubtotal oSubTotal = this.moSubTotals.GetSubTotalByIndex(l);
        BillMetaField metaFld = oSubTotal.getGroupField();
        if ((metaFld != null) && 
          (!StringUtil.instr(sGridSort, metaFld.DBColumnName, ",")) && 
          (!Exist(metaFld))) {
          AppendField(metaFld, !oSubTotal.Desc);
        }
      }
    }
    
    AppendSortStr(sGridSort);
    
    AppendBillFixedField();
    
    this.mbSortFieldLoaded = true;
  }
  
  /**
   * Returns false if any sort field is an item-ID or dynamic item-ID field, and SetRstSort then
   * sorts with the factory's comparator.
   */
  public boolean CanSortBySQL()
  {
    LoadSortFieldByMeta();
    
    for (int l = 0; l < this.mlCount; l++) {
      BillMetaField metaFld = this.maoSortFld[l];
      
      if ((metaFld.FieldType == EBillFieldType.ebftItemID) || (metaFld.FieldType == EBillFieldType.ebftDynamicItemID))
      {
        return false;
      }
    }
    
    return true;
  }
  
  public String GetSortStr() {
    LoadSortFieldByMeta();
    if (this.mbSortStrLoaded) {
      return this.msSortStr;
    }
    String sSort = "";
    
    // Example: Code ascending and Qty descending give ",Code,Qty desc", and the leading comma is
    // cut to "Code,Qty desc".
    for (int l = 0; l < this.mlCount; l++) {
      BillMetaField metaFld = this.maoSortFld[l];
      sSort = sSort + "," + metaFld.DBColumnName + (this.mabIsAsc[l].booleanValue() ? "" : " desc");
    }
    if (this.mlCount > 0) {
      sSort = sSort.substring(1);
    }
    this.msSortStr = sSort;
    this.mbSortStrLoaded = true;
    return this.msSortStr;
  }
  
  /**
   * When CanSortBySQL allows it, the rowset is sorted by the string, and the call is skipped when
   * sLoadSort is the cached string object itself.
   */
  public void SetRstSort(Env env, BKRowSet rst, String sLoadSort) throws Throwable
  {
    String sSortStr = GetSortStr();
    if (CanSortBySQL()) {
      if (sLoadSort != sSortStr) {
        rst.bkSort(sSortStr);
      }
      
      this.moRstSort = null;
    } else {
      rst.bkSort(sSortStr, this.factory.createComparator(env, this.moBillDocument.getMetaTable().Key, this.mlTableIndex, rst, sSortStr));
    }
  }
  
  public BKRowSet GetRstSort() throws Throwable
  {
    return this.moRstSort;
  }
  
  public void MoveFirst(BKRowSet rst) throws Throwable {
    if (this.moRstSort != null) {
      this.moRstSort.bkFirst();
      rst.setBookMark(this.moRstSort.bkGetBookmark("BkmkEx"));
    } else {
      rst.bkFirst();
    }
  }
  
  /**
   * When the sorted copy runs past its end, the main rowset is moved after its last row too, so
   * both report EOF. MovePrevious mirrors this at the start.
   */
  public void MoveNext(BKRowSet rst) throws Throwable {
    if (this.moRstSort != null) {
      this.moRstSort.bkNext();
      if (this.moRstSort.bkIsAfterLast()) {
        rst.bkLast();
        rst.bkNext();
      } else {
        rst.setBookMark(this.moRstSort.bkGetBookmark("BkmkEx"));
      }
    } else {
      rst.bkNext();
    }
  }
  
  public void MovePrevious(BKRowSet rst) throws Throwable
  {
    if (this.moRstSort != null) {
      this.moRstSort.bkPrevious();
      if (this.moRstSort.bkIsBeforeFirst()) {
        rst.bkFirst();
        rst.bkPrevious();
      } else {
        rst.setBookMark(this.moRstSort.bkGetBookmark("BkmkEx"));
      }
    } else {
      rst.bkPrevious();
    }
  }
  
  public boolean EOF(BKRowSet rst) throws Throwable
  {
    if (this.moRstSort != null) {
      return this.moRstSort.bkIsAfterLast();
    }
    return rst.bkIsAfterLast();
  }
  
  /**
   * Only an order that can be sorted by string is passed to the document, keyed by the UI grid's
   * table index.
   */
  private void pSetBillDocNeedSort() {
    if (!CanSortBySQL())
      return;
    int lTableIndex = getMetaTable().getUIGrid(this.mlGridIndex).TableIndex;
    this.moBillDocument.SetNeedSortSQL(lTableIndex, GetSortStr());
  }
}
