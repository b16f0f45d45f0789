/*
 * Builds field metadata whose database column name equals its key, with database location 1 and no
 * UI location. The key-only form makes an int field, adding a length makes a varchar, and a
 * precision plus a scale make a decimal.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;

public class BillMetaFieldDef extends BillMetaField {

	public BillMetaFieldDef(final String Key, final EBillFieldType aFieldType) {
		super();
		this.Key = Key;
		this.FieldType = aFieldType;
		this.DBColumnName = Key;
		this.setDBLocation(1);
		this.setUILocation(EBillFieldLocation.ebflNone);
	}

	public BillMetaFieldDef(final String Key, final int CharLen) {
		this(Key, EBillFieldType.ebftVarchar);
		this.CharLen = CharLen;
	}

	public BillMetaFieldDef(final String Key) {
		this(Key, EBillFieldType.ebftInt);
	}

	public BillMetaFieldDef(final String Key, final int aDecPrecision, final int aDecScale) {
		this(Key, EBillFieldType.ebftDecimal);
		this.DecPrecision = aDecPrecision;
		this.DecScale = aDecScale;
	}
}
