/*
 * Holds one date value for a form unit, converting assorted input types into a java.util.Date and
 * reporting whether a set changed it. setData relies on the overridden equals to compare the
 * current date with the converted value, so both must agree on null handling. putBytes and
 * toObject are a matched pair: a presence byte, a second presence byte, eight big-endian bytes of
 * epoch milliseconds, then the caption, read back in the same order.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

/**
 * to sign a single date time object
 */
public final class DateUnitData implements IUnitData {
    /**
     * as a data object
     */
    private java.util.Date date;

    /**
     * the caption
     */
    private String caption;

    /**
     * extend property value
     */
    private String extendCaption = "";


    // default constructor
    public DateUnitData() {
        date = new java.util.Date();
    }


    // parametric constructor
    public DateUnitData(Date date) {
        this.date = date;
    }

    // return the data object
    @Override
    public final Object getData() {
        // A null date is reported as an empty string rather than null, so callers get either a
        // Date or "".
        if (date != null)
            return date;
        else
            return "";
    }

    /**
     * to set the unit customdata
     */
    @Override
    public final void setCustomData(Object data) {
    }

    /**
     * @return the unit customdata
     */
    @Override
    public final Object getCustomData() {
        return null;
    }

    // give the value to the element's data
    @Override
    public final boolean setData(Object data) {
        // Any unrecognised type, null included, leaves setDate null, which clears a date that was
        // set.
        java.util.Date setDate = null;
        // convert the value to a date
        if (data instanceof String) {
            try {
                // Parsing uses the default locale's date format; a string that fails to parse is
                // treated like null.
                setDate = DateFormat.getDateInstance().parse((String) data);
            } catch (Throwable t) {
                setDate = null;
            }
        } else if (data instanceof Date) {
            setDate = (Date) data;

        } else if (data instanceof Long) {
            setDate = new Date((Long) data);
        } else if (data instanceof Double) {
            // Numbers are taken as milliseconds since the epoch; Double and BigDecimal drop any
            // fraction, so 1500.9 becomes 1500 ms.
            setDate = new Date(((Double) data).longValue());
        } else if (data instanceof BigDecimal) {
            setDate = new Date(((BigDecimal) data).longValue());
        }
        // Calls this object's own equals against the new value, so true is returned only when the
        // stored date changes; setting the same instant twice returns false the second time.
        if (!equals(setDate)) {
            // changes the data
            date = setDate;
            return true;
        } else {
            return false;
        }
    }

    /**
     * compare the two object
     */
    @Override
    public final boolean equals(Object obj) {
        // Compares the stored date with a raw value, not with another DateUnitData; two nulls
        // count as equal.
        if (date == null && obj == null)
            return true;
        if (date != null)
            return date.equals(obj);
        else
            return obj.equals(date);
    }

    @Override
    public final void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public final String getCaption() {
        return this.caption;
    }

    /**
     * @param extendCaption to set the extend caption for veiwing
     */
    @Override
    public final void setExtendCaption(String extendCaption) {
        this.extendCaption = extendCaption;
    }

    /**
     * @return the extend caption which is set when to view the operation
     */
    @Override
    public final String getExtendCaption() {
        return extendCaption;
    }

    @Override
    public final void putBytes(ByteArrayOutputStream bout) throws IOException {
        //设置日期值
        if (date == null)
            bout.write(0);
        else {
            bout.write(1);
            Long time = date.getTime();
            if (time == null)
                bout.write(0);
            else {
                bout.write(1);
                // Shifts write the most significant byte first, so 1000 ms becomes seven zero
                // bytes then 0xE8.
                byte[] b = new byte[8];
                long v = time.longValue();
                b[0] = (byte) (v >> 56);
                b[1] = (byte) (v >> 48);
                b[2] = (byte) (v >> 40);
                b[3] = (byte) (v >> 32);
                b[4] = (byte) (v >> 24);
                b[5] = (byte) (v >> 16);
                b[6] = (byte) (v >> 8);
                b[7] = (byte) v;
                bout.write(b);
            }
        }
        // write the caption
        ByteUtils.writeString(bout, caption);
    }

    @Override
    public final void toObject(ByteArrayInputStream bin) throws IOException {
        if (bin.read() == 1) {
            Long time = null;
            if (bin.read() == 1) {
                byte[] b = new byte[8];
                bin.read(b);
                // Masking each byte with 0xff stops sign extension before the shifts rebuild the
                // big-endian long written by putBytes.
                time = ((long) (b[0] & 0xff) << 56) |
                        ((long) (b[1] & 0xff) << 48) |
                        ((long) (b[2] & 0xff) << 40) |
                        ((long) (b[3] & 0xff) << 32) |
                        ((long) (b[4] & 0xff) << 24) |
                        ((long) (b[5] & 0xff) << 16) |
                        ((long) (b[6] & 0xff) << 8) |
                        (b[7] & 0xff);
            }
            date = new Date(time);
        } else {
            date = null;
        }
        // The caption is read last, matching its place after the date bytes in putBytes.
        caption = ByteUtils.readString(bin);
    }

    @Override
    public final String toString() {
        return getCaption();
    }

    @Override
    public final int compareTo(IUnitData data) {
        // A missing date always sorts first; otherwise a null argument, or one whose data is not a
        // Date, sorts before this one.
        if (this.date == null) {
            return -1;
        } else if (this.date == null || data == null || !(data.getData() instanceof java.util.Date)) {
            return 1;
        } else {
            java.util.Date otherDate = (Date) data.getData();
            return date.compareTo(otherDate);
        }
    }
}
