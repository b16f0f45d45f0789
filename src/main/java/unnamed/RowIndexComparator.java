/*
 * Sorts IMapDataRowAccess rows by ascending row index; any other element type fails with a
 * ClassCastException.
 */
package unnamed;

import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;

import java.util.Comparator;

/**
 * 按记录的行号从小到大排序的比较器
 */
public final class RowIndexComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        IMapDataRowAccess firstRow = (IMapDataRowAccess)first;
        IMapDataRowAccess secondRow = (IMapDataRowAccess)second;
        // The sign of the difference gives the order: for example, row indexes 7 and 3 give 4, so
        // the second row sorts first.
        return firstRow.getRowIndex() - secondRow.getRowIndex();
    }
}
