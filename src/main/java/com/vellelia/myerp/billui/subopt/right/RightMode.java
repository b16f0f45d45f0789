/*
 * Switches the RightModules control between default mode and the other mode, and rebuilds grid 0
 * to match. Default mode hides the grid's check boxes, unlocks the grid and resets the navigation
 * marks. The other mode shows check boxes, locks the grid and installs two listeners, once each.
 * The grid listener turns user check changes into role-ID edits on the control. The navigation
 * listener turns role-ID lists from the control into grid check marks. Both listeners outlive the
 * switch, so each checks the mode on every event.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridListener;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.rights.IRightNavListener;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.util.ArrayList;

public class RightMode implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.doOpt(context.getBillViewer(),opt.getOptKey());
		
	}
	public void doOpt(final BillViewer ui,String optKey) throws Throwable {
		DebugUtil.debug(">RightMode.itemkey=" + ui.getDicTreeInfo(0).getItemKey());
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if(oTbl.TableType != EBillTableType.ebttDictionary) return ;
		final UnitRightModules rm = (UnitRightModules)ui.getBillForm().getHeadCtrl("RightModules").getType();
		rm.setUseGroup(ui.getValue("ROLETYPE") == Integer.valueOf(2));
		// The mode must flip before the branch below, because the branch reads isDefaultMode to
		// decide the new grid state.
		rm.rightModeChange();	//切换默认选中模式和非选中模式
		ui.BFUI().getGrid(0).getModel().setTreeColumn(0);
		if(rm.isDefaultMode()){
			ui.BFUI().getGrid(0).getModel().setTreeHasCheck(false); //表格的列的单选框不显示
			ui.BFUI().setGridLock(0, false);
			// Clears any red or unchecked marks left from the other mode by checking every
			// navigation row again.
			RightCommon.refreshNav(ui);
		}
		else{
			ui.BFUI().getGrid(0).getModel().setTreeHasCheck(true);  //表格的列的单选框显示 
			ui.BFUI().setGridLock(0, true);						//界面右边的表格不可编辑修改
			// The listener is installed only when none is present, so repeated mode switches do
			// not stack handlers; it stays attached after a return to default mode.
			if(ui.BFUI().getGrid(0).getGridListener() == null){
				ui.BFUI().getGrid(0).setGridListener(new IGridListener(){					//表格中记录的选中监听,不显示单选框无效
					@Override
					public void fireRowCheckChanged(int currRow, boolean checked) {
						try{
							System.out.println(">>>>fireRowCheckChanged=" + currRow + "," + checked);
							// The listener stays attached in default mode, so it must ignore
							// events there.
							if(rm.isDefaultMode()) return ;
							BillFormTableModel2 model = ui.BFUI().getGrid(0).getModel();
							// Rows above 1 are single roles. Checking a row removes its role ID
							// from the control's list and turns it black; unchecking adds the ID
							// and turns it red. Row 0 is never handled here.
							if(currRow > 1){
								//1.对单个记录处理
								int roleID = ModDictionary.getRowID(ui.getBillForm(), currRow);
								if(checked) rm.removeRoleID(roleID);
								else rm.addRoleID(roleID);
								model.setCellForeColor(currRow, 0, checked ? Color.BLACK : Color.RED);
							}
							// Row 1 acts as select-all. Its state is copied to every row from 2
							// up, with the same ID add-or-remove and colouring per row; for
							// example, unchecking row 1 with 5 rows adds the role IDs of rows 2, 3
							// and 4.
							if(currRow == 1){
								//2.全选中部分记录
								int count = model.getRowCount();
								for(int row = 2;row < count;row++){
									int roleID = ModDictionary.getRowID(ui.getBillForm(), row);
									if(checked) rm.removeRoleID(roleID);
									else rm.addRoleID(roleID);
									model.setRowChecked(row, checked);
									model.setCellForeColor(row, 0, checked ? Color.BLACK : Color.RED);
								}
							}
						}
						catch(Throwable ex){
							App.showErrorBox(ex);
						}
					}}); 
			}
			// The navigation listener is likewise set only once, and later events are gated on the
			// mode.
			if(rm.getNavListener() == null){
			rm.setNavListener(new IRightNavListener(){
				@Override
				public void setSelectedIDs(ArrayList<Integer> ids) {
					//当目录树中有多个记录选中时，调用此处，对表格中对应记录设为选中
					try{
						System.out.println(">changemode.setSelectedIDs=" + ids.size());
						if(rm.isDefaultMode()) return ;
						BillFormTableModel2 model = ui.BFUI().getGrid(0).getModel();
						int count = model.getRowCount();
						for(int row = 0;row < count;row++){
							boolean sel = true;
							int roleID = ModDictionary.getRowID(ui.getBillForm(), row);
							// A row stays checked if its role ID is in ids or equals 1; for
							// example, with ids [5,7], role 5 and role 1 stay black and role 9
							// turns red and unchecked.
							if(!ids.contains(roleID) && roleID != 1) sel = false;
							model.setRowChecked(row, sel);
							model.setCellForeColor(row, 0, sel ? Color.BLACK : Color.RED);
						}
						ui.BFUI().getGrid(0).redraw();
					}
					catch(Throwable ex){
						App.showErrorBox(ex);
					}
				}
				@Override
				public void setUnSelectedIDs(ArrayList<Integer> ids) {
					//当目录树中有多个记录非选中时，调用此处，对表格中对应记录设为非选中
					try{
						System.out.println(">changemode.setUnSelectedIDs=" + ids.size());
						if(rm.isDefaultMode()) return ;
						BillFormTableModel2 model = ui.BFUI().getGrid(0).getModel();
						int count = model.getRowCount();
						for(int row = 0;row < count;row++){
							boolean sel = true;
							int roleID = ModDictionary.getRowID(ui.getBillForm(), row);
							// This is the inverse of setSelectedIDs: rows whose ID is in ids are
							// unchecked and red, except role ID 1, which is always kept checked.
							if(ids.contains(roleID) && roleID != 1) sel = false;
							model.setRowChecked(row, sel);
							model.setCellForeColor(row, 0, sel ? Color.BLACK : Color.RED);
						}
						ui.BFUI().getGrid(0).redraw();
					}
					catch(Throwable ex){
						App.showErrorBox(ex);
					}
				}});
			}
		}
	}
}
