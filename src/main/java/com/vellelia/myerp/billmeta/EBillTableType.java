/*
 * Names the kinds of bill table as shared instances wrapping ints and converts them to and from
 * names and ints. toString matches by value through get(), so any instance with a listed value
 * prints. IsTableTypeHasUI matches by reference, so it is true only for the exact shared
 * constants. parse and getObject hand out those shared constants, which keeps the reference test
 * meaningful for what they return.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillTableType extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    public static final int ebttConstBill = 1;

    /**
     * Package-private, so outside code reaches instances only through the constants, parse and
     * getObject.
     */
    EBillTableType(int aValue)
    {
        this.set(aValue);
    }

    /**
     * Compares get() values, not references, so an instance built in this package with value 3
     * still prints Sum. A value with no branch throws RuntimeException.
     */
    public String toString()
    {
        if (this.get() == ebttBill.get())
            return "Bill";
        else if (this.get() == ebttDictionary.get())
            return "Dictionary";
        else if (this.get() == ebttMultiBill.get())
            return "MultiBill";
        else if (this.get() == ebttDetail.get())
            return "Detail";
        else if (this.get() == ebttSum.get())
            return "Sum";
        else if (this.get() == ebttBalance.get())
            return "Balance";
        else if (this.get() == ebttOther.get())
            return "Other";
        else if (this.get() == ebttView.get())
            return "View";
        else if (this.get() == ebttHook.get())
            return "Hook";
        else if (this.get() == ebttReport.get())
            return "Report";
        else if (this.get() == ebttAna.get())
            return "Analysis";
        else if (this.get() == ebttDetailVirtual.get())
            return "DetailVirtual";
        else if (this.get() == ebttPeriodSum.get())
            return "PeriodSum";
        else if (this.get() == ebttMultiDictionary.get())
            return "MultiDictionary";
        else if (this.get() == ebttMultiReport.get())
            return "MultiReport";
        else
            throw (new RuntimeException("未知类型"));
    }

    /**
     * Case-insensitive inverse of toString: Analysis gives ebttAna and detailvirtual gives
     * ebttDetailVirtual. Any other text throws, and null fails on the first equalsIgnoreCase call
     * with NullPointerException.
     */
    public static EBillTableType parse(String str)
    {
        if (str.equalsIgnoreCase("Bill"))
            return ebttBill;
        else if (str.equalsIgnoreCase("Dictionary"))
            return ebttDictionary;
        else if (str.equalsIgnoreCase("MultiBill"))
            return ebttMultiBill;
        else if (str.equalsIgnoreCase("Detail"))
            return ebttDetail;
        else if (str.equalsIgnoreCase("Sum"))
            return ebttSum;
        else if (str.equalsIgnoreCase("Balance"))
            return ebttBalance;
        else if (str.equalsIgnoreCase("Other"))
            return ebttOther;
        else if (str.equalsIgnoreCase("View"))
            return ebttView;
        else if (str.equalsIgnoreCase("Hook"))
            return ebttHook;
        else if (str.equalsIgnoreCase("Report"))
            return ebttReport;
        else if (str.equalsIgnoreCase("Analysis"))
            return ebttAna;
        else if (str.equalsIgnoreCase("DetailVirtual"))
            return ebttDetailVirtual;
        else if (str.equalsIgnoreCase("PeriodSum"))
            return ebttPeriodSum;
        else if (str.equalsIgnoreCase("MultiDictionary"))
            return ebttMultiDictionary;
        else if (str.equalsIgnoreCase("MultiReport"))
            return ebttMultiReport;
        else
            throw (new RuntimeException("未知类型"));
    }

    /**
     * Uses the literal 1, the same value as ebttConstBill declared above.
     */
    public static final EBillTableType ebttBill = new EBillTableType(1);

    public static final int ebttConstDetail = 2;

    public static final EBillTableType ebttDetail = new EBillTableType(ebttConstDetail);

    public static final int ebttConstSum = 3;

    public static final EBillTableType ebttSum = new EBillTableType(ebttConstSum);

    public static final int ebttConstBalance = 4;

    public static final EBillTableType ebttBalance = new EBillTableType(ebttConstBalance);

    /**
     * Declared out of numeric order: value 13 sits between Balance and Other.
     */
    public static final int ebttConstPeriodSum = 13;

    public static final EBillTableType ebttPeriodSum = new EBillTableType(ebttConstPeriodSum);

    public static final int ebttConstOther = 5;

    public static final EBillTableType ebttOther = new EBillTableType(ebttConstOther);

    public static final int ebttConstView = 6;

    public static final EBillTableType ebttView = new EBillTableType(ebttConstView);

    public static final int ebttConstHook = 7;

    public static final EBillTableType ebttHook = new EBillTableType(ebttConstHook);

    public static final int ebttConstReport = 8;

    public static final EBillTableType ebttReport = new EBillTableType(ebttConstReport);

    public static final int ebttConstAna = 9;

    public static final EBillTableType ebttAna = new EBillTableType(ebttConstAna);

    public static final int ebttConstDetailVirtual = 10;

    public static final EBillTableType ebttDetailVirtual = new EBillTableType(ebttConstDetailVirtual);

    public static final int ebttConstDictionary = 11;

    public static final EBillTableType ebttDictionary = new EBillTableType(ebttConstDictionary);

    public static final int ebttConstMultiBill = 12;

    public static final EBillTableType ebttMultiBill = new EBillTableType(ebttConstMultiBill);

    public static final int ebttConstVirtualDictionary = 13;

    public static final EBillTableType ebttVirtualDictionary = new EBillTableType(ebttConstVirtualDictionary);

    public static final int ebttConstMultiDictionary = 14;

    public static final EBillTableType ebttMultiDictionary = new EBillTableType(ebttConstMultiDictionary);

    public static final int ebttConstMultiReport = 15;

    public static final EBillTableType ebttMultiReport = new EBillTableType(ebttConstMultiReport);

    public static final int ebttConstVest = 16;

    public static final EBillTableType ebttVest = new EBillTableType(ebttConstVest);

    /**
     * Tests by reference against nine types: View, Report, Bill, Analysis, Hook, Dictionary,
     * MultiBill, MultiDictionary and MultiReport. Every other constant, and any instance that is
     * not one of those exact objects, gives false. A null argument also gives false rather than
     * throwing.
     */
    public static boolean IsTableTypeHasUI(EBillTableType TableType)
    {
        return TableType == ebttView || TableType == ebttReport || TableType == ebttBill || TableType == ebttAna
                || TableType == ebttHook || TableType == ebttDictionary || TableType == ebttMultiBill
                || TableType == ebttMultiDictionary || TableType == ebttMultiReport;
    }

    /**
     * Maps an int to its shared constant with a switch on the int constants; for example, 9 gives
     * ebttAna and 13 gives ebttPeriodSum. An int with no case throws RuntimeException.
     */
    public static EBillTableType getObject(int Value)
    {
        switch (Value)
        {
        case ebttConstBill:
            return ebttBill;
        case ebttConstDetail:
            return ebttDetail;
        case ebttConstSum:
            return ebttSum;
        case ebttConstBalance:
            return ebttBalance;
        case ebttConstOther:
            return ebttOther;
        case ebttConstView:
            return ebttView;
        case ebttConstHook:
            return ebttHook;
        case ebttConstReport:
            return ebttReport;
        case ebttConstAna:
            return ebttAna;
        case ebttConstDetailVirtual:
            return ebttDetailVirtual;
        case ebttConstDictionary:
            return ebttDictionary;
        case ebttConstMultiBill:
            return ebttMultiBill;
        case ebttConstPeriodSum:
            return ebttPeriodSum;
        case ebttConstMultiDictionary:
            return ebttMultiDictionary;
        case ebttConstMultiReport:
            return ebttMultiReport;
        default:
            throw (new RuntimeException("未知类型"));
        }
    }
}
