/*
 * Describes a bill ID field for a DB location: the key is "BillID" plus the location (location 2
 * gives "BillID2"), the DB column is always "BillID", and the field has no UI location.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;

public final class BillIdField extends BillMetaField {
	public BillIdField(int location) {
		this.Key = ("BillID" + location);
		this.FieldType = EBillFieldType.ebftBillID;
		this.DBColumnName = "BillID";
		this.setDBLocation(location);
		this.setUILocation(EBillFieldLocation.ebflNone);
	}
}
