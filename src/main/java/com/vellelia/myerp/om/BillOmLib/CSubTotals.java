/*
 * Supplies the subtotal levels of one grid, either from its metadata or from a list of group
 * fields set by SetUserDefineSubtotals. Callers walk the levels by index, or from GetRootSubTotal
 * through GetNextSubTotal. In user-defined mode, a level's position is that of its group field in
 * the list.
 */
package com.vellelia.myerp.om.BillOmLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;

public class CSubTotals
{
  private BillMetaSubtotalCollection MetaSubTotals;
  private boolean m_bUserDefined;
  
  public CSubTotals(BillMetaLinkedTable oMetaTable, int lGrid)
  {
    this.MetaSubTotals = oMetaTable.MetaGrids.Item(lGrid).getSubTotals();
    this.m_bUserDefined = false;
			// m_bGroupUp ends true if any metadata subtotal has GroupUp set, and stays false when
			// there are none.
			for (BillMetaSubtotal o : MetaSubTotals.values()){
				this.m_bGroupUp = o.GroupUp;
				if (this.m_bGroupUp) break;
				}
    
  }
  
  private BillMetaField[] m_aGroupFld;
  
  private boolean m_bGroupUp;
  public void SetUserDefineSubtotals(BillMetaField[] GroupFld) {
    this.m_aGroupFld = GroupFld;
    this.m_bUserDefined = true;
  }
  
  public int GetSubTotalCount() {
    if (this.m_bUserDefined) {
      return this.m_aGroupFld.length;
    }
    return this.MetaSubTotals.Count();
  }
  
  /**
   * In user-defined mode, a metadata subtotal with the same group field object is returned.
   * Otherwise a new subtotal is built with the shared GroupUp flag and the first metadata
   * subtotal's height and colours, so two calls may return different objects.
   */
  public BillMetaSubtotal GetSubTotalByIndex(int lIndex)
  {
    if (this.m_bUserDefined) {
      if (this.m_aGroupFld.length == 0)
        return null;
				 for (BillMetaSubtotal oSubTotal : this.MetaSubTotals.values()) {
          if (oSubTotal.getGroupField() == this.m_aGroupFld[lIndex]) {
            return oSubTotal;
          }
        }
      BillMetaSubtotal oSubTotal = new BillMetaSubtotal(this.MetaSubTotals);
      oSubTotal.setGroupField(this.m_aGroupFld[lIndex]);
      oSubTotal.GroupUp = this.m_bGroupUp;
      if (this.MetaSubTotals.Count() > 0) {
        oSubTotal.RowHeight = this.MetaSubTotals.Item(0).RowHeight;
        oSubTotal.BackColor = this.MetaSubTotals.Item(0).BackColor;
        oSubTotal.ForeColor = this.MetaSubTotals.Item(0).ForeColor;
      }
      return oSubTotal;
    }
    
    return this.MetaSubTotals.Item(lIndex);
  }
  
  /**
   * User-defined levels are matched by group field rather than by object; an empty list gives 0
   * and an unlisted field throws.
   */
  public int getIndex(BillMetaSubtotal subTotalRow)
  {
    if (this.m_bUserDefined) {
      int count = this.m_aGroupFld.length;
      if (count == 0) {
        return 0;
      }
      BillMetaField groupField = subTotalRow.getGroupField();
      for (int i = 0; i < count; i++) {
        if (groupField == this.m_aGroupFld[i]) {
          return i;
        }
      }
      throw new RuntimeException("分组行未找到.");
    }
    return this.MetaSubTotals.indexOf(subTotalRow);
  }
  
  public BillMetaSubtotal GetRootSubTotal()
  {
    return GetSubTotalByIndex(0);
  }
  
  /**
   * In user-defined mode, the last field or an unlisted one has no next level and gives null.
   */
  public BillMetaSubtotal GetNextSubTotal(BillMetaSubtotal oSubTotal) {
    if (this.m_bUserDefined) {
      for (int l = 0; l <= this.m_aGroupFld.length - 2; l++) {
        if (oSubTotal.getGroupField() == this.m_aGroupFld[l]) {
          return GetSubTotalByIndex(l + 1);
        }
      }
      return null;
    }
    return oSubTotal.NextSub;
  }
}
