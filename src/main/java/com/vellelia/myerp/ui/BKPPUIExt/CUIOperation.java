/*
 * Handles bill UI sub-operations, with the factory handing back this same object for any key.
 * doOpt acts only on the GetNo operation and generates a bill number through mdlUIObjectRule. A
 * non-blank parameter string selects the dictionary-type rule; otherwise the configured object
 * rule table is used.
 */
package com.vellelia.myerp.ui.BKPPUIExt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;

public class CUIOperation implements SubOpt, ISubOptFactory {

	public CUIOperation() {
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		Boolean isReverse = Boolean.valueOf(opt.isReverse());
		String sOptKey = opt.getOptKey();
		BillViewer BillUIDoc = context.getBillViewer();
		context.getCurDocIndex();
		context.getBillDocArray();
		BillDocument oDoc = BillUIDoc.getBillDoc();
		String sPara = opt.getParas();

		// The key match ignores case, and every other operation key falls through with no effect.
		if ("GetNo".equalsIgnoreCase(sOptKey)) {
			if (!StringUtil.isBlankOrNull(sPara)) {
				mdlUIObjectRule.GetNoByType(BillUIDoc, sPara);
			} else {
				mdlUIObjectRule.GetNo(BillUIDoc);
			}
		}
	}

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}
}
