/*
 * Enters edit for role rights on a dictionary bill. It refreshes the role-type flag, calls
 * rightModify on the RightModules control, and then locks grid 0 in default mode or unlocks it
 * otherwise. These are the reverse of the locks set by cancel and save.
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

public class RightModify implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightModify.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		rm.rightModify();
		// In default mode the grid is locked while rights are being edited; in the other mode it
		// is unlocked so rows can be checked.
		if(rm.isDefaultMode()){
			ui.BFUI().setGridLock(0, true);
		}
		else{
			ui.BFUI().setGridLock(0, false);
		}
	}
}
