/*
 * Parses the whole parameter string as an integer, such as "-1", and stores it as the parent
 * viewer document's ResultCode; without a parent, nothing happens.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * SetParentDocResult
 * 
 */
public class SetParentDocResult implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (context.getBillViewer().getBillParent() != null) {
			context.getBillViewer().getBillParent().getBillDoc().ResultCode = Integer.valueOf(opt.getParas());
		}
	}
}
