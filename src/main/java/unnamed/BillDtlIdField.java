package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;

public final class BillDtlIdField extends BillMetaField {
	public BillDtlIdField(int location) {
		// The key carries the location, so location 2 gives "BillDtlID2". The database column is
		// always "BillDtlID".
		this.Key = ("BillDtlID" + location);
		this.FieldType = EBillFieldType.ebftBillDtlID;
		this.DBColumnName = "BillDtlID";
		this.setDBLocation(location);
		// The field is given no place on the UI.
		this.setUILocation(EBillFieldLocation.ebflNone);
	}
}
