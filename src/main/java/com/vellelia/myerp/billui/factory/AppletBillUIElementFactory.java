/*
 * Hands out NABillUIForm instances as the bill UI form for a given viewer, through the
 * BillUIElementFactory contract.
 */
package com.vellelia.myerp.billui.factory;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.NABillUIForm;
import com.vellelia.myerp.common.ui.IBillViewer;

public class AppletBillUIElementFactory implements BillUIElementFactory {
    public BillUIForm newBillUIForm(IBillViewer billViewer) throws Throwable {
        return new NABillUIForm(billViewer);
    }
}
