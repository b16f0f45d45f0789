/*
 * Loads the rights of the role in the active dictionary row into the RightModules head control. It
 * gets an optional dictionary filter from the field's first filter expression and the role ID from
 * the active row. It then prepares the control's environment, use-group flag, enabled state and
 * filter before calling rightLoad.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

public class RightLoad implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
		
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightLoad.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		// An active row of 0 or less means no role record is selected, so nothing is loaded.
		if(ui.getActiveRow() <=0 ) return ;
		String sDicFilter = "";
		BillMetaField fld = ui.getMetaTable().MetaFields.Item("RightModules");
		// Only the first filter of the RightModules field is evaluated, through the viewer's
		// expression engine. With no filters, sDicFilter stays empty and the control's filter is
		// left as it was.
		if (fld.Filters != null && fld.Filters.Count.intValue() > 0){
			sDicFilter = ui.getUIExp().evaluateString(fld.Filters.getFilter(0));
		}
		// The role ID is read from the form row, not the row index; for example, row 3 may map to
		// role ID 17.
		int roleID = ModDictionary.getRowID(ui.getBillForm(), ui.getActiveRow());
		UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setEnv(App.getEnv(ui));
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		// In default mode the control is disabled before loading, so the loaded rights show
		// read-only.
		if(rm.isDefaultMode()) rm.setEnabled(false);
		// A blank or null evaluated filter is skipped, so an expression that yields an empty
		// string does not clear a filter set earlier.
		if(!StringUtil.isBlankOrNull(sDicFilter))
			rm.setRightDicFilter(sDicFilter);
		rm.rightLoad(roleID);
	}
}
