/*
 * Evaluates the operation's parameter text as an expression against the viewer's table, passing
 * the expression property type and a fixed label string to the evaluator.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

public class DoEvaluateFormula
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        BillViewer viewer = context.getBillViewer();
        viewer.getUIExp().evaluate(viewer.getMetaTable(), EBillProperty.ebpExp, opt.getParas(), "\u8ba1\u7b97\u5b50\u64cd\u4f5c\u7684\u8868\u8fbe\u5f0f");
    }
}
