/*
 * Saves role rights on a dictionary bill, and the path depends on the RightModules control's mode.
 * In default mode, the dictionary record is saved first through ModDictionary. Its callback then
 * saves the rights under the new record ID and clears the cached rights for that ID. In the other
 * mode, the rights are saved directly with -1. Afterwards grid 0 is unlocked in default mode and
 * locked otherwise.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

public class RightSave implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
		
	}
	public void doOpt(BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightSave.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		Env env = App.getEnv(ui);
		final UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		// In default mode the role record itself must exist before its rights, so the rights save
		// runs inside the save callback using the ID that save returns.
		if(rm.isDefaultMode()){
			//先对角色保存
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,ui.getBillDoc().getMetaTable().Key);
			ModDictionary.doDicSave(ui, dic, "","",new ModDictionary.ICallBack() {
				@Override
				public void afterDicSave(BillViewer ui, IDictionary dic, int nID)	throws Throwable {
					//保存权限数据
					rm.rightSave(nID);
					//清除角色权限（系统）
					App.clearMetaRight(nID,App.getEnv(ui));
				}});
		}
		else{
			//保存角色权限
			rm.rightSave(-1);
		}
		// The mode is read again after saving, and the lock is set on grid 0 through the bill form
		// here, not through BFUI as the other actions do.
		if(rm.isDefaultMode()){
			ui.getBillForm().setGridLock(0, false);
		}
		else{
			ui.getBillForm().setGridLock(0, true);
		}
	}
}
