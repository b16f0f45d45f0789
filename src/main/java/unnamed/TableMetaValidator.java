/*
 * Checks a linked table's metadata for inconsistent data locations and invalid decimal sizes.
 * validate walks every meta field, then every grid's data-row columns, then calls
 * checkDecimalPrecision. Each problem becomes a FieldPropertyDescriber naming the field, the
 * offending property and a message. Problems collect in errors, and validate returns true only
 * when none were found.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.common.EBillFieldType;

import java.util.ArrayList;
import java.util.List;

public final class TableMetaValidator {

    private BillMetaLinkedTable linkedTable;

    /**
     * Stays null until the first error is added; readers must handle null as "no errors".
     */
    List errors;

    TableMetaValidator(BillMetaLinkedTable linkedTable) {
        this.linkedTable = linkedTable;
    }

    private void addError(FieldPropertyDescriber error) {
        if (this.errors == null)
            this.errors = new ArrayList();
        this.errors.add(error);
    }

    public final boolean validate() {
        // A positive DB location must name an existing table property item; 0 or less means no
        // location and is not checked.
        for (BillMetaField f : this.linkedTable.MetaFields.values()) {
            int dbLoc = f.getDBLocation();
            if (dbLoc > 0 && this.linkedTable.getTablePropItem(dbLoc) == null) {
                addError(FieldPropertyDescriber
                        .of(f, EControlProperty.dbLocation, "不存在."));
            }
        }
        int nCount = this.linkedTable.GetGridCount();
        for (int i = 0; i < nCount; i++) {
            BillMetaUIGrid grid = this.linkedTable.getUIGrid(i);
            if (grid != null) {
                // Each column field with a positive DB location must match the grid's TableIndex;
                // for example a field at location 2 in a grid with TableIndex 1 is reported.
                int location = grid.TableIndex;
                BillMetaUIGridDataRow dr = grid.getDataRow();
                if (dr != null)
                    for (BillMetaField field : dr.getColFields()) {
                        if (field != null) {
                            int dbLoc = field.getDBLocation();
                            if (dbLoc > 0 && dbLoc != location)
                                addError(FieldPropertyDescriber.of(
                                        field,
                                        EControlProperty.dbLocation,
                                        "和所在表格的数据源表" + location + "不一致."));
                        }
                    }
            }
        }
        checkDecimalPrecision();
        if ((this.errors == null) || (this.errors.size() == 0))
            return true;
        return false;
    }

    private void checkDecimalPrecision() {
        for (BillMetaField f : this.linkedTable.MetaFields.values()) {
            if (f.FieldType == EBillFieldType.ebftDecimal) {
                int n = f.DecPrecision;
                // Only decimal fields are checked. A precision of 0 is one error; otherwise
                // precision below scale is another, so precision 5 with scale 2 passes but
                // precision 2 with scale 3 is reported.
                if (n == 0)
                    addError(FieldPropertyDescriber.of(f,
                            EControlProperty.decPrecision, "Deciaml类型总精度不能为0."));
                else if (n < f.DecScale)
                    addError(FieldPropertyDescriber
                            .of(f, EControlProperty.decPrecision,
                                    "Deciaml类型总精度不能小于小数后有效精度."));
            }
        }
    }
}
