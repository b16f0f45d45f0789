/*
 * Holds per-grid flags that deny editing, adding rows and deleting rows, with one slot per grid of
 * a linked table. FormShowing must run first to size the vectors to the table's grid count. The
 * getters and setters index straight into the vectors and throw for an index beyond that size.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.util.Vector;

public class BillUIGridBehavior {
  
  private Vector<Boolean>  denyGridEdit    = new Vector<Boolean>();
  private Vector<Boolean>  denyGridAddnew  = new Vector<Boolean>();
  private Vector<Boolean>  denyGridDelete  = new Vector<Boolean>();
  private BillMetaLinkedTable linkedTable = null;
  
  public Boolean getDenyGridAddnew(int idx) {
    return this.denyGridAddnew.get(idx);
  }

  public Boolean getDenyGridDelete(int idx) {
    return this.denyGridDelete.get(idx);
  }
  
  public void setDenyGridAddnew(int idx, Boolean value) {
    this.denyGridAddnew.set(idx, value);
  }
  
  public void setDenyGridDelete(int idx, Boolean value) {
    this.denyGridDelete.set(idx, value);
  }
  

  /**
   * A null table leaves the flags as they were. Vector.setSize keeps existing entries, pads new
   * slots with null and drops any extras, so flags set earlier survive and only null slots get
   * defaults.
   */
  public void FormShowing(BillMetaLinkedTable billData, BillUIForm billUIForm) {
    if (billData == null) {
      return;
    }
    
    linkedTable = billData;
    int gridCount = linkedTable.GetGridCount();
    this.denyGridEdit.setSize(gridCount);
    this.denyGridAddnew.setSize(gridCount);
    this.denyGridDelete.setSize(gridCount);
    for (int index = 0; index < gridCount; index++) {
      if (this.denyGridEdit.get(index) == null)
        this.denyGridEdit.set(index, Boolean.valueOf(false));
      if (this.denyGridAddnew.get(index) == null) {
        // Example: a grid with allowAddNewRow false gets true here, which denies new rows, while
        // edit and delete default to allowed.
        this.denyGridAddnew.set(index, Boolean.valueOf(!linkedTable.getUIGrid(index).allowAddNewRow));
      }
      if (this.denyGridDelete.get(index) == null) {
        this.denyGridDelete.set(index, Boolean.valueOf(false));
      }
    }

  }

}
