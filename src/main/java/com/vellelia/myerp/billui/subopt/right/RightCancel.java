/*
 * Handles the cancel step for role rights on a dictionary bill. It sets the role-type flag on the
 * RightModules head control and asks the control to cancel. It then sets the lock on grid 0 from
 * the control's mode.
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

public class RightCancel implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());		
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightCancel.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		// Any table type other than dictionary ends the action before the RightModules control is
		// looked up.
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		rm.rightCancel();
		// After cancelling, default mode leaves grid 0 editable and the other mode locks it. These
		// are the opposite locks to the ones RightModify sets.
		if(rm.isDefaultMode()){
			ui.BFUI().setGridLock(0, false);
		}
		else{
			ui.BFUI().setGridLock(0, true);
		}
	}
}
