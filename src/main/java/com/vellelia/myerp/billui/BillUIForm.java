package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITabs;
import com.vellelia.myerp.billui.function.BillUIWorkflow;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaContext;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Form-side controller for one bill viewer. It runs UI operations, handles the work items of an
 * external workflow and applies tab visibility.
 */
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	/**
	 * Timer task that evaluates a UI expression on the owning form's viewer.
	 */
	public static class BillUITimerAction implements ITimerAction {
		private int _timerID;
		private String _action;
		private BillUIForm _uiForm;
		private int _taskKey;

		BillUITimerAction(BillUIForm uiForm, String action, int taskKey) {
			_action = "";
			_uiForm = null;
			_taskKey = 0;
			_uiForm = uiForm;
			_action = action;
			_taskKey = taskKey;
		}

		void setTimerID(int timerID) {
			_timerID = timerID;
		}

		int getTimerID() {
			return _timerID;
		}

		int getTaskKey() {
			return _taskKey;
		}

		@Override
		public void doAction() throws Throwable {
			// Does nothing when the action is empty or there is no form or viewer, so a timer that
			// outlives its form cannot fail here.
			if (!_action.isEmpty() && _uiForm != null && _uiForm.getBillViewer() != null) {
				_uiForm.getBillViewer().evaluateUIExp(_action);
			}
		}
	}

	private static final long serialVersionUID = 1L;
	private CellStatusManager cellStatusManager = null;
	protected IUIOperationCenter uiOperationCenter = null;
	int _toolbarTextAlign = 0;
	protected IBillFormToolBar toolBar = null;
	private boolean m_bHidden = false;
	private boolean _hasEverWorkItemAttached = false;
	private boolean _workflowAttached = false;
	private boolean _workflowStarted = false;
	private HashMapKeyIgnoreCase<Integer> _denyOpts = null;
	private boolean asyncLoadOperation = false;
	private transient HashSet<Integer> workitemCustomUIOptDone;
	protected boolean _billFormLoaded = false;
	private boolean _billFormInited = false;
	private ReentrantLock _billFormLock = new ReentrantLock();
	private int billID = -1;
	ShowArea curShowArea;
	private boolean otherDataHasShow = false;
	GlobalFormulaContext globalFormulaContext;
	private int[] cellLocation = null;
	private HashMap<String, IUnitType> cellTypeSet = null;
	private int[] groupCols = null;
	private static final int LINE_HAS_SHOW = 1;
	private static final int LINE_NO_SHOW = 0;
	private static final int LINE_NO_DATA = -1;
	private static final Logger eventLog = Logger.getLogger("com.vellelia.myerp.event");
	protected BillViewer billViewer;
	protected BillForm billForm;
	protected OperationListener optListener;
	public boolean mbLoading = false;
	protected Object mvCurValue;
	private Object mvOldValue;
	private int[] activeRows;
	private int mlActiveGrid = 0;
	private boolean mbLineEdit;
	public boolean _readOnly = false;
	public boolean BillModified = false;
	private boolean mbIsGrid = false;
	private String msLastCtrlKey = null;
	public String Caption = null;
	public String sMetaTableCaption = null;
	public boolean mbPasteRow = false;
	private ParaCollection moColFldDropValue = null;
	private BillUIGridBehavior GridBehavior = null;
	private Handle handle = null;
	private JDialog _dialog = null;
	private boolean onTaskbar = false;
	private DicFieldFilterWhereClause dicFieldFilterWhereClause;
	private boolean willSetUIStatus = false;
	private boolean willAddNewRow = false;
	private HashMap<Integer, BillUITimerAction> mapTimerAction = null;
	private IBillViewerMgr _viewerMgr = null;
	private boolean _visible;
	protected boolean doBrowserLayout = false;
	public BitSet isGridLoadData = new BitSet();

	public void setBillViewer(BillViewer billViewer) {
		this.billViewer = billViewer;
	}

	public CellStatusManager getCellStatusManager() {
		return cellStatusManager;
	}

	private BillUIForm() {
	}

	/**
	 * Starts read-only and registers itself with the viewer before the listener and cell status
	 * manager are built. The viewer must already have a meta table.
	 */
	public BillUIForm(IBillViewer oViewer) throws Throwable {
		this.billViewer = (BillViewer) oViewer;
		this.setReadOnly(true);
		this.billViewer.setBillUIForm(this);

		this.optListener = new OperationListener();

		cellStatusManager = new CellStatusManager(this);

		int gridCount = oViewer.getMetaTable().GetGridCount();
		// One active-row slot per grid in the meta table.
		this.activeRows = new int[gridCount];

		dicFieldFilterWhereClause = new DicFieldFilterWhereClause(this.billViewer);

	}

	public void copyValue() {
		if (billForm != null) {
			billForm.copyValue();
		}
	}
	
	public void setUIOperationCenter(IUIOperationCenter uiOperationCenter) {
		this.uiOperationCenter = uiOperationCenter;
	}

	public void doOpt(String subOpt) throws Throwable {
		this.uiOperationCenter.doOpt(subOpt);
	}

	@Override
	public void updateLayout4Dialog() {

	}

	public void addTabSwitchShortCut(KeyStroke keyStroke, String key) {
		// do nothing
	}

	/**
	 * An operation with no check rule always passes. A Boolean result is re-evaluated through
	 * evalCheckRule to get the message, any other non-null result is itself the message, and a
	 * null result passes. A non-empty message aborts with BKError.
	 */
	private void checkUIOpt(BillMetaUIOpt metaUIOpt) throws Throwable {
		String checkRule = metaUIOpt != null ? metaUIOpt.checkRule : null;
		if (checkRule != null && !checkRule.isEmpty()) {
			Object result = billViewer.evaluate(checkRule, "检查操作执行条件");
			String error = null;

			if (result != null) {
				if (result instanceof Boolean) {
					error = billViewer.getUIExp().evalCheckRule(metaUIOpt, EMetaOptProperty.emopCheckRules,
							checkRule);
				} else {
					error = result.toString();
				}
			}

			if (error != null && !error.isEmpty()) {
				throw new BKError(error);
			}
		}
	}

	/**
	 * Order: check the rule, attach the external work item, commit any pending cell edit, record
	 * the current operation, run it, finish the work item, then run the key's callback. A failed
	 * check throws before anything changes.
	 */
	public BillViewer internalDoOpt(String uiOptKey, IUIOperation uiOpt, BillMetaUIOpt metaUIOpt) throws Throwable {
		this.checkUIOpt(metaUIOpt);
		
		boolean externalRefUIOpt = metaUIOpt != null ? metaUIOpt.IsInExternalWorkflow : false;
		WorkItem item = null;
			if (externalRefUIOpt) {
			// Cleared first, so an operation without a context runs with no work item rather than
			// the previous one.
			billViewer.setActiveWorkItem(null);
			Object o = metaUIOpt.getMetaUIOptContext();
			if (o != null) {
				item = (WorkItem) o;
				billViewer.setActiveWorkItem((WorkItem) o);
				item.setLocked(false);
			}
		}

		if (this.billForm != null) {
			this.billForm.endEdit();
		}

		if (metaUIOpt != null && metaUIOpt.tempDataMapInfo != null) {
			this.billViewer.tempDataMapInfo = metaUIOpt.tempDataMapInfo;
		}

		this.billViewer.setCurrentMetaUIOpt(metaUIOpt);

		BillViewer bv = this.uiOperationCenter.doOpt(uiOpt, metaUIOpt);

		// Skipped while delayed expressions or stacked operations remain.
		if (externalRefUIOpt && !this.billViewer.hasDelayExpOrStackOperation()) {
			this.doExternalWorkflowProfix();
		}

		this.doUIOptCallback(uiOptKey);

		return bv;
	}

	/**
	 * A locked work item is only unlocked. An unlocked one is finished when AutoCommitWorkItem is
	 * set, and only then are the item cleared, the work items refreshed and the data reloaded.
	 * syncAddOperation(false) runs in every case.
	 */
	protected void doExternalWorkflowProfix() throws Throwable {
		BillMetaUIOpt metaUIOpt = this.billViewer.getCurrentMetaUIOpt();
		boolean autoCommitWorkItem = metaUIOpt != null ? metaUIOpt.AutoCommitWorkItem : false;
		boolean setNull = false;
		
		WorkItem item = this.billViewer.getActiveWorkItem();
		if (item != null) {
			if (item.isLocked() == true) {
				setNull = false;
			} else {
				if (autoCommitWorkItem && item.isLocked() == false) {
					if (item.getNodeType().equalsIgnoreCase("Sub")) {
						// A new bill on a "Sub" node gets this form's bill ID before the item is
						// finished.
						if (item.isNodeBillNew()) {
							item.setNodeBillID(this.getBillID());
						}
					}
					BillUIWorkflow.finishWorkItem(this.billViewer, item, true);
					setNull = true;
				}
			}
			// The lock is released whether or not the item was finished.
			item.setLocked(false);
		}

		if (setNull) {
			this.billViewer.setActiveWorkItem(null);
			BillDocument doc = this.getBillDoc();
			// The bill document is expected to be non-null here.
			if (doc.workflowEntry != null && !doc.workflowEntry.workflowKey.isEmpty()) {
				refreshWorkItem();
			}
			reloadData();
		}
		
		syncAddOperation(false);
	}

	public void reloadData() throws Throwable {
		// Reloads the object, then shows the bill again with the viewer's current modal flag and
		// inner parent.
		this.billViewer.evaluate("MidEvalExp({LoadObject()})", "流程重载数据");
		this.billViewer.showBill(this.billViewer.isMbModal(), this.billViewer.getShowInnerParent());
	}

	private void doUIOptCallback(String uiOptKey) throws Throwable {
		BillViewerCallbackItem callback = this.billViewer.getUIOptCallback(uiOptKey);
		if (callback != null) {
			// Evaluated by the callback's own executor, not necessarily this form's viewer.
			callback.executor.evaluate(callback.callback, "执行回调" + callback);
		}
	}
	
	/**
	 * Sends the IDs of all next and current work items in one request. After the lists are
	 * cleared, only the items the service reports in state 0 or 1 are re-added. If the request
	 * fails, the error is logged and none are re-added. The next-item list is always left empty.
	 */
	private void refreshWorkItem() {
		ArrayList<WorkItem> arrWorkItem = null;

		int nextWorkItemCount = this.billViewer.getNextWorkItemCount();
		WorkItem item = null;
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(12);

		int i = 0;
		for (i = 0; i < nextWorkItemCount; ++i) {
			item = this.billViewer.getNextWorkItem(i);
			data.addData(1, item.getID());

			if (arrWorkItem == null) {
				arrWorkItem = new ArrayList<WorkItem>();
			}

			arrWorkItem.add(item);
		}

		int workItemCount = this.billViewer.getWorkItemCount();
		for (i = 0; i < workItemCount; ++i) {
			item = this.billViewer.getWorkItem(i);
			data.addData(1, item.getID());

			if (arrWorkItem == null) {
				arrWorkItem = new ArrayList<WorkItem>();
			}

			arrWorkItem.add(item);
		}

		this.billViewer.clearWorkItem();

		HashSet<Integer> setID = new HashSet<Integer>();

		try {
			WorkflowDocument resultData = BKMWorkflowRequest.invokeService(data, App.getEnv(this.billViewer));
			BKRowSet rst = resultData.getRowSet(0);
			if (rst.bkSize() > 0) {
				rst.bkFirst();

				Integer id = null;
				Integer state = null;
				while (!rst.bkIsAfterLast()) {
					id = rst.bkGetInt("WorkItemID");
					state = rst.bkGetInt("WorkItemState");
					if (state.intValue() == 1 || state.intValue() == 0) {
						setID.add(id);
					}

					rst.bkNext();
				}

			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}

		if (arrWorkItem != null) {
			Iterator<WorkItem> it = arrWorkItem.iterator();
			while (it.hasNext()) {
				item = it.next();
				if (setID.contains(item.getID())) {
					this.billViewer.addWorkItem(item);
				}
			}
		}

		this.billViewer.clearNextWorkItem();
	}

	public IUIOptComponent getOptSource(String sUIOpt) {
		return toolBar.getButton(sUIOpt);
	}

	public void updatePanelInfo(){
		if (billForm != null) {
			this.billForm.updateSplitSize();
		}
		this.pSetPanelVisible();
	}
	
	private void pSetPanelVisible() {
		this.deepPanel(this.billViewer.getMetaTable().Panel);
	}

	/**
	 * Errors are logged per panel, so one failing visibility expression does not stop the walk.
	 * Both son panels are always visited.
	 */
	private void deepPanel(BillMetaUIPanel panel) {
		try {
			deepSetPanelVisible(panel);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		if (panel.FirstSonPanel != null) {
			deepPanel(panel.FirstSonPanel);
		}

		if (panel.SecondSonPanel != null) {
			deepPanel(panel.SecondSonPanel);
		}
	}

	/**
	 * A tab whose VisibleWhen is false is hidden and its panel is not descended into. A visible
	 * tab's panel is walked in turn.
	 */
	private void deepSetPanelVisible(BillMetaUIPanel panel) throws Throwable {
		if (panel == null) {
			return;
		}
		BillMetaUITabs tabs = panel.Tabs;
		if (tabs != null && tabs.Count() > 0) {
			for (BillMetaUITab tab : tabs.values()) {
				if (false == this.billViewer.getUIExp()
						.evaluateBoolean(tab, EControlProperty.epVisibleWhen, tab.VisibleWhen, "")) {
					doSetTabVisible(this.billViewer, billForm.getPanelContainer(), tab.Panel.Key, false);
				} else {
					if (tab.Panel != null) {
						deepPanel(tab.Panel);
					}
				}
			}
		}
	}

	/**
	 * Ends the current edit first. Command keys are matched ignoring case. PasteRows sets the
	 * paste flag, and Save or Cancel clears it.
	 */
	public void pHandleToolCmd(String sCmdText) throws Throwable {
		this.billForm.endEdit();

		if (sCmdText.equalsIgnoreCase("PasteRows")) {
			this.mbPasteRow = true;
		}

		if (sCmdText.equalsIgnoreCase("Save") || sCmdText.equalsIgnoreCase("Cancel")) {
			this.mbPasteRow = false;
		}

		BillMetaUIOpt oMetaUIOpt = this.billViewer.getMetaTable().getUIOpt(sCmdText);
		// Falls back to the toolbar button when the meta table has no operation under this key.
		if (oMetaUIOpt == null) {
			oMetaUIOpt = this.getToolBar().getButton(sCmdText).getMetaUIOpt();
		}

		if (oMetaUIOpt != null && oMetaUIOpt.NeedRowCheck) {
			String sErrDes = BillFormHelp.getFirstError(this.billForm, 0);
			// Any non-blank error stops the command with its translated text.
			if (sErrDes.trim().length() > 0) {
				throw new BKError(12345, "BillUIForm.pHandleToolCmd", App.t(sErrDes));
			}
		}

	}

	public BillForm getBillForm() {
		return this.billForm;
	}

	public BillFormCell2[][] getSelectedCells(int gridIndex) {
		return this.billForm.getSelectedCells(gridIndex);
	}

	public BillFormRow2[] getSelectedRows(int gridIndex) {
		return this.billForm.getSelectedRows(gridIndex);
	}

	@Override
	public boolean hasToolBar() {
		return this.toolBar != null;
	}

	 
	/**
	 * Created on first call, so hasToolBar stays false until then.
	 */
	public IBillFormToolBar getToolBar() {
		if (this.toolBar == null) {
			this.toolBar = new ModelBillFormToolBar();
		}

		return this.toolBar;
	}

	/**
	 * Synchronized. Pass bSetFlag false to only read. With true it returns the value just set.
	 */
	public synchronized boolean getAndSetHiddenFlag(boolean bSetFlag, boolean bFlag) {
		if (bSetFlag) {
			this.m_bHidden = bFlag;
		}

		return this.m_bHidden;
	}

	public void setEverWorkItemAttached(boolean b) {
		this._hasEverWorkItemAttached = b;
	}

	protected void clearSysShortCut() {
	}

	protected void initSysShortCut() {
	}

}
