package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.TabShortCutItem;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.common.BillUIProfile;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.billui.multithread.AsyncWorkExecutor;
import com.vellelia.myerp.billui.multithread.BillFormUIUpdater;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.document.ui.DocumentUIManager;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	// 纯UI操作类 放在这里
	protected IUIOperationCenter uiOperationCenter = null;
	int _toolbarTextAlign = 0;
	
	protected IBillFormToolBar toolBar = null;
	
	private boolean _hasEverWorkItemAttached = false; // 是否曾挂接过工作项
	private boolean _workflowAttached = false; // 单据是否已挂接流程
	private boolean _workflowStarted = false; // 单据是否已启动流程
	private HashMapKeyIgnoreCase<Integer> _denyOpts = null; // 外部流程中对此单据禁用的操作
	
	private boolean asyncLoadOperation = false;// 是否异步加载按钮 默认false 同步加载
	
	protected BillViewer billViewer;
	protected BillForm billForm;
	protected OperationListener optListener;
	
	/**
	 * Rebuilds the toolbar. It clears shortcuts and the non-specific buttons, adds the workflow
	 * operations and then the configured operations, then restores the shortcuts.
	 */
	public void syncAddOperation(boolean bMultiThread) throws Throwable {
		if (billForm == null) {
			return;
		}
		BillMetaLinkedTable metaTable = getMetaTable();
		
		// 1、取单据及外部流程禁用的操作
		BillDocument doc = getBillDoc();
		_denyOpts = billViewer.getExternalWorkflowDenyOpts();
		
		// The workflow state is queried only when a workflow key is set. Otherwise the attached
		// and started flags keep their values from an earlier call, which start as false.
		if (doc != null && doc.workflowEntry != null && !doc.workflowEntry.workflowKey.isEmpty()) {// 存在流程
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(112);
			int WFExtendBillID = DocumentUIManager.getDocunment(doc.getWorkflowDocType(), metaTable.getParentMetaData()).getExtendBillID(doc);
			data.setRefBillID(WFExtendBillID);
			data.addData(1, doc.getWorkflowDocType());
			
			WorkflowDocument resultData = BKMWorkflowRequest.invokeService(data, App.getEnv(billViewer));
			
			if (resultData != null && resultData.getRowSetCount() > 0) {
				doc.rstWorkflowData = resultData.getRowSet(0);
			} else {
				// Clearing the row set on an empty result keeps isWorkflowAttached and
				// isWorkflowStarted from reading stale data.
				doc.rstWorkflowData = null;
			}
			
			this._workflowAttached = doc.isWorkflowAttached();
			this._workflowStarted = doc.isWorkflowStarted();
		}
		// 2、记录是否存在没有注册的工作项的
		boolean workItemAttached = billViewer.getNoregWorkItemCount() > 0;
		// The flag is sticky: once a work item has been seen, it stays true across later rebuilds
		// even if the count drops back to zero.
		if (!_hasEverWorkItemAttached) {
			_hasEverWorkItemAttached = workItemAttached;
		}
		
		// 3、清空UI上已有的所有快捷键
		clearSysShortCut();
		
		// 4、先清空特有操作之外的按钮
		BillFormUIUpdater uiUpdater = null;
		// Mode 0 clears the existing buttons before any are added.
		uiUpdater = new BillFormUIUpdater(new BillFormToolBarMan(this, this.toolBar, 0));
		uiUpdater.update(bMultiThread);
		
		// 5、遍历此表格，加入相关操作
		HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();
		
		int lOptCount = 0;
		BillMetaData metaData = metaTable.getParentMetaData();
		// (5)、外部流程的操作
		lOptCount += pAddExternalWorkflowOpt(metaData, metaTable, bMultiThread, expEvalCache);
		DebugUtil.debugLogger("BillUIForm.syncAddOperation.pAddExternalWorkflowOpt.lOptCount:" + lOptCount);
		// (6)、如果是主表还要判断此表格是否要加入表格内的流程
		if (metaTable.TableType == EBillTableType.ebttBill) {
			lOptCount = pAddInWorkFlowOpt(metaData, metaTable, bMultiThread, expEvalCache, workItemAttached);
		}
		DebugUtil.debugLogger("BillUIForm.syncAddOperation.pAddInWorkFlowOpt.lOptCount:" + lOptCount);
		
		// 6、遍历确定可用的按钮
		List<String> vOptKey = new ArrayList<String>();
		// A colon-separated list passed in from outside replaces the table's own operation list.
		String sValidOptsPara = billViewer.msVaildOpts; // 从外部传入的允许的操作
		if (sValidOptsPara.length() > 0) {// 有指定允许使用哪些操作
			getToolBar();
			
			BillHelper.GetStringArrayFromStr(sValidOptsPara, (ArrayList<String>) vOptKey, ":");
		} else { // 没有指定,则采用 metaTable的可用Opt操作
			vOptKey = metaTable.getUIOptKeys();
		}
		if (!vOptKey.isEmpty()) {
			Iterator<String> itOptKey = vOptKey.iterator();
			boolean bSubMenu = false;
			boolean bFoundSubMenuParent = false;
			IDropDownButton ddb = null;
			boolean subMenuParentCheckPassed = false;
			boolean fireCommandForParent = false;
			String sToolTip = null;
			BillUIIconHelper iconHelper = BillUIHelp.getUIIconHelper(metaTable.Key);
			while (itOptKey.hasNext()) {
				String sOptKey = itOptKey.next();
				// A separator is added only after an existing button, so the toolbar never starts
				// with one.
				if (sOptKey.equalsIgnoreCase("AbrSeparator")) {
					// 仅在工具条上已有按钮时才加分割线
					IUIOptComponent o = null;
					if (getToolBar().getUIOptButtonCount() > 0) {
						o = getToolBar().getUIOptButtonAtIndex(getToolBar().getUIOptButtonCount() - 1);
					}
					
					if (o != null) {
						getToolBar().addSeparator();
					}
					continue;
				}
				// "|" opens a dropdown, and the next key becomes its parent button. A second "|"
				// before "||" makes the parent's main button run its own operation. It also
				// replaces the dropdown started by the first "|".
				if (sOptKey.equals("|")) { // 子菜单的第一个
					if (bSubMenu) {
						fireCommandForParent = true;
					}
					bSubMenu = true;
					bFoundSubMenuParent = true;
					ddb = newDropDownButton();
					continue;
				} else if (sOptKey.equals("||")) {
					bSubMenu = false;
					if (ddb != null && ddb.getItemCount() != 0) {
						uiUpdater = new BillFormUIUpdater(new BillFormToolBarAddItemWork(this, getToolBar(), ddb, false, App.isWebMid()));
						uiUpdater.update(bMultiThread);
						lOptCount++;
					}
					continue;
				}
				BillMetaUIOpt oUIOpt = metaTable.getUIOpt(sOptKey);
				String sOptCaption;
				
				if (oUIOpt != null) {
					sOptCaption = App.t(metaTable.Key, oUIOpt.Caption);
				} else {
					sOptCaption = App.t(metaTable.Key, sOptKey);
				}
				
				if (bSubMenu == false) {
					// An operation that passes the gray check is added even when checkUIOpt fails.
					// It is then shown disabled.
					boolean bCheckUIOptGrayPass = pCheckUIOptGray(oUIOpt, false, null, expEvalCache);
					
					// 对于可以灰化的UIOPt一定要加上
					if (bCheckUIOptGrayPass || ModUICommon.checkUIOpt(oUIOpt, false, null, billViewer, null)) {
						lOptCount++;
						
						addBtn(metaData, oUIOpt, sOptCaption, sOptKey, sOptKey, false, null, bMultiThread, expEvalCache, bCheckUIOptGrayPass, false, workItemAttached, iconHelper);
					}
				} else {
					if (bFoundSubMenuParent) {
						String iconName = "";
						if (oUIOpt != null) {
							iconName = oUIOpt.Icon;
						}
						ImageIcon icon = iconHelper.getIcon(iconName + BillFormSkin.toolBarButtonimageType);
						
						subMenuParentCheckPassed = ModUICommon.checkUIOpt(oUIOpt, false, null, billViewer, expEvalCache);
						ddb.setOptKey(sOptKey);
						ddb.setText(sOptCaption);
						ddb.setIcon(icon);
						
						bFoundSubMenuParent = false;
						IUIOptComponent mainButton = ddb.getMainButton();
						// 灰化也要显示按钮,但不能执行操作
						if (subMenuParentCheckPassed) {
							ddb.setMainButtonAvailable(fireCommandForParent);
							IUIOperation uiOpt = uiOperationCenter.getUIOperation(sOptKey);
							// 该菜单仍然可用
							if (fireCommandForParent) {
								mainButton.setOptKey(sOptKey);
								mainButton.setUIOperation(uiOpt);
							}
							sToolTip = sOptCaption;
							if (!StringUtil.isBlankOrNull(oUIOpt.ShortCuts)) {
								sToolTip += "(" + oUIOpt.ShortCuts + ")";
								addShortCut(sOptKey, oUIOpt, uiOpt);
							}
							mainButton.setToolTipText(sToolTip);
							ddb.setOptEnabled(subMenuParentCheckPassed);
						} else {
							ddb.setOptEnabled(false);
						}
						// Reset so that firing the parent applies only to this dropdown.
						fireCommandForParent = false;
					} else {
						addMenuItem(metaTable, ddb, sOptCaption, sOptKey, sOptKey, false, null, expEvalCache, workItemAttached);
					}
				}
			}
		}
		// Mode 1 runs only when at least one operation was added.
		if (lOptCount > 0) {
			uiUpdater = new BillFormUIUpdater(new BillFormToolBarMan(this, this.toolBar, 1));
			uiUpdater.update(bMultiThread);
		}
		
		// 把分组合并在末尾
		uiUpdater = new BillFormUIUpdater(new BillFormToolBarAddItemWork(this, this.toolBar, null, true, App.isWebMid()));
		uiUpdater.update(bMultiThread);
		
		// tab的切换快捷键
		LinkedList<TabShortCutItem> arrTab = billForm.getTabShortCut();
		if (arrTab != null) {
			Iterator<TabShortCutItem> it = arrTab.iterator();
			TabShortCutItem tabItem = null;
			while (it.hasNext()) {
				tabItem = it.next();
				addTabSwitchShortCut(tabItem.shortCut, tabItem.key);
			}
		}
		
		// 复位系统快捷键
		initSysShortCut();
	}
	
	protected void addShortCut(String sOptKey, BillMetaUIOpt oUIOpt, IUIOperation uiOpt) {
	}
	
	// 给不同的端复写
	protected IDropDownButton newDropDownButton() {
		return new ModelDropDownButton();
	}
	
	// 判断外部工作流创建的操作是否可用
	private boolean checkExternalWorkflowOptUsable(BillMetaUIOpt metaUIOpt, String sOrgOptKey, boolean workItemAttached) {
		if (metaUIOpt.IsInExternalWorkflow) {
			return true;
		}
		
		// 1、已启动
		if (_workflowStarted && !_hasEverWorkItemAttached || billViewer.isWorkItemLock()) {
			return !metaUIOpt.DataAffect;
		}
		// 2、已创建工作项
		else if (_hasEverWorkItemAttached) {
			if (_denyOpts != null) {
				return !_denyOpts.containsKey(sOrgOptKey);
			} else {
				return !metaUIOpt.DataAffect;
			}
			
		} else { // 3、还没启动
			return true;
		}
	}
	
	protected IUIOptButton createUIOptButton(ActionListener listener, String text, Icon icon, int textAlign) {
		return new ModelUIOptButton(text, icon);
	}
	
	protected IUIOptToggleButton createUIOptToggleButton(ActionListener listener, String text, Icon icon, int textAlign) {
		return new ModelUIOptToggleButton(text, icon);
	}
	
	private IUIOptComponent addBtn(BillMetaData MetaData, BillMetaUIOpt metaUIOpt, String sOptCaption, String sOrgOptKey, String sOptKey, boolean bReserve, BillMetaWorkFlowItem oWFItem,
			boolean bMultiThread, HashMap<String, Boolean> expEvalCache, boolean bCheckUIOptGrayPass, boolean reCalcGray, boolean workItemAttached, BillUIIconHelper iconHelper) throws Throwable {
		IUIOptComponent uiOptButton = null;
		
		BillMetaUIOpt oUIOpt = metaUIOpt;
		if (oUIOpt == null) {
			return null;
		} else {
			
			boolean bUIOptCheckedPass = ModUICommon.checkUIOpt(oUIOpt, bReserve, oWFItem, billViewer, expEvalCache);
			
			// Workflow buttons pass false for the gray flag and have it recomputed here with the
			// reserve flag and workflow item.
			if (reCalcGray) {
				bCheckUIOptGrayPass = pCheckUIOptGray(oUIOpt, bReserve, oWFItem, expEvalCache);
			}
			// 判断操作按钮在外部流程的创建下是否还可用，如果不可用启动外部流程后他将灰掉，如果可用启动外部流程后他将不是灰的
			getBillDoc();
			
			// A workflow denial clears both flags, so the button is not created at all rather than
			// grayed.
			boolean bUIOptCheckedPassInWorkflow = checkExternalWorkflowOptUsable(metaUIOpt, sOrgOptKey, workItemAttached);
			if (!bUIOptCheckedPassInWorkflow) {
				bUIOptCheckedPass = false;
				bCheckUIOptGrayPass = false;
			}
			sOptCaption = App.t(getMetaKey(), sOptCaption);
			if (bUIOptCheckedPass || bCheckUIOptGrayPass) { // 创建该按钮
				
				sOptCaption = getBillViewer().getUIExp().getString(oUIOpt, EMetaOptProperty.emopCaption, sOptCaption);
				
				String iconName;
				if (bReserve) {// 保留操作使用保留图标
					iconName = oUIOpt.ReserveIcon;
				} else {
					iconName = oUIOpt.Icon;
				}

				ImageIcon icon = iconHelper.getIcon(iconName + BillFormSkin.toolBarButtonimageType);
				IUIOperation uiOpt = uiOperationCenter.getUIOperation(sOptKey);
				// Any Checked value other than blank or "False" makes a toggle button. Its
				// selected state is the evaluated expression, defaulting to false.
				if (!StringUtil.isBlankOrNull(oUIOpt.Checked) && !"False".equalsIgnoreCase(oUIOpt.Checked)) {
					IUIOptToggleButton btn = this.createUIOptToggleButton(optListener, sOptCaption, icon, _toolbarTextAlign);
					btn.setOptKey(sOptKey);
					btn.setUIOperation(uiOpt);
					String sToolTip = sOptCaption;
					if (!StringUtil.isBlankOrNull(oUIOpt.ShortCuts)) {
						sToolTip += "(" + oUIOpt.ShortCuts + ")";
					}
					btn.setToolTipText(sToolTip);
					// A button created only because it passed the gray check ends up disabled.
					btn.setEnabled(bUIOptCheckedPass);
					boolean checked = billViewer.evaluateBooleanExp(oUIOpt.Checked, "", false);
					
					btn.setSelected(checked);
					
					uiOptButton = btn;
				} else {
					// Checked属性没有被定义,仍只为Button
					IUIOptButton btn = this.createUIOptButton(optListener, sOptCaption, icon, _toolbarTextAlign);
					
					btn.setOptKey(sOptKey);
					btn.setUIOperation(uiOpt);
					String sToolTip = sOptCaption;
					if (!StringUtil.isBlankOrNull(oUIOpt.ShortCuts)) {
						sToolTip += "(" + oUIOpt.ShortCuts + ")";
					}
					btn.setToolTipText(sToolTip);
					btn.setEnabled(bUIOptCheckedPass);
					
					uiOptButton = btn;
				}
				addShortCut(sOptKey, oUIOpt, uiOpt);
				// Adding through the updater only happens in multithreaded mode when painting is
				// possible. Otherwise the button goes straight onto the toolbar.
				if (bMultiThread && App.canPaint()) {
					BillFormUIUpdater uiUpdater = new BillFormUIUpdater(new BillFormToolBarAddItemWork(this, this.getToolBar(), uiOptButton, false, App.isWebMid()));
					uiUpdater.update(true);
				} else {
					getToolBar().addButton(uiOptButton);
				}
				
			}
			
		}
		return uiOptButton;
	}
	
	@Override
	public void setToolBarBackColor(Color color) {
		getToolBar().setBackColor(color);
	}
	
	@Override
	public void addOperation() throws Throwable {
		// Off by default, so operations load synchronously unless this is enabled.
		if (this.asyncLoadOperation) {// 异步加载操作按钮
			AsyncWorkExecutor executor = new AsyncWorkExecutor(new BillFormToolBarLoader(this));
			executor.start();
		} else {
			this.syncAddOperation(false);
		}
	}
	
	private void addMenuItem(BillMetaLinkedTable metaTable, IDropDownButton ddb, String sOptCaption, String sOrgOptKey, String sOptKey, boolean bReserve, BillMetaWorkFlowItem oWFItem,
			HashMap<String, Boolean> expEvalCache, boolean workItemAttached) throws Throwable {
		BillMetaUIOpt oUIOpt = metaTable.getUIOpt(sOptKey);
		
		if (oUIOpt == null) {
			DebugUtil.error("ui操作:" + sOptKey + ",在billmeta中没有定义.");
			return;
		}
		
		boolean enable = ModUICommon.checkUIOpt(oUIOpt, bReserve, oWFItem, billViewer, expEvalCache);
		// 考虑开关量,是否设定为隐藏子按钮
		boolean canGray = !BillUIProfile.hideSubMenuItem;
		
		// A workflow denial removes the item whatever the profile setting.
		boolean bCheckUIOptPassInWorkflow = checkExternalWorkflowOptUsable(oUIOpt, sOrgOptKey, workItemAttached);
		if (!bCheckUIOptPassInWorkflow) {
			canGray = false;
			enable = false;
		}
		
		IBillUIFormMenuItem oItem = null;
		if (enable || canGray) {
			// 此按钮可用,加入菜单
			if (StringUtil.isBlankOrNull(oUIOpt.Checked) || "False".equalsIgnoreCase(oUIOpt.Checked)) {
				oItem = newNormalMenuItem(sOptCaption);
				IUIOperation uiOpt = uiOperationCenter.getUIOperation(sOptKey);
				oItem.setOptKey(sOptKey);
				oItem.setUIOperation(uiOpt);
				
				getToolBar().addMenuItem(oItem);
			} else {
				oItem = newCheckBoxMenuItem(sOptCaption);
				IUIOperation uiOpt = uiOperationCenter.getUIOperation(sOptKey);
				oItem.setOptKey(sOptKey);
				oItem.setUIOperation(uiOpt);
				boolean checked = billViewer.evaluateBooleanExp(oUIOpt.Checked, "", false);
				oItem.setSelected(checked);
				getToolBar().addMenuItem(oItem);
			}
			// 处理快捷键
			addShortCutKey2(sOptKey, oUIOpt, sOptCaption, oItem);
			// When canGray lets a failing item through, it is still added to the dropdown,
			// disabled.
			oItem.setEnabled(enable);
			ddb.addItem(oItem);
		}
	}
	
	protected IBillUIFormMenuItem newCheckBoxMenuItem(String sOptCaption) {
		IBillUIFormMenuItem oItem;
		oItem = new JUIOptCheckBoxMenuItem(this.optListener, sOptCaption);
		return oItem;
	}
	
	protected IBillUIFormMenuItem newNormalMenuItem(String sOptCaption) {
		IBillUIFormMenuItem oItem;
		oItem = new JUIOptMenuItem(this.optListener, sOptCaption);
		return oItem;
	}
	
	/**
	 * 给操作按钮建立相关的快捷键
	 * 
	 * @param metaUIOpt
	 */
	protected void addShortCutKey(BillMetaUIOpt metaUIOpt) {
	}
	
	protected void addShortCutKey2(String str, BillMetaUIOpt metaUIOpt, String sOptCaption, IBillUIFormMenuItem menuItem) throws Throwable {
	}
	
	/**
	 * 
	 * 
	 * @param lGridIndex
	 *            grid的Index
	 * @param sColFldKeys
	 *            Grid对应各可见列字段Keys，用逗号隔开
	 */
	public void getVisibleGridCol(int lGridIndex, RefParameter<String> sColFldKeys) {
		BillMetaUIGrid oGrid = getBillViewer().getMetaTable().getUIGrid(lGridIndex);
		if (oGrid == null) {
			throw new BKError(12345, "GetVisibleGridCol", getMetaTableCaption() + " 不存在lGridIndex=" + lGridIndex + "的表格");
		}
		
		ArrayList<BillMetaField> oColFlds = oGrid.getColFields();
		String sFlds = "";
		for (BillMetaField oFld : oColFlds) {
			int lConIndex = pGetGridCol(oFld);
			if (billForm.getColumnVisible(lGridIndex, lConIndex)) {
				sFlds = sFlds + "," + oFld.Key;
			}
		}
		if (sFlds.length() > 0) {
			// Strips the leading comma added before the first key.
			sFlds = sFlds.substring(1);
		}
		sColFldKeys.setValue(sFlds);
	}
	
	/**
	 * 局部方法(pA)：为此表格添加表格内流程的操作
	 * 
	 * @param oTable
	 * @return int
	 */
	private int pAddInWorkFlowOpt(BillMetaData MetaData, BillMetaLinkedTable oTable, boolean bMultiThread, HashMap<String, Boolean> expEvalCache, boolean workItemAttached) throws Throwable {
		BillMetaWorkFlow oMetaWorkFlow;
		oMetaWorkFlow = oTable.MetaWorkFlow;
		int lWorkFlowOptCount = 0;
		BillMetaWorkFlowItem oWFItem;
		BillMetaUIOpt oUIOpt;
		BillUIIconHelper iconHelper = BillUIHelp.getUIIconHelper(oTable.Key);
		
		if (oMetaWorkFlow != null) {
			if (oMetaWorkFlow.StatusFieldKey != null) { // 此表格有流程信息
				int lStatus;
				Object value = getBillDoc().GetFieldValueByKey(oMetaWorkFlow.StatusFieldKey);
				if (value == null) {
					// Without a status value no workflow operation is added.
					return 0;
				}
				
				lStatus = VarUtil.toInt(value);
				BillMetaStatus oStatus = MetaData.getStatusCollection().ItemByValue(lStatus);
				String sCurStatus;
				if (oStatus != null) {
					sCurStatus = MetaData.getStatusCollection().ItemByValue(lStatus).Key;
				} else {
					// An unknown status maps to "". It then matches only items whose StatusKey is
					// empty, or whose next status resolves to "".
					sCurStatus = "";
				}
				for (int l = 0; l < oMetaWorkFlow.Count(); l++) {
					oWFItem = oMetaWorkFlow.Item(l);
					oUIOpt = oTable.getUIOpt(oWFItem.OptKey);
					// 当前有操作键的流程才有进入条件
					if (oUIOpt != null) {
						// Operations for the current status get a normal button. If an operation's
						// normal next status is the current status, it gets a reserve button
						// instead, and only when CanBeReserve. The reserve key is the operation
						// key plus "-R", so "Audit" becomes "Audit-R". The count includes attempts
						// that addBtn rejects.
						if (oWFItem.StatusKey.equalsIgnoreCase(sCurStatus)) {
							lWorkFlowOptCount++;
							addBtn(MetaData, oUIOpt, oUIOpt.Caption, oUIOpt.Key, oUIOpt.Key, false, oWFItem, bMultiThread, expEvalCache, false, true, workItemAttached, iconHelper);
						} else if (pAddInWorkFlowOpt_GetNextStatus(oWFItem).equalsIgnoreCase(sCurStatus)) { // 当审核的结果为审核后的状态时添加保留的操作
							if (oUIOpt.CanBeReserve) {
								lWorkFlowOptCount++;
								addBtn(MetaData, oUIOpt, oUIOpt.ReserveCaption, oUIOpt.Key, oUIOpt.Key + "-R", true, oWFItem, bMultiThread, expEvalCache, false, true, workItemAttached, iconHelper);
							}
						}
					}
				}
			}
		}
		return lWorkFlowOptCount;
	}
	
	/**
	 * 局部方法(pAI)：得到此审核操作所对应的下一个状态
	 * 
	 * @param oWFItem
	 * @return
	 */
	private String pAddInWorkFlowOpt_GetNextStatus(BillMetaWorkFlowItem oWFItem) {
		BillMetaWFResult oResult;
		if (oWFItem.Count() == 0) {
			return "";
		}
		if (oWFItem.Count() == 1) { // 只有一种结果，那就是正常提交结果
			return ((BillMetaWFResult) oWFItem.Item(0)).NextStatusKey;
		}
		for (int l = 0; l < oWFItem.Count(); l++) { // 不只一种流程结果
			oResult = (BillMetaWFResult) oWFItem.Item(l);
			if (oResult.ResultCondition.equalsIgnoreCase("ResultCode()=1")) { // 正常提交结果
				return oResult.NextStatusKey;
			}
		}
		return "";
	}
}
