/*
 * Hands out plain BillUIForm instances for a viewer, through the BillUIElementFactory contract.
 */
package com.vellelia.myerp.billui.factory;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.common.ui.IBillViewer;

public class ModelBillUIElementFactory implements BillUIElementFactory {

    public BillUIForm newBillUIForm(IBillViewer billViewer) throws Throwable {
        return new BillUIForm(billViewer);
    }
}
