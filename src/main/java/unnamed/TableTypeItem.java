/*
 * Pairs a bill table type with a display name. toString returns that name, so anything rendering
 * items through toString shows it. The dialog argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

final class TableTypeItem {
    public EBillTableType tableType;
    private String name;

    public TableTypeItem(SaveReportDialog dialog, EBillTableType tableType, String name) {
        this.tableType = tableType;
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
