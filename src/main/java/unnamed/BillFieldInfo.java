/*
 * Describes one bill field by key, caption, type and hidden and read-only flags, and reports
 * whether the field can be edited.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class BillFieldInfo {
  boolean hidden = false;
  boolean readOnly = false;
  public String caption = "";
  public String key = "";
  public EBillFieldType fieldType = null;

  public BillFieldInfo(String key) {
    this.key = key;
  }

  public BillFieldInfo(String key, EBillFieldType billFieldType, Boolean isHidden) {
    this.key = key;
    this.fieldType = billFieldType;
    // isHidden is unboxed here, so passing null throws NullPointerException.
    this.hidden = isHidden;
  }


  /**
   * Both flags default to false, so a field is editable unless it has been marked hidden or
   * read-only.
   */
  public final boolean isEditable() {
    return !this.hidden && !this.readOnly;
  }

}
