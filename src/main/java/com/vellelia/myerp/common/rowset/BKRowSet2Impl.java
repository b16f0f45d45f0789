/*
 * Wraps the row set's update calls so that a column is written only when its new value differs
 * from the value already stored. Each bkUpdate overload first reads the existing value through
 * super.bkGetObject, from the cursor row or from a bookmarked row. It compares that value with
 * compareData and calls the inherited update only when they differ. The double-scale and
 * scaled-object overloads first round the new value to the column's scale, so the comparison and
 * the write both use the rounded value. A main method prints compareData results for a few sample
 * pairs.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BKRowSet2Impl extends BKRowSetImpl {

    public BKRowSet2Impl(BKRowSet wrapper) throws SQLException {
        super(wrapper);
    }

    @Override
    public void bkUpdateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        // Primitive arguments are boxed before the comparison, so an int becomes an Integer. If
        // the stored object is a Long or a BigDecimal, equals fails and the write goes ahead even
        // when the number is the same.
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateBigDecimal(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateBigDecimal(columnName, x);
        }
    }

    @Override
    public void bkUpdateBoolean(int columnIndex, boolean x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateBoolean(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateBoolean(String columnName, boolean x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateBoolean(columnName, x);
        }
    }

    @Override
    public void bkUpdateDate(int columnIndex, Date x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateDate(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateDate(String columnName, Date x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateDate(columnName, x);
        }
    }

    @Override
    public void bkUpdateDouble(int columnIndex, double x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateDouble(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateDouble(String columnName, double x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateDouble(columnName, x);
        }
    }

    @Override
    public void bkUpdateDoubleScale(int columnIndex, double x) throws SQLException {
        // The scale comes from the row set metadata for this column, and BillHelper turns it into
        // a DecimalFormat pattern.
        int scale = this.getMetaData().getScale(columnIndex);
        String formatString = BillHelper.getScaleFormat(scale);
        // Locale.ROOT symbols keep the decimal separator as a dot, so Double.valueOf can parse the
        // formatted text back whatever the default locale is.
        DecimalFormat decimalFormat = new DecimalFormat(formatString, DecimalFormatSymbols.getInstance(Locale.ROOT));
        // DecimalFormat rounds HALF_EVEN by default, so x is replaced by its value rounded as the
        // pattern dictates before the equality test. The rounded value is also the one that gets
        // written.
        x = Double.valueOf(decimalFormat.format(x));
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateDoubleScale(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateDoubleScale(String columnName, double x) throws SQLException {
        // The name is mapped to an index first because the metadata scale lookup takes an index.
        int scale = this.getMetaData().getScale(this.findColumn(columnName));
        String formatString = BillHelper.getScaleFormat(scale);
        DecimalFormat decimalFormat = new DecimalFormat(formatString, DecimalFormatSymbols.getInstance(Locale.ROOT));
        x = Double.valueOf(decimalFormat.format(x));
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateDoubleScale(columnName, x);
        }
    }

    @Override
    public void bkUpdateFloat(int columnIndex, float x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateFloat(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateFloat(String columnName, float x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateFloat(columnName, x);
        }
    }

    @Override
    public void bkUpdateInt(int columnIndex, int x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateInt(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateInt(String columnName, int x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateInt(columnName, x);
        }
    }

    @Override
    public void bkUpdateLong(int columnIndex, long x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateLong(columnIndex, x);
        }
    }

    @Override
    public void bkUpdateLong(String columnName, long x) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateLong(columnName, x);
        }
    }

    @Override
    public void bkUpdateObject(int columnIndex, Object x, int scale) throws SQLException {
        int type = this.getMetaData().getColumnType(columnIndex);
        // Only DECIMAL and NUMERIC columns are rescaled. For these columns x must be a BigDecimal,
        // or the cast throws ClassCastException, and a null x throws NullPointerException.
        if (type == java.sql.Types.DECIMAL || type == java.sql.Types.NUMERIC) {
            // BigDecimal.equals is sensitive to scale (2.5 differs from 2.50), so the value is
            // brought to the given scale first. With scale 2 and HALF_UP, 1.005 becomes 1.01 and
            // 1.004 becomes 1.00.
            x = ((BigDecimal) x).setScale(scale, RoundingMode.HALF_UP);
        }
        if (this.oldValueNoEqualsNewValue(columnIndex, x)) {
            super.bkUpdateObject(columnIndex, x, scale);
        }
    }

    @Override
    public void bkUpdateObject(String columnName, Object x, int scale) throws SQLException {
        // The index is resolved here only for the type lookup; the comparison and the write below
        // still go by name.
        int columnIndex = this.findColumn(columnName);
        int type = this.getMetaData().getColumnType(columnIndex);
        if (type == java.sql.Types.DECIMAL || type == java.sql.Types.NUMERIC) {
            x = ((BigDecimal) x).setScale(scale, RoundingMode.HALF_UP);
        }
        if (this.oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateObject(columnName, x, scale);
        }
    }

    @Override
    public void bkUpdateObject(BKBookmark bkmk, int columnIndex, Object x) throws SQLException {
        // The old value is read from the bookmarked row, not the cursor row, so the check concerns
        // the same row that will be written.
        Object originValue = super.bkGetObject(bkmk, columnIndex);

        if (!BKRowSet2Impl.compareData(originValue, x)) {
            super.bkUpdateObject(bkmk, columnIndex, x);
        }
    }

    @Override
    public void bkUpdateObject(BKBookmark bkmk, String columnName, Object x) throws SQLException {
        Object originValue = super.bkGetObject(bkmk, columnName);

        if (!BKRowSet2Impl.compareData(originValue, x)) {
            super.bkUpdateObject(bkmk, columnName, x);
        }
    }

    @Override
    public void bkUpdateObject(String columnName, Object x) throws SQLException {
        if (oldValueNoEqualsNewValue(columnName, x)) {
            super.bkUpdateObject(columnName, x);
        }
    }

    @Override
    public void bkUpdateObject(int columnIndex, Object value) throws SQLException {
        if (this.oldValueNoEqualsNewValue(columnIndex, value)) {
            super.bkUpdateObject(columnIndex, value);
        }
    }

    private boolean oldValueNoEqualsNewValue(int columnIndex, Object newValue) throws SQLException {
        // Reads the value that the column currently holds on the cursor row.
        Object oldValue = super.bkGetObject(columnIndex);
        return !BKRowSet2Impl.compareData(oldValue, newValue);
    }

    private boolean oldValueNoEqualsNewValue(String columnName, Object newValue) throws SQLException {
        Object oldValue = super.bkGetObject(columnName);
        return !BKRowSet2Impl.compareData(oldValue, newValue);
    }

    /**
     * Two nulls are equal and null against a value is unequal; otherwise the old value's equals
     * decides. So a null new value against a stored value counts as a change, and the equality
     * rules of each value type apply (Integer 5 never equals Long 5).
     */
    private static boolean compareData(Object oldValue, Object newValue) {
        // null qualify null
        if (oldValue == null && newValue == null) {
            return true;
        } else if (oldValue == null && newValue != null) {
            return false;
        } else {
            return oldValue.equals(newValue);
        }
    }

    /**
     * Prints "=" or "!=" for sample pairs of Integer, Long, String, Date and BigDecimal; the
     * second pair in each case is built to be equal.
     */
    public static void main(String[] args) {
        Integer i1 = 1;
        Integer i2 = 4;
        disp(i1, i2, compareData(i1, i2));
        i1 = 4;
        disp(i1, i2, compareData(i1, i2));
        Long i3 = 5l;
        Long i4 = 6l;
        disp(i3, i4, compareData(i3, i4));
        i4 = 5l;
        disp(i3, i4, compareData(i3, i4));
        String s1 = "vvv";
        String s2 = "g";
        disp(s1, s2, compareData(s1, s2));
        s2 = "vvv";
        disp(s1, s2, compareData(s1, s2));
        // Date parsing through DateUtil is guarded, so a failure is printed and the BigDecimal
        // checks still run.
        try {
            java.util.Date d1 = DateUtil.getDate("2015-01-03");
            java.util.Date d2 = DateUtil.getDate("2015-01-04");
            disp(d1, d2, compareData(d1, d2));
            d2 = DateUtil.getDate("2015-01-03");
            disp(d1, d2, compareData(d1, d2));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // BigDecimal.valueOf(double) goes through Double.toString, so both 20.4 values get the
        // same scale and equals holds.
        BigDecimal bd1 = BigDecimal.valueOf(20.4);
        BigDecimal bd2 = BigDecimal.valueOf(23.4);
        disp(bd1, bd2, compareData(bd1, bd2));
        bd2 = BigDecimal.valueOf(20.4);
        disp(bd1, bd2, compareData(bd1, bd2));
    }

    private static void disp(Object o1, Object o2, boolean isEQ) {
        if (isEQ) {
            System.out.println(o1 + "=" + o2);
        } else {
            System.out.println(o1 + "!=" + o2);
        }
    }

}
