package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillExternalWorkflowEntry;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.multithread.AsyncWorkExecutor;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.jgoodies.forms.layout.CellConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Child form that hosts one BillForm and builds the workflow operation buttons for the bill shown
 * in its BillViewer.
 */
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	/**
	 * IDs of work items whose CustomUIOpt has already been evaluated. It is created lazily on
	 * first use. Items with an empty CustomUIOpt are never added, so they are checked again on
	 * every pass.
	 */
	private transient HashSet<Integer> workitemCustomUIOptDone;
	

	protected boolean _billFormLoaded = false;
	private boolean _billFormInited = false;
	/**
	 * Guards _billFormLoaded so the form is loaded only once. It must be reentrant because
	 * initControl holds it while calling syncLoadForm, which locks it again.
	 */
	private ReentrantLock _billFormLock = new ReentrantLock();

	protected BillViewer billViewer;
	protected BillForm billForm;
	public String Caption = null;
	public String sMetaTableCaption = null;
	
	/**
	 * Adds the start-instance button and the buttons for each pending work item, and returns how
	 * many buttons were added.
	 */
	private int pAddExternalWorkflowOpt(BillMetaData metaData, BillMetaLinkedTable metaTable, boolean bMultiThread, HashMap<String, Boolean> expEvalCache)
			throws Throwable {

		BillDocument doc = getBillDoc();
		int btnCount = 0;
		// 工作流 --> 启动实例 Icon
		BillExternalWorkflowEntry entry = doc.workflowEntry;
		boolean startInstanceEnable = false;
		// Start is offered only when the entry names a workflow and no started instance is
		// attached. New bills and bills with a negative ID are then excluded regardless.
		if (entry != null && entry.workflowKey != null && !entry.workflowKey.isEmpty()) {
			if (doc.isWorkflowAttached()) {
				if (!doc.isWorkflowStarted()) {
					startInstanceEnable = true;
				}
			} else {
				startInstanceEnable = true;
			}
		}
		// 新单据或未保存的单据不能启动实例
		if (doc.getIsNewBill() || doc.getBillID() < 0) {
			startInstanceEnable = false;
		}
		BillUIIconHelper iconHelper = BillUIHelp.getUIIconHelper(metaTable.Key);
		if (startInstanceEnable) {
			BillMetaUIOpt uiOpt = null;
			String startAction = entry.startAction;
			// Fallback order for the start action: the entry's own action, then the workflow
			// setting, then the form's StartWorkflowInstance operation.
			if (startAction == null || startAction.isEmpty()) {
				// 入口没有定义启动动作，取工作流设置中的，再取表单上的StartWorkflowInstance操作
				String settingStartAction = metaData.getWorkflowSetting().getStartInstanceAction();
				if (settingStartAction != null && settingStartAction.length() > 0) {
					startAction = settingStartAction;
				} else {
					startAction = metaTable.getUIOpt("StartWorkflowInstance").runAsExp;
				}
			}
			uiOpt = new BillMetaUIOpt();
			uiOpt.Key = "StartWorkflowInstance";
			uiOpt.runAsExp = startAction;
			uiOpt.Icon = entry.startIcon;
			String startCaption = entry.startCaption;
			if (startCaption == null || startCaption.isEmpty()) {
				startCaption = App.t(getMetaKey(), "启动实例");
			}
			uiOpt.CanGray = "False";
			uiOpt.PreCondition = entry.preCondition;
			uiOpt.checkRule = entry.startCondition;
			uiOpt.NeedRowCheck = true;
			IUIOptComponent uiOptComponent = addBtn(metaData, uiOpt, startCaption, uiOpt.Key, uiOpt.Key, false, null, bMultiThread, expEvalCache, true, true,
					false, iconHelper);
			if (uiOptComponent != null) {
				uiOptComponent.setMetaUIOpt(uiOpt);
				btnCount++;
			}
		}
		// 工作流 --> 每一个活动节点获取一个Icon
		int count = billViewer.getWorkItemCount();
		WorkItem item = null;
		BillMetaUIOpt uiOpt = null;
		String buttonIcon = null;
		for (int i = 0; i < count; i++) {
			item = billViewer.getWorkItem(i);
			if (App.isWebMid()) {
				IContext context = ContextUtil.get();
				// Compared by reference, so only the Boolean.TRUE constant (as produced by
				// autoboxing) skips the work item.
				if (context.getAttribute("IGNORE_WFOPT") == Boolean.TRUE) {
					// 直接忽略工作项，不再计算
					continue;
				}
				
				// 判断如果未明确工作项是否可用，则进行自主判断
				Object checkWfOpt = context.getAttribute("CEHCK_WFOPT");
				// Any value other than Boolean.FALSE, including null, keeps the item type and
				// state filter below. Only an explicit FALSE lets every item through.
				if (checkWfOpt != Boolean.FALSE) {
					if (item.getItemType() == 1) {
						continue;
					} else if (item.getState() != 0 && item.getState() != 1) {
						continue;
					}
				}
			} else {
				if (item.getItemType() == 1) {
					continue;
				} else if (item.getState() != 0 && item.getState() != 1) {
					continue;
				}
			}
			
			if (item.isLocked()) {// 工作项被锁定
				continue;
			}

			// An item with data maps gets its buttons from addWFDataMapOpt instead. An item with
			// assistance gets its own button only when it asks to show itself.
			if ((item.getAssitantItemCount() == 0 || item.isShowSelf4Assistance())   //无协助或协助时仍显示自身
					&& (item.getDataMapList() == null || item.getDataMapList().size() == 0)) //无数据映射
			{
				uiOpt = new BillMetaUIOpt();
				// The key includes the item key so that buttons of different work items do not
				// share a key.
				uiOpt.Key = "DoWorkflowWorkItem" + "_" + item.getKey();
				uiOpt.runAsExp = item.getAction();
				buttonIcon = item.getButtonIcon();
				if (buttonIcon == null || buttonIcon.isEmpty())
					uiOpt.Icon = "CommitWorkItem";
				else
					uiOpt.Icon = buttonIcon;
				
				//注册到BillViewer中
				billViewer.registerMetaUIOpt(uiOpt.Key, uiOpt);
				
				// 计算Button CheckRule //
				String itemPreConditon = item.getPreCondition();
				String defaultPreCondition = null;
				String nodeBillKey = item.getNodeBillKey();
				// When the node has its own bill, the button is also checked against the bill's
				// new state. For example, a precondition X becomes
				// "And(Not(GetBillNewState()),X)".
				if (nodeBillKey != null && !nodeBillKey.isEmpty()) {
					defaultPreCondition = "Not(GetBillNewState())";
					uiOpt.CanGray = "True";
					if (itemPreConditon != null && !itemPreConditon.isEmpty()) {
						uiOpt.checkRule = "And(" + defaultPreCondition + "," + itemPreConditon + ")";
					} else {
						uiOpt.checkRule = defaultPreCondition;
					}
				} else {
					uiOpt.CanGray = "True";
					if (itemPreConditon != null && !itemPreConditon.isEmpty()) {
						uiOpt.checkRule = itemPreConditon;
					}
				}
				// 计算Button CheckRule //

				uiOpt.PreCondition = item.getEnableWhen();

				// Sets uiOpt.Caption, which addBtn below reads, so this call must come first.
				dealWorkItemUIOpt(item, uiOpt);
				uiOpt.IsInExternalWorkflow = true;
				uiOpt.setMetaUIOptContext(item);
				uiOpt.NeedRowCheck = true;
				// CanGray is "True" on this path, so the result comes from evaluating that
				// expression through the shared cache.
				boolean bCheckUIOptGrayPass = pCheckUIOptGray(uiOpt, false, null, expEvalCache);

				IUIOptComponent uiOptComponent = addBtn(metaData, uiOpt, uiOpt.Caption, uiOpt.Key, uiOpt.Key, false, null, bMultiThread, expEvalCache,
						bCheckUIOptGrayPass, false, false, iconHelper);
				if (uiOptComponent != null) {
					uiOptComponent.setMetaUIOpt(uiOpt);
					btnCount++;

					// A sub-workflow start button is considered only when the item's own button
					// was added.
					if (addSubWorkFlowStartOpt(metaData, item, bMultiThread, expEvalCache, iconHelper)) {
						btnCount++;
					}
				}
			}

			btnCount += addWFDataMapOpt(metaData, item, bMultiThread, expEvalCache, iconHelper);

			btnCount += addAssistanceOpt(metaData, item, bMultiThread, expEvalCache, iconHelper);
			
			//处理工作项上的自定义公式：CustomUIOpt，只处理一次
			if(workitemCustomUIOptDone == null || !workitemCustomUIOptDone.contains(item.getID()))
			{
				String customUIOpt = item.getCustomUIOpt();
				if(customUIOpt != null && !customUIOpt.isEmpty())
				{
					getBillViewer().evaluateUIExp(customUIOpt);
					
					if(workitemCustomUIOptDone == null)
					{
						workitemCustomUIOptDone = new HashSet<Integer>();
					}
					workitemCustomUIOptDone.add(item.getID());
				}
			}
		}
		return btnCount;
	}

	/**
	 * Adds one button per assistance item. A null list adds none. These buttons never gray out and
	 * do not auto-commit the work item.
	 */
	private int addAssistanceOpt(BillMetaData metaData, WorkItem workItem, boolean bMultiThread, HashMap<String, Boolean> expEvalCache,
			BillUIIconHelper iconHelper) throws Throwable {
		ArrayList<AssistanceItem> list = workItem.getAssistanceList();
		if (list == null)
			return 0;

		int btnCount = 0;
		BillMetaUIOpt uiOpt = null;
		String buttonIcon = null;
		for (AssistanceItem as : list) {
			uiOpt = new BillMetaUIOpt();
			uiOpt.Key = as.getKey();
			uiOpt.runAsExp = as.getAction();
			uiOpt.CanGray = "False";
			uiOpt.PreCondition = as.getPrecondition();
			buttonIcon = as.getButtonIcon();
			if (buttonIcon == null || buttonIcon.isEmpty())
				uiOpt.Icon = "CommitWorkItem";
			else
				uiOpt.Icon = buttonIcon;

			uiOpt.Caption = App.t(getMetaKey(), as.getName());

			uiOpt.IsInExternalWorkflow = true;
			uiOpt.AutoCommitWorkItem = false;
			uiOpt.setMetaUIOptContext(workItem);
			//注册到BillViewer中
			billViewer.registerMetaUIOpt(uiOpt.Key, uiOpt);
			
			boolean bCheckUIOptGrayPass = true;
			IUIOptComponent uiOptComponent = addBtn(metaData, uiOpt, uiOpt.Caption, uiOpt.Key, uiOpt.Key, false, null, bMultiThread, expEvalCache,
					bCheckUIOptGrayPass, true, false, iconHelper);
			if (uiOptComponent != null) {
				uiOptComponent.setMetaUIOpt(uiOpt);
				btnCount++;
			}
		}
		return btnCount;
	}

	/**
	 * Adds one button per data map. The action falls back to "WFMap()", the map's start condition
	 * becomes CanGray, and the caption falls back to the work item description.
	 */
	private int addWFDataMapOpt(BillMetaData metaData, WorkItem workItem, boolean bMultiThread, HashMap<String, Boolean> expEvalCache,
			BillUIIconHelper iconHelper) throws Throwable {
		ArrayList<DataMapInfo> list = workItem.getDataMapList();
		if (list == null)
			return 0;

		int btnCount = 0;
		BillMetaUIOpt uiOpt = null;
		String buttonIcon = null;
		for (DataMapInfo as : list) {
			uiOpt = new BillMetaUIOpt();
			uiOpt.tempDataMapInfo = as;
			// Prefixed with "WFDMOPT_" so these keys stay apart from the work item keys.
			uiOpt.Key = "WFDMOPT" + "_" + as.getKey();
			String action = workItem.getAction();
			if (action == null || action.isEmpty()) {
				action = "WFMap()";
			}
			uiOpt.runAsExp = action;
			uiOpt.CanGray = as.getStartCondition();
			uiOpt.PreCondition = as.getMapCondition();
			buttonIcon = workItem.getButtonIcon();
			if (buttonIcon == null || buttonIcon.isEmpty())
				uiOpt.Icon = "CommitWorkItem";
			else
				uiOpt.Icon = buttonIcon;

			String caption = as.getStartCaption();
			if (caption == null || caption.isEmpty()) {
				caption = workItem.getWorkItemDesc();
			}
			uiOpt.Caption = App.t(getMetaKey(), caption);

			uiOpt.IsInExternalWorkflow = true;
			uiOpt.AutoCommitWorkItem = false;
			uiOpt.setMetaUIOptContext(workItem);
			billViewer.registerMetaUIOpt(uiOpt.Key, uiOpt);//注册到BillViewer中
			
			boolean bCheckUIOptGrayPass = true;
			IUIOptComponent uiOptComponent = addBtn(metaData, uiOpt, uiOpt.Caption, uiOpt.Key, uiOpt.Key, false, null, bMultiThread, expEvalCache,
					bCheckUIOptGrayPass, true, false, iconHelper);
			if (uiOptComponent != null) {
				uiOptComponent.setMetaUIOpt(uiOpt);
				btnCount++;
			}
		}
		return btnCount;
	}

	/**
	 * Returns false for nodes of type "Sub" (case-insensitive) and for items without a
	 * sub-workflow key.
	 */
	private boolean addSubWorkFlowStartOpt(BillMetaData metaData, WorkItem workItem, boolean bMultiThread, HashMap<String, Boolean> expEvalCache,
			BillUIIconHelper iconHelper) throws Throwable {

		String subWorkFlowKey = workItem.getSubWorkflowKey();
		if (workItem.getNodeType().equalsIgnoreCase("Sub") || subWorkFlowKey == null || subWorkFlowKey.isEmpty()) {
			return false;
		}

		BillMetaUIOpt uiOpt = new BillMetaUIOpt();
		// The key is fixed, not per work item.
		uiOpt.Key = "StartSubWorkFlow";

		uiOpt.runAsExp = "StartSubWorkFlow()";
		uiOpt.Icon = "StartInstance";

		uiOpt.Caption = App.t(getMetaKey(), workItem.getName());

		uiOpt.IsInExternalWorkflow = true;
		uiOpt.AutoCommitWorkItem = false;
		uiOpt.setMetaUIOptContext(workItem);
		//注册到BillViewer中
		billViewer.registerMetaUIOpt(uiOpt.Key, uiOpt);
		
		boolean bCheckUIOptGrayPass = true;

		IUIOptComponent uiOptComponent = addBtn(metaData, uiOpt, uiOpt.Caption, uiOpt.Key, uiOpt.Key, false, null, bMultiThread, expEvalCache,
				bCheckUIOptGrayPass, false, false, iconHelper);
		uiOptComponent.setMetaUIOpt(uiOpt);
		return true;
	}

	/**
	 * Items that open a bill or a sub-workflow get a caption of the translated "提交" followed by
	 * the quoted description. Others get just the translated description.
	 */
	private void dealWorkItemUIOpt(WorkItem workItem, BillMetaUIOpt uiOpt) {
		String billKey = workItem.getNodeBillKey();
		boolean commit = false;
		if (billKey != null && !billKey.isEmpty()) {
			commit = true;
		}

		String subWorkFlowKey = workItem.getSubWorkflowKey();
		if (subWorkFlowKey != null && !subWorkFlowKey.isEmpty()) {
			commit = true;
		}

		if (commit) {
			uiOpt.Caption = App.t(billKey, "提交") + "\"" + workItem.getWorkItemDesc() + "\"";
		} else {
			uiOpt.Caption = App.t(billKey, workItem.getWorkItemDesc());
		}

	}

	/**
	 * Returns false when there is no operation or CanGray is empty. A leading '=' is stripped
	 * before evaluation, and results are cached in expEvalCache.
	 */
	private boolean pCheckUIOptGray(BillMetaUIOpt oUIOpt, boolean bReserve, BillMetaWorkFlowItem oWFItem, HashMap<String, Boolean> expEvalCache)
			throws Throwable {
		if (oUIOpt != null) {
			String sCanGray = oUIOpt.CanGray;
			if (sCanGray != null && !sCanGray.isEmpty()) {
				if (sCanGray.charAt(0) == '=')
					sCanGray = sCanGray.substring(1);
				return billViewer.getUIExp().evaluateBoolean(sCanGray, "计算CanGray", expEvalCache);
			}
		}
		return false;
	}

	public void setBillFormInited(boolean bFlag) {
		_billFormInited = bFlag;
	}

	public boolean isBillFormInited() {
		return _billFormInited;
	}
	
	public void preInitControl(final BillMetaData metaData, final BillMetaLinkedTable metaTable) {
		
		BillFormPreLoader preLoader = new BillFormPreLoader(this,metaData,metaTable);
		AsyncWorkExecutor executor =  new AsyncWorkExecutor(preLoader);
		executor.start();
	}

	public void setBillForm(BillForm newBillForm) {
		billForm = newBillForm;
	}

	public BillForm createBillForm() {
		BillForm newBillForm = BillFormFactory.getInstance().newBillForm();
		return newBillForm;
	}

	private BillForm loadForm(BillMetaData metaData, BillMetaLinkedTable metaTable, boolean bMultiThread) throws Throwable {
		IBillFormArchive archive = null;
		BillFormCache cache = BillFormCache.getInstance();
		BillForm newBillForm = cache.get(metaTable.Key);
		// On a cache miss a new form is built and loaded. On a hit the cached form is reconfigured
		// and its old listeners removed, so the install below does not add them twice.
		if (newBillForm == null) {
			archive = BillFormArchiveFactory.newArchive(0);
			archive.setResizable(true);

			newBillForm = BillFormFactory.getInstance().newBillForm();
			newBillForm.setBillFormListener(getHandle());

			archive.load(newBillForm, metaTable, billViewer);
			archive = null;
		} else {
			// 缓存中已有表单，只需重新配置
			archive = BillFormArchiveFactory.newArchive(0);
			archive.setResizable(true);
			archive.config(newBillForm, metaTable, billViewer);
			newBillForm.setBillFormListener(getHandle());
			removeComponentListeners(newBillForm);
		}
		installComponentListeners(newBillForm);
		// Cleared on every load, because a cached form may carry the flag from an earlier use.
		newBillForm.setDeletedFlag(false);

		return newBillForm;
	}

	protected void removeComponentListeners(BillForm billForm) {
	}

	/**
	 * 加载BillForm的UI
	 */
	public void syncLoadForm(BillMetaData metaData, BillMetaLinkedTable metaTable, boolean bMultiThread) throws Throwable {
		_billFormLock.lock();
		try {
			// Loads only once. Later calls, from any thread, return without reloading.
			if (!_billFormLoaded) {
				BillForm newBillForm = loadForm(metaData, metaTable, true);
				setBillForm(newBillForm);
				add(newBillForm, new CellConstraints(1, 2, 1, 1));
				newBillForm.setName("BillForm" + metaTable.Key);
				_billFormLoaded = true;
			}
		} finally {
			_billFormLock.unlock();
		}
	}

	protected void installComponentListeners(BillForm newBillForm) {
	}

	public void remove(BillForm billForm) {
	}

	public void add(BillForm billForm, CellConstraints cellConstrains) {
	}

	/**
	 * 初始化控件（设置Form标题并加载表单）
	 * 
	 * @param metaTable
	 * @return
	 */
	public boolean initControl(BillMetaLinkedTable metaTable) throws Throwable {
		DebugUtil.debug(">BillUIForm.initControl.");
		// Set before any work, so it stays true even if caption evaluation or loading throws.
		_billFormInited = true;

		// 设置表单标题
		if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
			// A formula caption starts with a marker character, which substring(1) drops before
			// evaluation.
			if (BillNormal.IsFormula(metaTable.CaptionFormula)) {
				Caption = billViewer.getUIExp().evaluateString(metaTable.CaptionFormula.substring(1));
			} else {
				Caption = metaTable.CaptionFormula;
			}

		} else {
			Caption = metaTable.Caption;
		}

		sMetaTableCaption = App.t(metaTable.Key, Caption, getEnv());

		_billFormLock.lock();
		try {
			if (!_billFormLoaded) {
				// 主表单如果已经加载过了就不用再加载了。
				syncLoadForm(metaTable.getParentMetaData(), metaTable, false);
				_billFormLoaded = true;
			}
		} finally {
			_billFormLock.unlock();
		}

		return true;
	}

	public Env getEnv() {
		return App.getEnv(getBillViewer());
	}
	

	private void setGridEditMask(BillFormTableModel2 tm, BillMetaField oFld, EBillFieldType eFldType, IUnitType unitType) throws Throwable {
		IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
		archive.configGridType(billForm, billViewer, oFld, unitType);
		archive = null;
	}

	/**
	 * Removes the work item committed with the bill and resets the storage marker to -1.
	 */
	private void removeCommittedWorkItem() {
		// 将已提交的工作项从工作项列表中移除
		int committedWorkItemID = getBillDoc().getCommittedWorkItem();
		int count = billViewer.getWorkItemCount();
		WorkItem item = null;
		for (int i = 0; i < count; i++) {
			item = billViewer.getWorkItem(i);
			if (committedWorkItemID == item.getID()) {
				billViewer.removeWorkItem(item);

				// 清除随单据提交的工作项
				BillViewerStorage storage = billViewer.getStorage();
				if (storage != null) {
					storage.setCommitWorkItemWithDoc(-1);
				}

				// Stops after the first match. This also avoids indexing past the shortened list,
				// since count is not updated after a removal.
				break;
			}
		}
	}

}
