/*
 * Creation contract for bill UI forms, each built around a supplied bill viewer.
 */
package com.vellelia.myerp.billui.factory;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.common.ui.IBillViewer;

public interface BillUIElementFactory {
    BillUIForm newBillUIForm(IBillViewer billViewer) throws Throwable;
}
