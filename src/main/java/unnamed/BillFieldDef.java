/*
 * Builds bill metadata fields that exist only in storage. The full constructor makes the database
 * column name equal to the key, sets the given database location and clears the UI location. Each
 * shorter constructor delegates to it with a fixed type of int, varchar or decimal, then sets the
 * length or the precision and scale.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;

public class BillFieldDef extends BillMetaField {
    public BillFieldDef(String fieldKey, EBillFieldType fieldType, int dbLocation) {
        super();

        Key = fieldKey;
        FieldType = fieldType;
        DBColumnName = fieldKey;
        this.setDBLocation(dbLocation);
        this.setUILocation(EBillFieldLocation.ebflNone);
    }

    public BillFieldDef(String fieldKey, int decimals) {
        this(fieldKey, EBillFieldType.ebftInt, decimals);
    }

    public BillFieldDef(String fieldKey, int fieldSize, int defaultValue) {
        this(fieldKey, EBillFieldType.ebftVarchar, defaultValue);
        CharLen = fieldSize;
    }

    public BillFieldDef(String fieldKey, int precision, int scale, int max) {
        this(fieldKey, EBillFieldType.ebftDecimal, max);
        DecPrecision = precision;
        DecScale = scale;
    }
}
