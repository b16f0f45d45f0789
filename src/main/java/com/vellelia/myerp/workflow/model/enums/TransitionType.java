/*
 * Maps transition kinds to and from the lowercase strings held in the N_ constants. parse matches
 * case-insensitively and toString gives the constant's string back, so toString(Split) yields
 * "split" and parse("SPLIT") yields Split.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum TransitionType
{
    /**
     * 普通。
     */
    Normal,
    
    /**
     * split。
     */
    Split,

    /**
     * join。
     */
    Join;

    public static final String N_Normal = "normal";

    public static final String N_Split = "split";
    
    public static final String N_Join = "join";

    public static TransitionType parse(String transitionType)
    {
        // Stays null when the text matches no constant, and also for a null argument.
        TransitionType value = null;

        if (N_Normal.equalsIgnoreCase(transitionType))
        {
            value = Normal;
        }
        else if (N_Split.equalsIgnoreCase(transitionType))
        {
            value = Split;
        }
        else if (N_Join.equalsIgnoreCase(transitionType))
        {
            value = Join;
        }

        return value;
    }

    public static String toString(TransitionType transitionType)
    {
        // Each current constant has a case below, so this empty default is always replaced.
        String value = "";

        // A null argument throws NullPointerException here.
        switch (transitionType)
        {
            case Normal:
            {
                value = N_Normal;
                break;
            }
            case Split:
            {
                value = N_Split;
                break;
            }
            case Join:
            {
                value = N_Join;
                break;
            }
        }

        return value;
    }

}
