/*
 * Runs the check rules for the current bill, choosing between two RunCheckRule overloads by
 * whether splitting the operation's parameters on commas yields any entries.
 */
package com.vellelia.myerp.billui.subopt.bill;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.BillBaseUI.mdlBillType;

public class B_Check implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String[] asPara = StringUtil.split(opt.getParas(), ",");
		
		BillViewer BillUIDoc = context.getBillViewer();
		// Only the first parameter is used, converted to an int and passed after the BillTypeID;
		// any further entries are ignored.
		if (asPara.length > 0) {
			mdlBillType.RunCheckRule(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")), VariantConvertor.toInt(asPara[0]));
		} else {
			mdlBillType.RunCheckRule(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")));
		}		
	}		
}
