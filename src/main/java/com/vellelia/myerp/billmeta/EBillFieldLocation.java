/*
 * Defines where a bill field can sit, as shared instances wrapping an int: None 0, Head 1, Dtl 2,
 * Other1 3, and the negative UI rows FixRow -1 and GroupRow -2. The UI aliases UIGrid, UIGridOther
 * and UIDataRow are the same objects as Dtl or Other1. So the reference tests in toString,
 * toUIString and parseUI treat an alias and its base alike. getObject and parseUI return those
 * shared instances, and the == tests depend on that.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillFieldLocation extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    public static final int ebflConstNone = 0;

    /**
     * Package-private, so code outside the package gets instances only through the shared
     * constants, getObject or parseUI.
     */
    EBillFieldLocation(int aValue)
    {
        this.set(aValue);
    }

    /**
     * Anything but ebflNone prints as Table followed by its int, so ebflHead gives Table1 and
     * ebflUIFixRow gives Table-1.
     */
    public String toString()
    {
        String sReturn = "";
        if (this == ebflNone)
            sReturn = "None";
        else
            sReturn = "Table" + this.get();

        return sReturn;
    }

    /**
     * Works on a bare index rather than an instance: -1 gives Other, 0 gives None and 4 gives
     * Table4.
     */
    public static String toStringTableIndex(int TableIndex)
    {
        String sReturn = "";
        if (TableIndex == -1)
            sReturn = "Other";
        else if (TableIndex == 0)
            sReturn = "None";
        else
            sReturn = "Table" + String.valueOf(TableIndex);
        return sReturn;
    }

    /**
     * Reverses toStringTableIndex without regard to case: table4 gives 4, Other gives -1, and any
     * other text, including a bare Table, gives 0. A non-numeric tail such as Tablex makes
     * parseInt throw NumberFormatException.
     */
    public static int parseTableIndex(String str)
    {
        if (str.length() > 5 && str.substring(0, 5).equalsIgnoreCase("Table"))
        {
            return Integer.parseInt(str.substring(5));
        }
        else if ("Other".equalsIgnoreCase(str))
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    // 对于FieldLocation,UIGrid=>Dtl, UIGridOther=>Other1 有相同的值
    public static final int ebflConstHead = 1;

    public static final EBillFieldLocation ebflNone = new EBillFieldLocation(ebflConstNone);

    public static final EBillFieldLocation ebflHead = new EBillFieldLocation(ebflConstHead);

    public static final int ebflConstDtl = 2;

    public static final EBillFieldLocation ebflDtl = new EBillFieldLocation(ebflConstDtl);

    public static final int ebflConstOther1 = 3;

    public static final EBillFieldLocation ebflOther1 = new EBillFieldLocation(ebflConstOther1);

    public static final int ebflConstUIGrid = ebflConstDtl;

    public static final EBillFieldLocation ebflUIGrid = ebflDtl;

    public static final int ebflConstUIGridOther = ebflConstOther1;

    public static final EBillFieldLocation ebflUIGridOther = ebflOther1;

    public static final int ebflConstUIDataRow = ebflConstDtl;

    public static final EBillFieldLocation ebflUIDataRow = ebflDtl;

    public static final int ebflConstUIFixRow = -1;

    public static final EBillFieldLocation ebflUIFixRow = new EBillFieldLocation(ebflConstUIFixRow);

    public static final int ebflConstUIGroupRow = -2;

    public static final EBillFieldLocation ebflUIGroupRow = new EBillFieldLocation(ebflConstUIGroupRow);

    /**
     * Because ebflUIGrid is the same object as ebflDtl, the detail location also comes out as
     * UIGrid. Any other instance, ebflUIGroupRow included, throws.
     */
    public String toUIString()
    {
        if (this == ebflNone)
            return "None";
        else if (this == ebflHead)
            return "Head";
        else if (this == ebflUIGrid)
            return "UIGrid";
        else if (this == ebflUIGridOther)
            return "UIGridOther";
        else if (this == ebflUIFixRow)
            return "UIFixRow";
        else
            throw (new RuntimeException("未知类型"));
    }

    /**
     * Accepts both the table-style names and the UI names, so Dtl and UIGrid yield the same
     * instance, and an empty string maps to ebflNone.
     */
    public static EBillFieldLocation parseUI(String str)
    {
        if (str.equalsIgnoreCase("") || str.equalsIgnoreCase("None"))
            return ebflNone;
        else if (str.equalsIgnoreCase("Head"))
            return ebflHead;
        else if (str.equalsIgnoreCase("Dtl") || str.equalsIgnoreCase("UIGrid"))
            return ebflUIGrid;
        else if (str.equalsIgnoreCase("Other1") || str.equalsIgnoreCase("UIGridOther"))
            return ebflUIGridOther;
        else if (str.equalsIgnoreCase("UIFixRow"))
            return ebflUIFixRow;
        else
            throw (new RuntimeException("未知类型"));
    }

    /**
     * The UIGrid case label holds the same int as Dtl, so getObject(2) returns the shared detail
     * instance.
     */
    public static EBillFieldLocation getObject(int Value) {
        switch (Value) {
        case ebflConstNone:
            return ebflNone;
        case ebflConstHead:
            return ebflHead;
        case ebflConstUIGrid:
            return ebflUIGrid;
        case ebflConstOther1:
            return ebflOther1;
        case ebflConstUIFixRow:
            return ebflUIFixRow;
        case ebflConstUIGroupRow:
            return ebflUIGroupRow;
        default:
            throw (new RuntimeException("未知类型"));
        }
    }
}
