/*
 * Runs the audit-modify step for the bill in the current viewer by passing that viewer and its
 * BillTypeID field, converted to an int, to mdlBillType.runAuditModify.
 */
package com.vellelia.myerp.billui.subopt.bill;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.BillBaseUI.mdlBillType;

public class B_AuditModify implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer BillUIDoc = context.getBillViewer();
		mdlBillType.runAuditModify(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")));			
	}
}
