/*
 * Bill field definition that fixes its type to date and passes the key and database location on
 * unchanged.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class DateField extends BillFieldDef
{
  public DateField(String fieldKey, int dbLocation)
  {
    super(fieldKey, EBillFieldType.ebftDate, dbLocation);
  }
}
