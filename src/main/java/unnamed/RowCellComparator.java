/*
 * Orders grid rows by the unit data in one column, ascending or descending. Rows without a
 * bookmark always sort after rows that have one, in either direction, and compare as equal among
 * themselves.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.util.Comparator;

public final class RowCellComparator implements Comparator {
    private boolean descending = false;
    private int columnIndex = -1;
    
    public RowCellComparator(BillFormTableModel2 model, int columnIndex, boolean descending) {
        this.columnIndex = columnIndex;
        this.descending = descending;
    }

    @Override
    public final int compare(Object objA, Object objB) {
        BillFormRow2 rowA = (BillFormRow2)objA;
        BillFormRow2 rowB = (BillFormRow2)objB;
        // This null handling ignores descending, so rows without a bookmark end up last in both
        // orders.
        if (rowA.bookmark == null) {
            return rowB.bookmark == null ? 0 : 1;
        } else if (rowB.bookmark == null) {
            return -1;
        } else {
            BillFormCell2 cellA = rowA.getCell(this.columnIndex);
            BillFormCell2 cellB = rowB.getCell(this.columnIndex);
            // Descending order swaps the operands rather than negating the result.
            return this.descending ? cellB.getUnitData().compareTo(cellA.getUnitData())
                : cellA.getUnitData().compareTo(cellB.getUnitData());
        }
    }
}
