/*
 * Copy step for role rights on a dictionary bill. It refreshes the role-type flag on the
 * RightModules head control and calls rightCopy, without touching grid locks. RightPaste runs the
 * same steps but calls rightPaste.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class RightCopy implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
		
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightCopy.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		// The use-group flag is reset from ROLETYPE before each call, so the copy uses the current
		// form value rather than whatever an earlier action left on the control.
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		rm.rightCopy();
	}
}
