/*
 * Holds a global flag marking the application as running in trial mode.
 */
package com.vellelia.myerp.billui;

public class BillUIAppConfig {

    // 指明是试用模式
    public static boolean TrialMode = false;

}
