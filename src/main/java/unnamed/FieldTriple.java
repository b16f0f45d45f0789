/*
 * Holds three bill metadata fields as public, mutable references named key, value and caption,
 * which the constructor assigns in argument order.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;

public final class FieldTriple
{
  public BillMetaField keyField;
  public BillMetaField valueField;
  public BillMetaField captionField;
  
  public FieldTriple(BillMetaField keyField, BillMetaField valueField, BillMetaField captionField)
  {
    this.keyField = keyField;
    this.valueField = valueField;
    this.captionField = captionField;
  }
}
