/*
 * Looks up the field whose key is the first parameter in the current document's meta table and
 * runs that field's button-click trigger against the current viewer.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 运行字段单击按钮引发的触发器
 */
public class RunFieldButtonClickTrigger implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillMetaField oFld = context.getCurDoc().getMetaTable().MetaFields.Item(opt.getPara(0));
		ModUITrigger.processButtonClickTrigger(context.getBillViewer(), oFld);
	}

}
