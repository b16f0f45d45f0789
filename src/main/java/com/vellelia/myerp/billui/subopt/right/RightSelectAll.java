/*
 * Selects all rights for the current record on a dictionary bill, or saves the rights when the
 * control is not in default mode. It then marks the RightModules field's xattr JSON with
 * WebCheckTreeItem true, which touches field metadata shared with later readers of that field.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

import net.sf.json.JSONObject;

public class RightSelectAll implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightSave.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		final UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		if(rm.isDefaultMode()){
			// The ID value is turned into text and parsed as a double before truncation, so a
			// value shown as "12.0" becomes 12.
			int curID = Double.valueOf("" + ui.getValue("ID")).intValue();
			// An ID of 0 or less means the record has not been saved yet, so select-all is
			// skipped.
			if(curID > 0){
				//先对当前选中记录进行全选
				rm.rightSelectAll(curID);
			}
		}
		else{
			//保存角色权限
			rm.rightSave(-1);
		}
		//设置包含前端控件
		BillMetaField fld = oTbl.MetaFields.Item("RightModules");
		String xattr = fld.getXattr();
		JSONObject json = null;
		// A null xattr starts a new JSON object. An existing one is parsed so its other keys are
		// kept, and WebCheckTreeItem is added or overwritten.
		if(xattr == null) json = new JSONObject();
		else json = JSONObject.fromObject(xattr);
		json.put("WebCheckTreeItem", true);
		fld.setXattr(json.toString());
	}
}
