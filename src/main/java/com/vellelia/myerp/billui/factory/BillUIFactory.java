/*
 * Holds one process-wide BillUIElementFactory; getInstance returns null until setInstance has been
 * called.
 */
package com.vellelia.myerp.billui.factory;

public class BillUIFactory {

    private static BillUIElementFactory INSTANCE = null;

    public static BillUIElementFactory getInstance() {
        return INSTANCE;
    }

    public static void setInstance(BillUIElementFactory ins) {
        BillUIFactory.INSTANCE = ins;
    }
}
