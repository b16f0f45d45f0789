package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;

public abstract class ColumnQualifier
{
  /**
   * The private constructor means only classes nested inside ColumnQualifier can extend it.
   */
  private ColumnQualifier()
  {
  }

  /**
   * Used by the top-level subclasses in this package; the argument is not read.
   */
  ColumnQualifier(byte unused)
  {
    this();
  }

  public final String qualify(BillMetaField BillMetaField)
  {
    String suffix = getSuffix();

    // A blank or null suffix yields "" rather than the bare column name.
    if (!StringUtil.isBlankOrNull(suffix))
    {
      StringBuffer sb = new StringBuffer();
      sb.append(BillMetaField.DBColumnName);
      sb.append(suffix);
      return sb.toString();
    }
    return "";
  }

  public abstract String getSuffix();
}
