/*
 * Holds a java.util.Date in the inherited refValue and converts between it and text. Strings are
 * parsed through DateUtil with a pattern chosen by length. Comparisons and formatting treat a
 * missing date as false or as an empty string.
 */
package com.vellelia.myerp.common.datatype;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;

import java.util.Date;

@Deprecated
public class BKDate extends BKObject {
    private static final long serialVersionUID = 1L;

    public BKDate() {
    }

    public BKDate(Date value) {
        super(value);
    }

    public BKDate(String value) {
        this.setDate(value);
    }

    public void setDate(String value) {
        // Blank or null input leaves the current value unchanged, whereas a parse failure below
        // sets it to null.
        if (StringUtil.isBlankOrNull(value))
            return;
        Date d = null;
        try {
            // Ten characters is the length of a yyyy-MM-dd date, so anything longer is read with
            // the time pattern.
            if (value.length() > 10)
                d = DateUtil.getDate(DateUtil.format(value, "yyyy-MM-dd HH:mm:ss"));
            else
                d = DateUtil.getDate(DateUtil.format(value, "yyyy-MM-dd"));
        } catch (Throwable ignore) {
            // The error is printed and swallowed; d stays null and is still stored.
            ignore.printStackTrace();
        }
        this.setValue(d);
    }

    /**
     * Unlike setDate(String), blank input is not skipped and goes straight to DateUtil.
     */
    public void setDate(String value, String dateStyle) {
        Date d = null;
        try {
            d = DateUtil.getDate(DateUtil.format(value, dateStyle));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        this.setValue(d);
    }

    @Override
    public void setValue(Object value) {
        // Overriding widens the package-private base setter to public.
        super.setValue(value);
    }

    @Override
    public Date getValue() {
        return (Date) super.getValue();
    }

    /**
     * Returns false when either date is missing, so before and after can both be false for the
     * same pair.
     */
    public boolean before(BKDate when) {
        Date value = this.getValue();
        if (value == null) {
            return false;
        }
        if (when == null) {
            return false;
        }
        Date whenValue = when.getValue();
        if (whenValue == null) {
            return false;
        }
        return value.before(whenValue);
    }

    public boolean after(BKDate when) {
        Date value = this.getValue();
        if (value == null) {
            return false;
        }
        if (when == null) {
            return false;
        }
        Date whenValue = when.getValue();
        if (whenValue == null) {
            return false;
        }
        return value.after(whenValue);
    }

    @Override
    public String toString() {
        // Gives "" for a null date, unlike BKObject, which returns null.
        return this.getStringValue();
    }

    public String getStringValue() {
        return this.getStringValue("yyyy-MM-dd");
    }

    public String getStringValue(String dateStyle) {
        Date value = this.getValue();
        if (value == null) {
            return "";
        }
        return DateUtil.format(value, dateStyle);
    }
}
