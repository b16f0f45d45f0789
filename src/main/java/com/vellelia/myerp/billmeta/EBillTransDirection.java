/*
 * Represents a bill's transaction direction as four shared instances, Debit -1, In 1, Out 2 and
 * All 3, with conversions between instance, name and int.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillTransDirection extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    /**
     * Public, but toString compares by reference. An instance made here, rather than taken from
     * the constants, parse or getObject, throws in toString even when its value is 1.
     */
    public EBillTransDirection(int aValue)
    {
        this.set(aValue);
    }

    public String toString()
    {
        if (this == ebtdIn)
            return "In";
        else if (this == ebtdOut)
            return "Out";
        else if (this == ebtdAll)
            return "All";
        else if (this == ebtdDebit)
            return "Debit";
        else
            throw (new RuntimeException("未知类型"));
    }

    public static EBillTransDirection parse(String str)
    {
        if (str.equalsIgnoreCase("In"))
            return ebtdIn;
        else if (str.equalsIgnoreCase("Out"))
            return ebtdOut;
        else if (str.equalsIgnoreCase("All"))
            return ebtdAll;
        else if (str.equalsIgnoreCase("Debit"))
            return ebtdDebit;
        else
            throw (new RuntimeException("未知类型"));
    }

    public static final EBillTransDirection ebtdDebit = new EBillTransDirection(-1);

    public static final EBillTransDirection ebtdIn = new EBillTransDirection(1);

    public static final EBillTransDirection ebtdOut = new EBillTransDirection(2);

    public static final EBillTransDirection ebtdAll = new EBillTransDirection(3);

    /**
     * An unknown int throws with the value appended to the message; for example, 0 yields a
     * message ending in 0.
     */
    public static EBillTransDirection getObject(int Value)
    {
        switch (Value)
        {
        case -1:
            return ebtdDebit;
        case 1:
            return ebtdIn;
        case 2:
            return ebtdOut;
        case 3:
            return ebtdAll;
        default:
            throw (new RuntimeException("未知类型" + Value));
        }
    }

}
