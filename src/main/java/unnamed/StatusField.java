/*
 * BillMetaField preset as a status field: key and database column "Status", field type ebftStatus,
 * database location 1 and UI location ebflNone.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;

public final class StatusField extends BillMetaField
{
  public StatusField()
  {
    this.Key = "Status";
    this.FieldType = EBillFieldType.ebftStatus;
    this.DBColumnName = "Status";
    setDBLocation(1);
    setUILocation(EBillFieldLocation.ebflNone);
  }
}
