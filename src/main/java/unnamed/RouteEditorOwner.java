/*
 * Owner contract: accepts a ColumnLoader editor and a row index, and supplies the linked bill
 * table.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

abstract interface RouteEditorOwner
{
  public abstract void setEditor(ColumnLoader loader);

  public abstract void setRow(int row);

  public abstract BillMetaLinkedTable getTable();
}
