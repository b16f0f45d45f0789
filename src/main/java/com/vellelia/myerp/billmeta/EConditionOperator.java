/*
 * Models query condition operators: ten comparisons with ints 0 to 9 and four logical connectors
 * with ints 101 to 104, each a shared instance. Instances come from paras by int or parse by name.
 * They are rendered back through toString or, for SQL text, through getSQLString, and isRelation
 * separates connectors from comparisons. toString, isRelation and getSQLString all test by
 * reference, so they give meaningful results only for the shared constants.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EConditionOperator extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    /**
     * Public, yet the instance methods compare by reference, so an instance built here matches
     * none of the constants: toString throws and getSQLString returns null.
     */
    public EConditionOperator(int aValue)
    {
        this.set(aValue);
    }

    /**
     * The names match those parse accepts, so parse(op.toString()) returns op for each of the
     * fourteen shared constants.
     */
    public String toString()
    {
        if (this == ecoEqual)
            return "Equal";
        else if (this == ecoEqualAbove)
            return "EqualAbove";
        else if (this == ecoEqualLess)
            return "EqualLess";
        else if (this == ecoAbove)
            return "Above";
        else if (this == ecoLess)
            return "Less";
        else if (this == ecoNotEqual)
            return "NotEqual";
        else if (this == ecoLike)
            return "Like";
        else if (this == ecoIn)
            return "In";
        else if (this == ecoBetween)
            return "Between";
        else if (this == ecoAnd)
            return "And";
        else if (this == ecoOr)
            return "Or";
        else if (this == ecoAndNot)
            return "AndNot";
        else if (this == ecoOrNot)
            return "OrNot";
        else if (this == ecoCustom)
            return "Custom";
        else
            throw (new RuntimeException("未知类型"));
    }

    public static final int ecoConstEqual = 0;

    public static final EConditionOperator ecoEqual = new EConditionOperator(ecoConstEqual);

    public static final int ecoConstEqualAbove = 1;

    public static final EConditionOperator ecoEqualAbove = new EConditionOperator(ecoConstEqualAbove);

    public static final int ecoConstEqualLess = 2;

    public static final EConditionOperator ecoEqualLess = new EConditionOperator(ecoConstEqualLess);

    public static final int ecoConstAbove = 3;

    public static final EConditionOperator ecoAbove = new EConditionOperator(ecoConstAbove);

    public static final int ecoConstLess = 4;

    public static final EConditionOperator ecoLess = new EConditionOperator(ecoConstLess);

    public static final int ecoConstNotEqual = 5;

    public static final EConditionOperator ecoNotEqual = new EConditionOperator(ecoConstNotEqual);

    public static final int ecoConstLike = 6;

    public static final EConditionOperator ecoLike = new EConditionOperator(ecoConstLike);

    public static final int ecoConstIn = 7;

    public static final EConditionOperator ecoIn = new EConditionOperator(ecoConstIn);

    public static final int ecoConstBetween = 8;

    public static final EConditionOperator ecoBetween = new EConditionOperator(ecoConstBetween);

    /**
     * Custom takes the last comparison slot, 9, and the connectors start at 101, so paras rejects
     * every int from 10 to 100.
     */
    public static final int ecoConstCustom = 9;

    public static final EConditionOperator ecoCustom = new EConditionOperator(ecoConstCustom);

    public static final int ecoConstAnd = 101;

    public static final EConditionOperator ecoAnd = new EConditionOperator(ecoConstAnd);

    public static final int ecoConstOr = 102;

    public static final EConditionOperator ecoOr = new EConditionOperator(ecoConstOr);

    public static final int ecoConstAndNot = 103;

    public static final EConditionOperator ecoAndNot = new EConditionOperator(ecoConstAndNot);

    public static final int ecoConstOrNot = 104;

    public static final EConditionOperator ecoOrNot = new EConditionOperator(ecoConstOrNot);

    /**
     * Converts an int to its shared constant: 8 gives ecoBetween, 103 gives ecoAndNot, and an
     * unlisted int such as 10 throws with the int in the message.
     */
    public static EConditionOperator paras(int Value)
    {
        switch (Value)
        {
        case ecoConstEqual:
            return ecoEqual;
        case ecoConstEqualAbove:
            return ecoEqualAbove;
        case ecoConstEqualLess:
            return ecoEqualLess;
        case ecoConstAbove:
            return ecoAbove;
        case ecoConstLess:
            return ecoLess;
        case ecoConstNotEqual:
            return ecoNotEqual;
        case ecoConstLike:
            return ecoLike;
        case ecoConstIn:
            return ecoIn;
        case ecoConstBetween:
            return ecoBetween;
        case ecoConstAnd:
            return ecoAnd;
        case ecoConstOr:
            return ecoOr;
        case ecoConstAndNot:
            return ecoAndNot;
        case ecoConstOrNot:
            return ecoOrNot;
        case ecoConstCustom:
            return ecoCustom;
        default:
            throw (new RuntimeException("未知类型" + Value));
        }
    }

    /**
     * Ignores case, and the exception message carries the rejected text. Null fails with
     * NullPointerException on the first comparison.
     */
    public static EConditionOperator parse(String sOp)
    {
        if (sOp.equalsIgnoreCase("Equal"))
            return ecoEqual;
        else if (sOp.equalsIgnoreCase("EqualAbove"))
            return ecoEqualAbove;
        else if (sOp.equalsIgnoreCase("EqualLess"))
            return ecoEqualLess;
        else if (sOp.equalsIgnoreCase("Above"))
            return ecoAbove;
        else if (sOp.equalsIgnoreCase("Less"))
            return ecoLess;
        else if (sOp.equalsIgnoreCase("NotEqual"))
            return ecoNotEqual;
        else if (sOp.equalsIgnoreCase("Like"))
            return ecoLike;
        else if (sOp.equalsIgnoreCase("In"))
            return ecoIn;
        else if (sOp.equalsIgnoreCase("Between"))
            return ecoBetween;
        else if (sOp.equalsIgnoreCase("And"))
            return ecoAnd;
        else if (sOp.equalsIgnoreCase("Or"))
            return ecoOr;
        else if (sOp.equalsIgnoreCase("AndNot"))
            return ecoAndNot;
        else if (sOp.equalsIgnoreCase("OrNot"))
            return ecoOrNot;
        else if (sOp.equalsIgnoreCase("Custom"))
            return ecoCustom;
        else
            throw (new RuntimeException("未知类型" + sOp));
    }

    /**
     * True only for And, Or, AndNot and OrNot. Custom counts as a comparison here even though
     * getSQLString renders it as and.
     */
    public boolean isRelation()
    {
        return this == ecoAnd || this == ecoOr || this == ecoAndNot || this == ecoOrNot;
    }

    /**
     * Symbolic comparisons come back bare, such as = or >=. Word operators come back with a space
     * on each side, so joining a column, the operator and a value keeps the keyword separate: a +
     * " like " + b. NotEqual renders as !=, and Custom renders the same as And.
     */
    public String getSQLString()
    {
        if (this == ecoEqual)
        {
            return "=";
        }
        else if (this == ecoEqualAbove)
        {
            return ">=";
        }
        else if (this == ecoEqualLess)
        {
            return "<=";
        }
        else if (this == ecoAbove)
        {
            return ">";
        }
        else if (this == ecoLess)
        {
            return "<";
        }
        else if (this == ecoNotEqual)
        {
            return "!=";
        }
        else if (this == ecoBetween)
        {
            return " between ";
        }
        else if (this == ecoLike)
        { // 模糊查询
            return " like ";
        }
        else if (this == ecoIn)
        {
            return " in ";
        }
        else if (this == ecoAnd)
        {
            return " and ";
        }
        else if (this == ecoOr)
        {
            return " or ";
        }
        else if (this == ecoAndNot)
        {
            return " and not ";
        }
        else if (this == ecoOrNot)
        {
            return " or not ";
        }
        else if (this == ecoCustom)
        {
            return " and ";
        }
        else
        {
            // Reached only by an instance that is not one of the fourteen constants.
            return null;
        }
    }
}
