/*
 * Sorts bill metadata fields by ascending DB location, comparing the two integer values; the
 * constructor ignores its panel argument.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * 按 DBLocation 对字段排序
 */
final class BillMetaFieldDBLocationComparator implements java.util.Comparator
{

    BillMetaFieldDBLocationComparator(BillTableDialogPanel billFormMeta)
    {
    }

    public final int compare(Object o1, Object o2)
    {
        BillMetaField t1 = (BillMetaField) o1;
        BillMetaField t2 = (BillMetaField) o2;

        // Both arguments must be BillMetaField instances, otherwise the casts throw
        // ClassCastException.
        return((Integer) t1.getDBLocation()).compareTo(t2.getDBLocation());
    }

}
