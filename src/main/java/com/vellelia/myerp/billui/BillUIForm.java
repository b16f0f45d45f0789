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
import com.vellelia.myerp.common.ECellGroupExpand;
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
import com.vellelia.myerp.workflow.common.WorkItemState;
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
import javax.swing.JTable;
import javax.swing.KeyStroke;
import com.vellelia.myerp.billform.TabShortCutItem;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.common.BillUIProfile;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.billui.multithread.AsyncWorkExecutor;
import com.vellelia.myerp.billui.multithread.BillFormUIUpdater;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.workflow.document.ui.DocumentUIManager;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillExternalWorkflowEntry;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.jgoodies.forms.layout.CellConstraints;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import org.apache.commons.lang.StringUtils;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumns;
import com.vellelia.myerp.expand.Cell;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.Row;
import java.util.Stack;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.FieldValueChangeTracNode;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import java.math.BigDecimal;
import java.util.Vector;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitDate;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billform.type.UnitMultiDict;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billform.type.UnitPictureButton;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billform.type.UnitTextButton;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRows;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.billui.treedata.DataRowObject;
import com.vellelia.myerp.billui.treedata.GroupMetaGrid;
import com.vellelia.myerp.billui.treedata.GroupTreeRowSet;
import com.vellelia.myerp.billui.treedata.GroupTreeRowSetFactory;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import java.sql.SQLException;
import java.util.Map;
import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridBindingDataCube;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddables;
import java.math.BigInteger;
import com.vellelia.myerp.Favorite.FavoriteSizeTool;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIGridExpandRow;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;
import com.vellelia.myerp.Favorite.FavoriteGridColumnTool;
import com.vellelia.myerp.billform.grid2.BillFormGridBorderTool;
import com.vellelia.myerp.billform.intf.IUnitMultiColumnLabel;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormat;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormats;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.common.Utils;
import java.awt.Font;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.itemservice.Dictionary;
import javax.swing.JComponent;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.debug.RunnableNoThrow;
import com.vellelia.myerp.expand.ExpandBill;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.expand.DimensionDataLoader;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.KeyValueMap;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.BillMetaTimerTasks;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.intf.IFilterData;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import javax.swing.JMenuItem;
import com.vellelia.myerp.billmeta.BillMetaUIPicButton;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.subopt.Upload;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import java.io.File;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIModelDesignPane;
import javax.swing.AbstractAction;

/**
 * Form-side controller for one bill viewer. It runs UI operations, handles the work items of an
 * external workflow and applies tab visibility.
 */
@SuppressWarnings("rawtypes")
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
		data.setCmdID(WorkflowDocument.checkWorkItemValid);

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
					if (state.intValue() == WorkItemState.ACCEPTED || state.intValue() == WorkItemState.NEW) {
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
			data.setCmdID(WorkflowDocument.queryInstanceAttachBillByBillID);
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
			return oWFItem.Item(0).NextStatusKey;
		}
		for (int l = 0; l < oWFItem.Count(); l++) { // 不只一种流程结果
			oResult = oWFItem.Item(l);
			if (oResult.ResultCondition.equalsIgnoreCase("ResultCode()=1")) { // 正常提交结果
				return oResult.NextStatusKey;
			}
		}
		return "";
	}
	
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
					} else if (item.getState() != WorkItemState.NEW && item.getState() != WorkItemState.ACCEPTED) {
						continue;
					}
				}
			} else {
				if (item.getItemType() == 1) {
					continue;
				} else if (item.getState() != WorkItemState.NEW && item.getState() != WorkItemState.ACCEPTED) {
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
	
	/**
	 * 载入单据时调用
    */
	public boolean openBill() throws Throwable {
		// 在该实现中，将BillData中的数据显示到UI界面上
		if (billForm == null) {
			return false;
		}

		DebugUtil.debug(">BillUIForm.openBill.");
		
		mbLoading = true;

		dicFieldFilterWhereClause.clearFilterWhereClause();
		
		int lOldActiveGrid = billViewer.getActiveGrid();
		// 记录原界面活动行，处理工作流执行后改变活动行的记录
		final int lOldActiveRow = billViewer.getActiveRow();
		
		setWillSetUIStatus();
		
		BillDocument billDoc = getBillDoc();
		removeCommittedWorkItem();
		if (isReadOnly()) {
			billForm.removeAllErrInformation();
		}

		pShowHeadData();   //显示单据的表头信息
		
		BillMetaLinkedTable metaTable = getMetaTable();

		int lG = 0;
		boolean bUpdateDB = false; // 是否是需要回写到DB的表格
		boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据
		
		int tableCount = metaTable.PropItems.Count();
		EBillTableType tableType = metaTable.TableType;
		
		// 新设计器的聚合表其实映射为一个报表习惯的grid.实际上不适合采用单据习惯grid的代码
        if (tableType == EBillTableType.ebttReport) {
            pChangeUIGridCol();
        }
        
		// 载入<单据位置>和<报表位置>的表格数据
		for (lG = metaTable.GetGridCount() - 1; lG >= 0; lG--) {
			BillMetaUIGrid grid = metaTable.MetaGrids.Item(lG);
			int nTblIndex = grid.TableIndex;
			// Table indexes are 1-based. A grid bound to no table in 1..tableCount has no property
			// item. It counts as write-back and load-every-time only when it has neither a data
			// row nor an expand row.
			if (1 <= nTblIndex && nTblIndex <= tableCount) {
				bUpdateDB = metaTable.PropItems.Item(nTblIndex).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(nTblIndex).LoadDataEveryTime;
			} else {
				bUpdateDB = !grid.existDataRowORExpandRow();
				bLoadDataEveryTime = bUpdateDB;
			}
			if (grid.isMultiPages() && grid.TableIndex > 0) {
				IContext context = ContextUtil.get();
				// Only the Boolean.TRUE instance under IGNORE_RESETPAGEMODEL suppresses the pager
				// reset. A missing context always resets it.
				if (null == context || context.getAttribute("IGNORE_RESETPAGEMODEL") != Boolean.TRUE) {
					billForm.getGrid(lG).resetPagePane();
				}

				// The total row count is read from the parameter named after the table index, for
				// example "__nRowCount_2" for table 2.
				billForm.setPageInfo(lG, billDoc.getPageCount(nTblIndex), VarUtil.toInt(billDoc.paraDictionary.get("__nRowCount_" + nTblIndex)));
			}
			// 需回写数据库的表格，或不回写数据库的表格但指定“显示未保存的表格数据”时需填充表格
			// 要求表格每次载入时都刷新的，总是载入
			if (bUpdateDB || !billViewer.isShowUnUpDBGridData() || bLoadDataEveryTime) {
				activeGrid(lG);

				// 如果是报表，则特殊处理
				if (metaTable.TableType == EBillTableType.ebttReport) {
					billForm.clearFocusInfo(lG);
				} else {
					// 如果是同一单据，则更新上次选择的行列；否则清除选择行列信息
					if (billID != billDoc.getBillID()) {
						billID = billDoc.getBillID();
						billForm.clearFocusInfo(lG);
					}
				}
				
				//不使用单据全局公式或者是新单,不延迟加载仍原来流程走
				if (!getBillDoc().getIsNewBill() && metaTable.getParentMetaData().globalFormulaPropertyAsERP) {
					isGridLoadData.clear(lG);
				}
				else{
					gridRefresh(false, false);// 载入表格数据（不指定选择行列信息，以便由gridRefresh根据当前选择保存的行列信息加以处理）
				}
			}
		}
		
		if (tableType == EBillTableType.ebttBill) {
			for (int n = 1; n <= tableCount; n++) {
				bUpdateDB = metaTable.PropItems.Item(n).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(n).LoadDataEveryTime;
				if (!bUpdateDB && (bUpdateDB || billViewer.isShowUnUpDBGridData() && !bLoadDataEveryTime)
						|| !metaTable.IsSingleTable(n)) {
				}
			}
		}
		
		WorkItem item = null;
		HashSet<Integer> setWorkItemID = null;
		int workItemCount = billViewer.getWorkItemCount();
		
		// IDs of work items already held by the viewer are collected so that only items with new
		// IDs from this document are added. Duplicates by ID are skipped.
		if(workItemCount>0){//billViewer 保存的上一份单据工作项,保存好工作项ID
			setWorkItemID = new HashSet<Integer>();
			for (int i = 0; i < workItemCount; i++) {
				item = billViewer.getWorkItem(i);
				setWorkItemID.add(item.getID());
			}
		}

		final BillDocument doc = getBillDoc();

		//把新进的单据工作项加入到billViewer里面
		workItemCount = doc.getWorkItemCount();

		for (int i = 0; i < workItemCount; i++) {
			item = (WorkItem) doc.getWorkItem(i);
			
				if(setWorkItemID == null){
					billViewer.addWorkItem(item);
				}else{
					if(!setWorkItemID.contains(item.getID())){
						billViewer.addWorkItem(item);
					}
				}
		}
		
		if (billViewer.getWorkItemCount() > 0) {
			item = billViewer.getWorkItem(0);
			
			String nodeBillKey = item.getNodeBillKey();
			// Only the first work item, and only when it is attached to the document with a
			// non-empty node bill key, sets the document's work item ID.
			if ((item.isAttach2Doc()) && (nodeBillKey != null) && !nodeBillKey.isEmpty()) {
				if(doc!=null){
					doc.setWorkItemID(item.getID());
				}
			}
		}
		
		final String postDataShowAction = metaTable.PostDataShowAction;
		if ((postDataShowAction != null) && !postDataShowAction.isEmpty()) {
			billViewer.evaluateUIExp(postDataShowAction); // 执行载入解发的动作
		}
		
		// 因为新增行、设置单元格是否可编辑时，是通过billForm.GetControl或billForm.Grids[]，而不是通过BillData方式来做的
		// 所以它们和 UI状态图示 都放在表格显示完成后来设置
		setWillSetUIStatus();
		
		setWillAddNewRow();
		mbLoading = false;
		
		BillModified = false;
		
		mbLineEdit = false;
		billViewer.setShowUnUpDBGridData(true); // 表格载入过程中也可能调用过该属性

		billViewer.setActiveGrid(lOldActiveGrid); // 还原原来的活动表格索引
		int activeRow = -1;
		// The old active row is clamped to the grid's last row. For example, row 7 in a 5-row grid
		// becomes row 4. An empty grid gives -1, and no row is set. With no grids, or a negative
		// old grid or row, row 0 is used.
		if (lOldActiveGrid >= 0 && billViewer.getBillForm().getGridCount() > 0 && lOldActiveRow >= 0) {
			if(lOldActiveGrid >= 0 && lOldActiveRow >= getGridRows(lOldActiveGrid)) {
				activeRow = getGridRows(lOldActiveGrid) - 1;
			}
			else {
				activeRow = lOldActiveRow;
			}
		} else {
			activeRow = 0;
		}
		if (activeRow > -1) {
			billViewer.setActiveRow(activeRow);
			// Row 0 is set without firing the change notification.
			if (activeRow > 0) {
				billViewer.fireActiveRowChanged(lOldActiveGrid, activeRow); // 重新定位焦点后通知活动行已改变
			}
		}
		// 存在动态图表时重建表头图表控件和表格
		if(billViewer.isExistDynamicChart()){
			for (BillMetaField configField : this.getBillViewer().getMetaTable().MetaFields.values()) {
				if (configField.ControlType == EControlType.etCHART) {
					if (configField.ControlObj.isHeadControl()) {
						billForm.rebuildHead(configField.Key);
					}
				}
			}
			billForm.rebuildGrid();
		}
		return true;
	}

	
	//如果字段被取消了聚合将聚合表的字段加入到Grid中的列中
	//并且将按角度分析的字段放到前面来
	private void pChangeUIGridCol() throws Throwable {
		ParaCollection oPara = getBillDoc().paraDictionary;
		if (!oPara.exists("GatherAngle")) {
			return;
		}
		
		// Throws NumberFormatException unless SumArrangement is a decimal integer. Zero means no
		// change.
		int nArray = Integer.parseInt(oPara.get("SumArrangement"));
		if (nArray==0) {
			return;
		}
		
		String sGathAngleName = oPara.get("GatherAngle");
		BillMetaField oItemFld = billViewer.getMetaTable().MetaFields.Item(sGathAngleName);
		BillMetaFieldCollection oFlds = new BillMetaFieldCollection();
		// An item ID angle field brings along every item-property field of the same item. Any
		// other field moves alone.
		if (oItemFld.FieldType == EBillFieldType.ebftItemID) {
			for(BillMetaField oFld : billViewer.getMetaTable().MetaFields.values()) {
				if ((oFld.FieldType ==EBillFieldType.ebftItemProp) && 
					(oFld.getItemFieldKey()==oItemFld.Key) &&
					(oFld.getItemKey()==oItemFld.getItemKey())){
					oFlds.Add(oFld);
				}
			}
		} else {
			oFlds.Add(oItemFld);
		}
		int nIndex = 0;
		BillMetaUIGrid metaGrid = billViewer.getMetaTable().getUIGrid(0);
		// Angle analysis moves columns of grid 0, so a grid with column adjustment is rejected.
		if (metaGrid.getRowAfterColAdjust() != null) {
			throw new RuntimeException("角度分析不支持列调整");
		}
		
		BillMetaUIGridRow metaRow = metaGrid.getMetaDataRow();
		// Each field's column is removed from the model and added again. In the meta row it is
		// placed at 0, 1, 2… in collection order, which puts the angle fields first.
		for(BillMetaField oFld : oFlds.values()) {
			int nCol = billViewer.BFUI().getColumnIndexByKey(0, oFld.Key);
			if (nCol < 0) {
				throw new RuntimeException("角度分析的列"+oFld+"在表格中不存在");
			}
			BillFormTableModel2 model = billViewer.BFUI().getGrid(0).getModel();
			model.removeColumn(nCol);
			metaRow.removeField(oFld);
			
			BillMetaUIGridCell oCol = ((BillMetaUIGridCell)(oFld.ControlObj));
			model.insertColumn(-1, new BillFormColInfo(oFld.Key, oCol.Caption, EControlType
				.parse(oCol.CellType), oFld.FieldType, oFld));
			metaRow.insertField(nIndex, oFld);
			nIndex = nIndex + 1;
		} 
			
			//process grid sort
			if (getBillDoc().rstData().bkSize() == 0) {
				return;	
			}
			if (nArray>0) {
				if (oItemFld.FieldType == EBillFieldType.ebftItemID) {
					//在取消聚合表情况下,将维护的表记录按角度分析的字段进行排序
					if (pHasParentID(oItemFld.getItemKey())){
						getBillDoc().rstData().bkSort("index");
					} else { 
						getBillDoc().rstData().bkSort(oItemFld.Key +",Code");
					}
				} else { 
					getBillDoc().rstData().bkSort(oItemFld.Key);
				}
			}
	}
	private boolean pHasParentID(String sItemKet) throws Throwable {
		// Only the part before the first dot names the dictionary table. For example, "Dic.Name"
		// looks up "Dic". An unknown table counts as having no parent ID.
		String[] asItemKey = sItemKet.split("\\.");
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		if (!metaTables.exists(asItemKey[0])) {
			return false;
		}
		BillMetaTable oDicTbl = metaTables.Item(asItemKey[0]);
		return oDicTbl.getLinkedTable().getDicHasParentID();
	}

	public void resizeForm() throws Throwable {
		BillMetaLinkedTable metaTable = getMetaTable();
		// An empty UI option key skips the pass.
		if (metaTable.sUIOptKey.length() <= 0) {
			return;
		}
			
			for (int i = 0; i <= metaTable.GetGridCount() - 1; i++) {
				BillMetaUIGrid gridTableMeta = metaTable.getUIGrid(i);
				final int nTblIndex = gridTableMeta.TabIndex;
				boolean bUpdateDB;
				boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据

				if (1 <= nTblIndex && nTblIndex <= metaTable.GetTableCount()) {
					bUpdateDB = metaTable.getTablePropItem(nTblIndex).ForUpdateDB;
					bLoadDataEveryTime = metaTable.getTablePropItem(nTblIndex).LoadDataEveryTime;
				} else {
					bUpdateDB = true;
				}
				// Any grid whose table does not write back turns on showing unsaved grid data.
				// Grids outside the table range count as write-back.
				if(!bUpdateDB){
					billViewer.setShowUnUpDBGridData(true);
				}
			}
	}

	/**
	 * 根据条件先前的状态来获取字段信息
	 */
	private Object getFieldDataByObject(BillMetaField oFld,
			boolean isConditionBill) throws Throwable {
		Object data = null;
		if (isConditionBill) {
			BillViewer parentViewer = billViewer.getBillParent();
			if (parentViewer != null && parentViewer.hasConditionInited()) {
				String metaKey = billViewer.getMetaKey();
				// Condition values are keyed "metaKey,fieldKey". The result is null when there is
				// no parent viewer or its condition is not initialised.
				data = parentViewer.getConditionValue(new StringBuilder(metaKey).append(',').append(oFld.Key).toString());
			}
		} 
		else {
			data = getBillDoc().GetFieldValueByObject(oFld);
		}
		return data;
	}

	/**
	 * 将BillData中的表头数据显示到界面上
	 */
	private void pShowHeadData() throws Throwable {
		// curShowArea is switched to the head area and restored in finally, even when showing
		// fails. Under the old designer this happens while holding the billViewer lock.
		if(DataConstant.isNewDesigner) {
			ShowArea oldArea = curShowArea;
			curShowArea = ShowArea.Head();
			try{
				pShowHeadData_();
			}finally{
				curShowArea = oldArea;
			}
		}
		else {
			synchronized (billViewer) {
				ShowArea oldArea = curShowArea;
				curShowArea = ShowArea.Head();
				try{
					pShowHeadData_();
				}finally{
					curShowArea = oldArea;
				}
			}
		}
	}

	private void pShowHeadData_() throws Throwable {
		BillMetaLinkedTable metaTable = getMetaTable();
		

		// Drop-down init flags are reset first, so pInitHeadField reloads the items for the bill
		// being opened.
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			final EControlType controlType = oFld.ControlType;
			if (controlType == EControlType.etCOMBOBOX || controlType == EControlType.etCHECKLISTBOX) {
				billForm.setCmbInited(oFld.Key, false);
			}
		}
		
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			// 处理表头字段
			if (oFld.GridIndex >= 0) {
				continue;
			}
			if(curShowArea == null || !curShowArea.prepareShowField(oFld)) {
				continue;
			}
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone && !metaTable.IsSingleTable(oFld.getDBLocation())) {
				continue;
			}
			pShowHeadDataField(oFld);
			curShowArea.endShowField(oFld);
			
		}
		// Once set, later head refreshes skip fields whose DB location is -1.
		otherDataHasShow = true;
	}

	private void pInitHeadField(BillMetaField oFld) {
		BillMetaLinkedTable metaTable = getMetaTable();
		
		EControlType eControlType = oFld.ControlType;
		if (eControlType == EControlType.etCHECKLISTBOX) {
			IUnitCheckListComboBox checkListType = (IUnitCheckListComboBox) billForm.getHeadUnitType(oFld.Key);
			if(checkListType.isDropItemsInited()) {
				return;
			}
			ArrayList<String> arrCaption = new ArrayList<String>();
			ArrayList<String> arrValue = new ArrayList<String>();
			// Values and captions come back as index-paired lists and must have the same length.
			BillFormArchive.getDropDownItems(oFld, metaTable.Key,billViewer.getUIExp(), arrValue, arrCaption); // 初始化数据下拉框
			checkListType.removeAllItems(); // 清空管理集合
			int size = arrValue.size();
			for (int i = 0; i < size; i++) {
				checkListType.addItem(arrValue.get(i), arrCaption.get(i));
			}
			checkListType.setDropItemsInited(true);
		} else if (eControlType == EControlType.etCOMBOBOX) {
			IUnitCombobox comboType = (IUnitCombobox) billForm.getHeadUnitType(oFld.Key);
			if (comboType.isDropItemsInited()) {
				return;
			}
			ArrayList<String> arrCaption = new ArrayList<String>();
			ArrayList<String> arrValue = new ArrayList<String>();
			BillFormArchive.getDropDownItems(oFld, metaTable.Key,billViewer.getUIExp(), arrValue, arrCaption); // 初始化数据下拉框
			comboType.setDataType(oFld.FieldType); //设置下拉框的数据类型，可以把输入的数据转换成下拉框的键值
			comboType.removeAllItems(); // 清空管理集合
			int size = arrCaption.size();
			for (int i = 0; i < size; i++) {
				comboType.addItem(arrValue.get(i), arrCaption.get(i));
			}
			comboType.setDropItemsInited(true);
		}
	}

	private void pShowHeadDataField(BillMetaField oFld) throws Throwable {
		// Fields with DB location -1 are shown only on the first pass.
		if(otherDataHasShow && oFld.getDBLocation() == -1) {
			return;
		}
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {

			pInitHeadField(oFld);

			BillMetaLinkedTable metaTable = getMetaTable();
			
			boolean isConditionBill = metaTable.isCondtionMultiBill();
			
			Object data = getFieldDataByObject(oFld, isConditionBill);
			// 根据数据类型取得数据，以便存放到对应控件上
			if (BillCommon.isEmptyOrOther(oFld,data) || oFld.getDBLocation() == 0) {
					if(billViewer.getUIExp().FldHasDefaultValue(oFld)) {
						data = getFldDefaultValue(oFld, -1);
						if (data != null) {
							setValue(oFld, false, true, true,data);
						}
						return;
					}
					else if(data == null && (oFld.ControlType == EControlType.etLABEL || oFld.ControlType == EControlType.etBUTTON || oFld.ControlType == EControlType.etHYPERLINK)) {
						data = oFld.Caption;
						// A caption starting with the formula marker is evaluated without its
						// first character.
						if (BillNormal.IsFormula((String)data)) {
							data = billViewer.getUIExp().evaluate(data.toString().substring(1),
									"计算 " + metaTable.Caption + " " + oFld.Caption+ "字段的Caption值");
							setValue(oFld.Key, false, true, true,data);
							return;
						}
					}
			}

			if((oFld.FieldType == EBillFieldType.ebftDate  || oFld.FieldType == EBillFieldType.ebftTimeStamp ) && StringUtil.isBlankOrStrNull(data)) {
				boolean bDateTimeIsNull = false;
				BillMetaUIDateTime oUIDateTime = (BillMetaUIDateTime)oFld.ControlObj;
				// A blank date or timestamp keeps its blank value only when DateTimeIsNull is set
				// and the document has a filter. Otherwise the default applies.
				bDateTimeIsNull = 
					oUIDateTime.DateTimeIsNull && //默认时间为空
					billViewer.getBillDoc().getFilter() != null;
				if (!bDateTimeIsNull && billViewer.getUIExp().FldHasDefaultValue(oFld)) {
					data = getFldDefaultValue(oFld, -1);
					setValue(oFld.Key, false, true, true, data);
					return;
				}
			}
			
			setValue(oFld.Key, false, true, true, data);
		} else {
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone && oFld.getLinkDataFld() == null) {
				// Grid fields missing from the expanded grid are skipped.
				if(oFld.GridIndex >= 0 && oFld.getColIndexInExpandedGrid() == -1){
					return;
				}
				
				Object data = billViewer.getBillDoc().GetFieldValueByKey(oFld.Key);

				if (data == null && billViewer.getUIExp().FldHasDefaultValue(oFld)) {
					data = getFldDefaultValue(oFld, -1);
					// A default is written back to the document unless DB location is 0.
					if (oFld.getDBLocation() != 0) {
						billViewer.getBillDoc().SetFieldValueByKey(oFld.Key, data);
						getBillViewer().setDynamicItemFld_ItemKey(oFld.Key);
					}
				}
			}
		}
	}

	/**
	 * 设置各控件的属性是否只读
	 */
	private void setUIStatus() throws Throwable {
		
		pSetEnableVisible();

		pCheckHeadFldCheckRule(); // 检查表头字段的check规则是否满足

		initFocus();
	}
	
	public void checkHeadCheckRule() throws Throwable{
		pCheckHeadFldCheckRule();
	}
	
	private void ensureAddNewRow() throws Throwable {
		if (isReadOnly() == true) {
			return;
		}
		BillMetaLinkedTable oLinkTbl = billViewer.getMetaTable();
		
		for (int lFrom = 0; lFrom < oLinkTbl.GetGridCount(); lFrom++) {
			ensureAddNewRow(lFrom);
		}
	}
	
	private void ensureAddNewRow(int gridIndex) throws Throwable {
		if (isReadOnly() == true) {
			return;
		}
		// Grids whose loading was deferred in openBill get no blank row.
		if(!isGridLoadData.get(gridIndex)) {
			return;
		}
		//记下活动行、活动列
		GridAndRows oldGridRow = getActiveGridAndRows(); 

		BillMetaLinkedTable oLinkTbl = billViewer.getMetaTable();
		int nTblIndex = oLinkTbl.GetTableIndexByGridIndex(gridIndex);
		boolean bUpdateDB;
		boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据

		if (1 <= nTblIndex && nTblIndex <= oLinkTbl.GetTableCount()) {
			bUpdateDB = oLinkTbl.PropItems.Item(nTblIndex).ForUpdateDB;
			bLoadDataEveryTime = oLinkTbl.PropItems.Item(nTblIndex).LoadDataEveryTime;
		} else {
			bUpdateDB = true;
		}

		// This uses the same fill rule as openBill, so only grids that were filled get a blank
		// row.
		if (bUpdateDB	|| (!bUpdateDB && (!(billViewer.isShowUnUpDBGridData()) || bLoadDataEveryTime))) {
			billForm.getGridRowCount(gridIndex);
			if (oLinkTbl.getUIGrid(gridIndex).getDataRow() != null) {
				int backupFocusRowIndex = billForm.getBackupFocusRowIndex(gridIndex);
				int backupFocusColumnIndex = billForm.getBackupFocusColumnIndex(gridIndex);
				// A blank row is appended and activated. Focus then returns to the backed-up cell
				// if that cell is still valid. The previous active grid and rows are restored
				// last.
				setActiveGridRow(gridIndex,this.addNewRow(gridIndex,-1));
				if(backupFocusRowIndex != -1 && backupFocusColumnIndex != -1 && billForm.isValidCell(gridIndex, backupFocusRowIndex, backupFocusColumnIndex))
					setActiveGridRow(gridIndex,backupFocusRowIndex);
			}
		}
		
		//复原活动行、活动列
		restoreActiveGridAndRows(oldGridRow);
	
	}
	 
	public int addNewRow(int lGrid, int lRow) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(lGrid);
		BillMetaUIGridRow  row = metaGrid.getDataRow();
		if (row == null) {
			// Returns 0 when the grid has no data row and -1 when no row was inserted.
			return 0;
		}
		final int nPostFixRow = metaGrid.rows.postFixRowCount();
		int nRet = -1;
		if (lRow < 0) {
			// A negative row means the last data row above the postfix rows. For example, 10 rows
			// with 2 postfix rows gives row 7.
			lRow = billForm.getGridRowCount(lGrid) - 1;
			lRow -= nPostFixRow;
		}
		// A row is appended only after the last data row, and never for view tables, read-only
		// forms, or grids denied add-new by behaviour or global formula.
		if (lRow == billForm.getGridRowCount(lGrid) - 1 - nPostFixRow
				&& (metaTable.TableType != EBillTableType.ebttView) && !isReadOnly() && !GridBehavior.getDenyGridAddnew(lGrid)
				&& billViewer.getGlobalFormulaManager().isGridCanAddNew(lGrid)) { 
			if(lRow == 0 || (getRowBookMark(lGrid,lRow) != null && !getRowBookMark(lGrid,lRow).isSubTotal())) {//可双向流并且倒数第二行是小计行时，直接在最后一行插入会报错，所以在非第一行的情况下要判断是否是小计行
				int oldActiveRow = getActiveRow(lGrid);	
				// With postfix rows the new row is inserted after lRow, so the postfix rows stay
				// at the bottom. The new row at lRow + 1 then gets defaults, enable state, checks
				// and height.
				if (nPostFixRow > 0) {
					nRet = insertNewRowAfter(lGrid, lRow); 
				} else {
					nRet = billForm.insertRow(lGrid, -1, true);
				}
				fSetRowDefault(lGrid, lRow + 1);
				pSetCellEnable(lGrid, lRow + 1,null);
				pCheckOneRow(lGrid, lRow + 1);
				
				// 调整行高
				pSetRowHeight(lGrid,lRow + 1,metaGrid.getDataRow());
				
				
				// The active row from before the insert is restored.
				setActiveGridRow(lGrid, oldActiveRow);	
			}

		}
		return nRet;
	}

    /**
     * Returns the new row index, or 0 when there is no bill, the form is read-only, adding is
     * denied for this grid, or the data layer returns no bookmark.
     */
    public int addNewFixRow(int lGrid, int lRow) throws Throwable {
    	// 单据是否为空
        if (billViewer.expandBill == null) {
            return 0;
        }
        
        BillMetaLinkedTable metaTable = billViewer.getMetaTable();
        metaTable.getUIGrid(lGrid);

        int nRet = 0;

        // 只读状态不允许增行
        if (isReadOnly() || GridBehavior.getDenyGridAddnew(lGrid)) {
            return nRet;
        }

        // The data row is created first, so a refusal leaves the UI grid unchanged.
        BKBookmark newBkmk = billViewer.expandBill.addNewFixRow(lGrid, lRow);
        if (newBkmk == null) {
            return 0;
        }
        
        int oldActiveRow = lRow;
        nRet = insertNewRowAfter(lGrid, lRow);
        
        // 把行号和 BookMark 对应起来
        setRowBookMark(lGrid, nRet, newBkmk);
        getBillForm().setDataLoaded(lGrid, nRet, true);
       
        fSetRowDefault(lGrid, nRet);

        pCheckOneRow(lGrid, nRet);
    	// 设置每行的高度，处理行，选择行都需要
    
    	pSetRowHeight(lGrid, nRet,
    	        billViewer.getMatrix(lGrid).getRow(nRet - 1).getMetaRow());
    	
    	// 针对增行后，活动行发生变化的情况，需要把活动行重新设置一下
        pSetActiveRow(oldActiveRow);
        return nRet;
    }
    /**
     * 在指定行后插入一空行。
     * @param gridIndex 分录控件索引
     * @param rowIndex 行索引
     * @return 新插入的行的索引
     * @throws Throwable
     */
    public int insertNewRowAfter(int gridIndex, int rowIndex) throws Throwable {
    	// Insert row in single model table.
    	int result = billForm.insertRow(gridIndex, rowIndex, true);
    	// Insert row in global formula grid manager.
    	billViewer.getGlobalFormulaManager().insertRowAfterIndex(gridIndex, rowIndex, 1);
    	// Insert row in global formula context.
    	if (globalFormulaContext != null) {
    		globalFormulaContext.insertRowAfterIndex(gridIndex, rowIndex);
    	}
    	return result;
    }
    
    public int insertNewRow() throws Throwable {
        // 取得表格的固定行数目
        int lPreCount = getMetaTable().MetaGrids
                .Item(mlActiveGrid).rows.preFixRowCount() + 1;
        int mlActiveRow = getActiveRow();

        if (mlActiveRow < lPreCount) {
            mlActiveRow = lPreCount - 1;
            mlActiveRow = pSetActiveRow(mlActiveRow);
        }

        // The active row is the last row, so the grid only grows by one. With 5 rows and active
        // row 4, the new row is 5 and the count becomes 6.
        if (mlActiveRow == billForm.getGridRowCount(mlActiveGrid) - 1) {
        	// 如果最后一行就是最后一行
        	int newRowIndex = mlActiveRow + 1;
        	billForm.setGridRowCount(mlActiveGrid, newRowIndex + 1);
            fSetRowDefault(mlActiveGrid, newRowIndex);
            pCheckOneRow(mlActiveGrid, newRowIndex);
        	// 设置每行的高度，处理行，选择行都需要
            pSetRowHeight(mlActiveGrid, newRowIndex,
                    getMetaTable().getUIGrid(mlActiveGrid).getDataRow());        	
            return newRowIndex;
        }

        // 判断是否追加到最后一行
        boolean bAppend = (mlActiveRow == billForm
                .getGridRowCount(mlActiveGrid) - 1);
        if (bAppend) {
            bAppend = getRowBookMark(mlActiveGrid, mlActiveRow + 1) == null;
        }

        if (!bAppend) {
            // A row in the middle goes through insertNewRowAfter so the formula structures shift
            // too. The new row becomes the active row.
            mlActiveRow = insertNewRowAfter(mlActiveGrid, mlActiveRow);
            pSetActiveRow(mlActiveRow);
            fSetRowDefault(mlActiveGrid, mlActiveRow);
            pCheckOneRow(mlActiveGrid, mlActiveRow);
        	// 设置每行的高度，处理行，选择行都需要
        	
        	pSetRowHeight(mlActiveGrid, mlActiveRow,
        			billViewer.getMetaTable().getUIGrid(mlActiveGrid).getDataRow());        	
        
            return mlActiveRow;
        } else {
        	// 增加到最后一行
        	int newRowIndex = mlActiveRow + 1;
        	billForm.setGridRowCount(mlActiveGrid, newRowIndex + 1);
            fSetRowDefault(mlActiveGrid, newRowIndex);
            pCheckOneRow(mlActiveGrid, newRowIndex);
        	// 设置每行的高度，处理行，选择行都需要
        	 pSetRowHeight(mlActiveGrid, newRowIndex,
        	            billViewer.getMetaTable().getUIGrid(mlActiveGrid).getDataRow());
            return newRowIndex;
        }
    }

	/**
	 * 设置行的默认值
	 * 
	 * @param lGrid
	 * @param lRow
	 * @throws Throwable
	 */
	protected void fSetRowDefault(int lGrid, int lRow) throws Throwable {
		// The show area is narrowed to this one grid row and restored in finally, even when
		// defaulting throws. In the old designer mode the work is also serialized on billViewer.
		if(DataConstant.isNewDesigner)
		{
			ShowArea oldShowArea = this.curShowArea;
			this.curShowArea = ShowArea.GridAndRow(lGrid, lRow);
			try{
				fSetRowDefault_(lGrid, lRow);
			}finally{
				this.curShowArea = oldShowArea;
			}
		}else{
			synchronized(billViewer){
				ShowArea oldShowArea = this.curShowArea;
				this.curShowArea = ShowArea.GridAndRow(lGrid, lRow);
				try{
		        fSetRowDefault_(lGrid, lRow);
				}finally{
					this.curShowArea = oldShowArea;
				}
			}
		}
        
    }
    
    /**
     * pGetGridField reads the active grid, so the grid is switched first. The previous grid and
     * row are restored in finally.
     */
    private void fSetRowDefault_(int lGrid, int lRow) throws Throwable{
		
        int lOldActiveRow = 0;
        int lOldActiveGrid = 0;
        
        lOldActiveGrid = this.mlActiveGrid;
        lOldActiveRow = getActiveRow();

        try {
            this.activeGrid(lGrid);
            int lActiveRow = this.pSetActiveRow(lRow);

        	BillMetaField oMetaFld;
        	int lExsCol = billForm
                        .getGridColumnCount(lGrid);    // 扩展后的列数
        	int lColCount = lExsCol - 1;
        	
        	for (int lCol = 0; lCol <= lColCount; lCol++) {
        		oMetaFld = pGetGridField(lCol);
				if (oMetaFld == null) {
					continue; // 避免空指针异常
				}

				// Only grid-cell fields accepted by prepareShowField are shown. endShowField runs
				// only for those fields and is not in a finally.
				if ((oMetaFld.ControlType == EControlType.etGRID)
						&& curShowArea.prepareShowField(oMetaFld)) {
					showFieldInBlankRow(oMetaFld, lActiveRow);
					curShowArea.endShowField(oMetaFld);
				}
			}
        } finally {
            this.activeGrid(lOldActiveGrid);
            this.pSetActiveRow(lOldActiveRow);
	
        }
    }
    
	/**
	 * 处理空行中字段的显示，包括表格的下拉显示，和字段默认值的显示
	 * @param oFld 表格字段
	 * @param rowIndex 新增的空行
	 * @throws Throwable 
	 */
	private void showFieldInBlankRow(BillMetaField oFld, int rowIndex) throws Throwable {
        // Fills drop-down items for combo and check-list cells, then writes the default value if
        // the field has one.
        BillMetaUIGridCell oGridCol = null;
        int l = 0;
        String sDropValue = "";

        int gridIndex = oFld.GridIndex;
        oGridCol = (BillMetaUIGridCell) oFld.ControlObj;
        if (oGridCol.CellType == EGridColType.eGCT_COMBOLIST || oGridCol.CellType == EGridColType.eGCT_CHECKLISTBOX 
        		|| oGridCol.CellType == EGridColType.eGCT_COMBOEDIT) {
        	int colIndex = oFld.getColIndexInExpandedGrid();
        	sDropValue = pGetFldDropValue(oFld);
        	ArrayList<String> aCaption = new ArrayList<String>();
        	ArrayList<String> aValue = new ArrayList<String>();
        	String metaTableKey = getMetaKey();
        	int lCount = BillFormHelp.splitDropValue(metaTableKey, sDropValue, aCaption, aValue, oFld.FieldType, "");
        	// An empty drop list (count 0) leaves the cell's items untouched.
        	if(lCount > 0)
		{
			boolean dymamicItem = isComboItemDymamic(oFld);
			// Items are cleared before appending so a refill never duplicates them. The cell is
			// then marked as filled, so later calls skip it unless isCmbInited says otherwise.
			if(! billForm.isCmbInited(gridIndex, rowIndex, colIndex, dymamicItem)){
				billForm.clearCmb(gridIndex, rowIndex, colIndex);
				for(l = 0; l < lCount; l ++)
				{
					billForm.appendCmbItem(gridIndex, rowIndex, colIndex, aCaption.get(l), aValue.get(l), this.getExpEvaluate(), dymamicItem);
				}
				billForm.setCmbInited(gridIndex, rowIndex, colIndex, true, dymamicItem);
			}
		}
		}

		if (hasFldDefaultValue(oFld)) {
			Object value = getFldDefaultValue(oFld, rowIndex);
			setCellData(gridIndex, rowIndex, oFld, value);
		}
	}
	
	public Object getFldDefaultValue(BillMetaField field, int rowIndex) throws Throwable {
		// 现有表达式设置默认值
		GlobalFormulaManager globalFormulaManager = billViewer.getGlobalFormulaManager();
		Object value;
        // A parsed global formula takes precedence over the plain UI default expression.
        if (field.GlobalFormula && globalFormulaManager.getParsedExp(field) != null) {
            value = globalFormulaManager.calcGlobalFormulaForDefaultValue(rowIndex, field);
        } else{
            value = billViewer.getUIExp().FldDefaultValue(field);
        }

        return value;
	}
	
	/**
	 * True when either the UI expression or a parsed global formula supplies a default, matching
	 * the two sources in getFldDefaultValue.
	 */
	public boolean hasFldDefaultValue(BillMetaField field) throws Throwable {
		if (billViewer.getUIExp().FldHasDefaultValue(field)) {
			return true;
		}
		
		if (field.GlobalFormula && billViewer.getGlobalFormulaManager().getParsedExp(field) != null) {
            return true;
        }
		
		return false;
	}
	
	/*
	 * 对一行数据进行校验 输入： lGridIndex:表格索引 lRow:行索引
	 */
    private void pCheckOneRow(int lGridIndex, int lRow) throws Throwable {
        int lOldActiveRow = this.getActiveRow();
        int lOldActiveGrid = this.mlActiveGrid;

        // 不是只读的状态下才进行校验
        if (!isReadOnly()) {
        	this.activeGrid(lGridIndex);
            this.pSetActiveRow(lRow);

            this.processRow();
            pCheckDtlFldCheckRule(lGridIndex, lRow);
        }

        this.activeGrid(lOldActiveGrid);
        this.pSetActiveRow(lOldActiveRow);
    }
    
	/**
	 * 对主数据字段校验规则的检查
	 */
	private void pCheckHeadFldCheckRule() throws Throwable{
		BillMetaFieldCollection headFields = getMetaTable().HeadFields;
		if (headFields != null) {
			for (BillMetaField oFld : headFields.values()) {
				if (oFld.getUILocation() == EBillFieldLocation.ebflHead && oFld.CheckRule != null
						&& oFld.CheckRule.length() > 0) {
					Object vValue = getBillDoc().GetFieldValueByObject(oFld);
					checkCell(oFld, vValue);
				}
			}
		}
	}
    
    /**
     * 对明细字段校验规则的检查
     * @throws Throwable 
     */
    private void pCheckDtlFldCheckRule(int lGridIndex, int lRow) throws Throwable {
    	// 对各个单元格进行检查
    	int lOldActiveGrid = this.mlActiveGrid;
        int lOldActiveRow = getActiveRow();
        this.activeGrid(lGridIndex);
        
		BKBookmark bookMark = this.getRowBookMark(lGridIndex, lRow);
		BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
		int lTbleIndex = metaTable.GetTableIndexByGridIndex(lGridIndex);
        int nColCount = getBillForm().getGridColumnCount(lGridIndex);
        String sColKey = "";
        BillMetaField oFld = null;
        for (int colIndex = 0; colIndex < nColCount; ++colIndex) {
        	sColKey = getBillForm().getGridColumnKey(lGridIndex, colIndex);
            oFld = metaTable.MetaFields.Item(sColKey);
			if (oFld != null) {
				/*
				 * 有 BookMark 的行从数据层取值，固定行和合计行不校验；
				 * 没有 BookMark 的空行从界面单元格取值
				 */
				if (bookMark != null) {
					if (bookMark.isFixRow()) {// 固定行
					} else if (bookMark.isSubTotal()) {// 合计行
					} else  {						
						if (oFld.CheckRule != null && oFld.CheckRule.length() > 0) {
							this.pSetActiveRow(lRow);
							// The bill document is positioned on this row's bookmark so
							// billViewer.getValue reads this row and not another.
							getBillDoc().setBookmark(lTbleIndex, bookMark);
							// 获取Value
							Object vData = billViewer.getValue(oFld);
							this.cellStatusManager.checkCell(lGridIndex, lRow, oFld, vData);
						}
					}
				} else {
					this.pSetActiveRow(lRow);
					Object vData = this.getCellData(lGridIndex, lRow, colIndex, oFld);
					this.checkCell(oFld, vData);
				}
			}
		}
        
        this.activeGrid(lOldActiveGrid);
        this.pSetActiveRow(lOldActiveRow);
    }
    
	public boolean processRow() throws Throwable {
		return this.cellStatusManager.processRow(this.mlActiveGrid, this.getActiveRow());
	}
	
	/**
	 * A cell's enable state is decided in order: CellEnabledWhen expression, then panel right,
	 * then field right, then external workflow. Each step runs only if the previous one passed.
	 */
	protected void pSetCellEnable(int gridIndex, int rowIndex, HashMap<String, Boolean> cache) throws Throwable {
		BillMetaLinkedTable oTbl = getMetaTable();
		ArrayList<BillMetaField> linkDataFlds = ModCommon.getExpandLinkFld(oTbl, gridIndex, true);
		boolean bRet = true;
		BillUIExp uiExp = billViewer.getUIExp();
		GridAndRows oldGridAndRow = setActiveGridAndRow(gridIndex, rowIndex);
		oTbl.getUIGrid(gridIndex).getColFields();
		BillFormGrid2 gridCtrl = this.billForm.getGrid(gridIndex);
		BillFormTableModel2 model = gridCtrl.getModel();
		int count = model.getColumnCount();
		Object meteData = null;
		BillMetaField oFld = null;
		Env env = App.getEnv(this.billViewer);
		HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
        boolean workItemAttached = this.billViewer.getWorkItemCount() > 0; 
		BillMetaUIGrid metaGrid = oTbl.MetaGrids.Item(gridIndex);
		for (int lCol = 0; lCol < count; ++lCol) {
			meteData = model.getColumnMetaData(lCol);
			if ((meteData != null) && model.isCellVisible(rowIndex, lCol)) {
				oFld = (BillMetaField) meteData;
				// Expanded link fields are not touched here.
				if (!linkDataFlds.contains(oFld)) {
					BillMetaUIGridCell oCol = (BillMetaUIGridCell) oFld.ControlObj;
					if (!StringUtil.isBlankOrNull(oCol.CellEnabledWhen)) {
						// 设置字段属性前，设置当前处理的字段
						if (oFld.Expand) { 
							BillMetaField oldCurFld = this.billViewer.SetCurFld(oFld);
							bRet = uiExp.evaluateBoolean(oFld, EControlProperty.epCellEnabledWhen,
									oCol.CellEnabledWhen, "计算　" + oTbl.Caption + " " + oFld.Caption + "字段的可编辑属性");
							this.billViewer.RestoreCurFld(oldCurFld);
						} else {
							bRet = uiExp.evaluateBoolean(
									oFld,
									EControlProperty.epCellEnabledWhen,
									oCol.CellEnabledWhen, "计算字段的可编辑属性", cache);
						}
						
						if (bRet) {
							// Check right.
						    BillMetaData metaData = BillUIHelp.getBillMetaData();
							MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
							bRet = CRights.hasPanelRight(env, metaRight,
									oTbl.Key, metaGrid.Key, this.billViewer,
									EFieldRightType.eEnabledWhen,
									metaData.MergeRoleRights, env.getRoleID());
							if (bRet) {
								bRet = CRights.hasFieldRight(env, metaRight,
										oTbl.Key, oFld.Key, this.billViewer,
										EFieldRightType.eEnabledWhen,
										metaData.MergeRoleRights, env.getRoleID());
							}
						}
						
						// Select fields skip the workflow restriction, and the restriction applies
						// only while work items exist.
						if(oFld.FieldType != EBillFieldType.ebftSelect && bRet && workItemAttached){
							bRet = checkExternalWorkflowEnableFieldUsable(mapEnableFields, oFld, workItemAttached);
						}
									
						this.billForm.setCellEnabled(gridIndex, rowIndex, lCol, bRet);
					}
					
					if (bRet && lineIsShow(gridIndex, rowIndex) == 1) {
						// Mapped fixed fields are locked after the enable decision, but only on
						// lines where lineIsShow returns 1.
						if (this.getBillDoc().isMapFixedFld(oFld)
								&& this.getBillDoc().isMapDtl(
										this.getRowBookMark(gridIndex, rowIndex),
										oTbl.GetTableIndexByGridIndex(gridIndex))) {
							this.billForm.setCellEnabled(gridIndex, rowIndex,
									lCol, false);
						}
						if (this.getBillDoc().isMapFixedFld_NewMap(oFld)) {
							this.billForm.setCellEnabled(gridIndex, rowIndex,
									lCol, false);
						}
					}
				}
			}
		}
		restoreActiveGridAndRows(oldGridAndRow);
	}
    
    /**
	 * 判断外部工作流下字段是否可编辑
	 * @param mapFields 字段Map
	 * @param metaField 字段控件
	 * @param workItemAttached 是否有关联的工作项
	 * @return 字段是否可编辑
	 */
	private boolean checkExternalWorkflowEnableFieldUsable(HashMapKeyIgnoreCase<Integer> mapFields,
			BillMetaField metaField, boolean workItemAttached) {
    	// Check Rights Valid.
    	if (!billViewer.isExternalWorkflowRightValid()) {
    		return true;
    	}
    	
        // 关联了工作流却没有工作项，或工作项已锁定时不可编辑
		if (_workflowAttached && !workItemAttached || billViewer.isWorkItemLock()) {
			return false;
		}

		if (mapFields != null) {
			return mapFields.containsKey(metaField.Key);
		} else {
			return false;
		}
	}
	
	/**
	 * 虽说在此方法中听名字应当是判断隐藏的字段，但似乎语义只是反的。
	 * @param mapFields 字段Map
	 * @param metaField 字段元数据
	 * @return 当传入的字段Map不为空，且Map中包含指定的字段Key时，则返回false
	 */
	private boolean checkExternalWorkflowVisibleFieldUsable(HashMapKeyIgnoreCase<Integer> mapFields,
			BillMetaField metaField) {
		// A null map leaves every field visible.
		if (mapFields != null) {
			return !mapFields.containsKey(metaField.Key);
		} else {
			return true;
		}
	}
    
    /**
     * 设置Enable,Visible
     */
    private void pSetEnableVisible() throws Throwable{
    	// billForm可能为空，此时忽略
    	if (this.billForm == null){
    		return;
    	}
    	HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();
    	BillMetaUICommon uiCommon;
    	boolean bVisible;
    	boolean bEnable;
    	String innerCaption;
    	String controlCaption;
    	ControlUnit headCtrl;
        BillMetaLinkedTable oLinkTbl = this.billViewer.getMetaTable();
        Env env = App.getEnv(this.billViewer);
        BillUIHelp.getBillMetaData();
        boolean mergeRoleRights = BillUIHelp.getBillMetaData().MergeRoleRights;
		MetaRight metaRight = App.getMetaRight(env, mergeRoleRights);
		BillUIExp uiExp = this.billViewer.getUIExp();
        HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
        HashMapKeyIgnoreCase<Integer> mapNotVisibleFields = this.billViewer.getExternalWorkflowNotVisibleFields();
        boolean workItemAttached = this.billViewer.getNoregWorkItemCount() > 0;
        // Update enable/visible for all meta fields.
        if (oLinkTbl.HeadFields != null) {
            for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
            	uiCommon = oFld.getUICommon();
            	if (uiCommon == null) {
            		// A field without UI common data ends the whole loop; later head fields keep
            		// their current state.
            		break;
            	}
            	
            	// Mirror field need follow source field.
            	if (oFld.mirrorSourceField != null) {
            		// Mirror fields are handled after the grid pass.
            		continue;
            	}
            	
            	bVisible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);
                if (bVisible) {
                	bVisible = isFieldVisible(oFld, metaRight, workItemAttached, mapNotVisibleFields, mergeRoleRights);
                }

                this.billForm.setHeadVisible(oFld.Key, bVisible);
                if (bVisible) {
                	// Set caption.
                	innerCaption = uiCommon.InnerCaption;
                	if (innerCaption != null && innerCaption.length() > 0) {
                		if (BillNormal.IsFormula(innerCaption)) {
                    		// The formula caption drops its first character before evaluation.
                    		controlCaption = uiExp.evaluateString(innerCaption.substring(1), 
                    				"计算" + oFld.Key + "字段的InnerCaption");
                    		headCtrl = this.billForm.getHeadCtrl(oFld.Key);
                            headCtrl.setFieldCaption(App.t(oLinkTbl.Key, controlCaption));
                            headCtrl.setCaption(controlCaption);
                    	}
                	}
                }
                
                // Enable state is computed only for visible fields; hidden fields keep their
                // previous state.
                if (bVisible) {
                	bEnable = uiExp.evalFldEnableWhen(oFld, expEvalCache);
                    if (bEnable) {
                    	bEnable = isFieldEnable(oFld, metaRight, workItemAttached, mapEnableFields, mergeRoleRights);
                    }
                    this.setFieldEnable(oFld, -1, -1, -1, bEnable);
                }
            }
        }
        
        // Set Grid
        for (int i = 0; i < oLinkTbl.GetGridCount(); ++i) {
        	pSetGridEnableAndVisible(i, expEvalCache);
        }
	
        pSetTabEnableVisible(oLinkTbl.getParentMetaData(), oLinkTbl, oLinkTbl.Panel);
        markGridInVisiblePanel(this.billForm);
        
        //Set Mirror Field's ENABLE、VISIBLE property.
        for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
        	BillMetaField mirrorSourceField = oFld.mirrorSourceField;
        	if (mirrorSourceField == null) {
        		continue;
        	}
        	
        	uiCommon = oFld.getUICommon();
        	int gridIndex = mirrorSourceField.GridIndex;
        	
        	boolean visible;
        	// The comparison is exact and case-sensitive. A VisibleWhen of exactly "True" makes
        	// the mirror follow its source column's visibility. Anything else uses the mirror's
        	// own expression plus the source field's rights.
        	if (!StringUtils.equals(uiCommon.VisibleWhen, "True")) {
        		visible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);
        		if (visible && isFieldVisible(mirrorSourceField, metaRight, workItemAttached, mapNotVisibleFields, mergeRoleRights)) {
                	visible = true;
                } else {
                	visible = false;
                }
        	} else {
        		int colIndex = mirrorSourceField.getColIndexInExpandedGrid();
        		visible = this.billForm.getColumnVisible(gridIndex, colIndex);
        	}
        	
        	this.billForm.setHeadVisible(oFld.Key, visible);
        	if (visible) {
        		boolean enable = false;
        		if (!StringUtils.equals(uiCommon.EnabledWhen, "True")) {
        			enable = uiExp.evalFldEnableWhen(oFld, expEvalCache);
        			if (enable && isFieldEnable(mirrorSourceField, metaRight, workItemAttached, mapEnableFields, mergeRoleRights)) {
        				enable = true;
        			} else {
        				enable = false;
        			}
        		} else {
        			int rowIndex = getActiveRow(gridIndex);
        			// Only an active row above 0 whose cell holds the source field is copied;
        			// otherwise the mirror stays disabled.
        			if (rowIndex > 0) {
        				int colIndex = mirrorSourceField.getColIndexInExpandedGrid();
        				if (mirrorSourceField.equals(this.pGetGridCellField(gridIndex, rowIndex, colIndex))) {
        					enable = this.billForm.getCellEnable(gridIndex, rowIndex, colIndex);
        				}
        			}	
        		}
        		this.billForm.setHeadEnable(oFld.Key, enable);
        	}
        }
    }
	
	// 设置某个表格的可见和可编辑属性
	@SuppressWarnings("unchecked")
	private void pSetGridEnableAndVisible(int i, HashMap<String, Boolean> expEvalCache) throws Throwable {
		// Grids whose load bit is not set are skipped entirely, so their visibility and
		// editability stay as they were until data is loaded and this runs again.
		if (!this.isGridLoadData.get(i)) { // 只处理已加载数据的表格
			return;
		} // if

		// One cache is shared by the grid, every column and the cell pass, so an expression used
		// in several places is evaluated once per call.
		if (expEvalCache == null) {
			expEvalCache = new HashMap<String, Boolean>();
		} // if

		BillMetaLinkedTable oLinkTbl = this.billViewer.getMetaTable();

		// 如果可能，设置可见性规则，读取权限信息
		Env env = App.getEnv(this.billViewer);
		BillUIHelp.getBillMetaData();
		boolean mergeRoleRights = BillUIHelp.getBillMetaData().MergeRoleRights;
		MetaRight metaRight = App.getMetaRight(env, mergeRoleRights);

		// 获取界面表达式上下文
		BillUIExp uiExp = this.billViewer.getUIExp();

		HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
		HashMapKeyIgnoreCase<Integer> mapNotVisibleFields = this.billViewer
				.getExternalWorkflowNotVisibleFields();
		// The external workflow field lists only take effect when at least one unregistered work
		// item is attached.
		boolean workItemAttached = this.billViewer.getNoregWorkItemCount() > 0;

		BillMetaUIGrid metaGrid = oLinkTbl.MetaGrids.Item(i);

		// 首先处理表格自身的可见属性
		boolean bVisible = uiExp.evaluateBoolean(metaGrid.VisibleWhen, "计算 表格的可见属性", expEvalCache);
		this.billForm.setGridVisible(i, bVisible);
		// A hidden grid returns here, so its editability, column states and cell settings are left
		// as they were.
		if (bVisible == false) {
			return;
		} // if

		boolean bEnable;
		BillFormGrid2 grid = this.billForm.getGrid(i);
		BillFormTableModel2 model = grid.getModel();

		// 设置表格的可编辑性属性，只根据表达式进行设置
		bEnable = uiExp.evaluateBoolean(metaGrid.EnabledWhen, "计算表格的可编辑性", expEvalCache);
		grid.setEditable(bEnable);

		// 处理表格列的可见性
		Object columnMeta = null;
		int gridColCount = model.getColumnCount();
		BillMetaUIGridColumns cols = metaGrid.MetaUIGridColumns;
		for (int colIndex = 0; colIndex < gridColCount; colIndex++) {
			columnMeta = model.getColumnMetaData(colIndex);
			// Columns without field metadata keep their current visible and enabled state.
			if (columnMeta == null) {
				continue;
			} // if
			BillMetaField oFld = (BillMetaField) columnMeta;

			bVisible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);

			// 表格每一列在界面编辑的时候可以被隐藏
			BillMetaUIGridColumn gridColumn = cols.Item(colIndex);
			if (gridColumn != null) {
				bVisible = bVisible && !gridColumn.Hidden;
			} // if

			// 继续处理存在权限的逻辑
			if (bVisible) {
				bVisible = this.isFieldVisible(oFld, metaRight, workItemAttached, mapNotVisibleFields,
						mergeRoleRights);
			} // if

			model.setColumnVisible(colIndex, bVisible);

			// 继续判断列的可编辑属性
			if (bVisible) {
				bEnable = uiExp.evalFldEnableWhen(oFld, expEvalCache);

				// 权限继续判断
				if (bEnable) {
					bEnable = this.isFieldEnable(oFld, metaRight, workItemAttached, mapEnableFields,
							mergeRoleRights);
				} // if

				model.setColumnEnabled(colIndex, bEnable);
			} else {
				// A hidden column is always made non-editable, whatever its enable expression
				// says.
				model.setColumnEnabled(colIndex, false);
			} // if
		} // for

		if (metaGrid.GridTreeField != null) { // 树型表格
		} // if

		// 处理表格里面单元格设置
		setCellEnableMatrix(i);

		grid.redraw();

	}
	
	private boolean isFieldVisible(BillMetaField oFld, MetaRight metaRight, boolean workItemAttached,
			HashMapKeyIgnoreCase<Integer> mapNotVisibleFields, boolean mergeRoleRights) {
		boolean bVisible = true;

		Env env = App.getEnv(this.billViewer);
		String metaTableKey = this.getMetaKey();
		String panelKey = oFld.getPanelKey();
		// The panel right is checked before the field right; either one can hide the field.
		bVisible = CRights.hasPanelRight(env, metaRight, metaTableKey, panelKey, this.billViewer,
				EFieldRightType.eVisibleWhen, mergeRoleRights, env.getRoleID());
		if (bVisible) {
			bVisible = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.Key, this.billViewer,
					EFieldRightType.eVisibleWhen, mergeRoleRights, env.getRoleID());
		} // if

		// An expanded field also needs the right on its linked data field.
		if (bVisible && oFld.Expand) {
			bVisible = CRights.hasFieldRight(env, metaRight, metaTableKey,
					oFld.getLinkDataFld().Key, this.billViewer, EFieldRightType.eVisibleWhen,
					mergeRoleRights, env.getRoleID());
		} // if

		// Select fields are never restricted by the external workflow list.
		if (oFld.FieldType != EBillFieldType.ebftSelect && bVisible && workItemAttached) {
			bVisible = this.checkExternalWorkflowVisibleFieldUsable(mapNotVisibleFields, oFld);
		} // if
		return bVisible;
	}
	
	private boolean isFieldEnable(BillMetaField oFld, MetaRight metaRight, boolean workItemAttached,
			HashMapKeyIgnoreCase<Integer> mapEnableFields, boolean mergeRoleRights) throws Throwable {
		boolean bEnable = true;

		Env env = App.getEnv(this.billViewer);
		String metaTableKey = this.getMetaKey();
		String panelKey = oFld.getPanelKey();
		bEnable = CRights.hasPanelRight(env, metaRight, metaTableKey, panelKey, this.billViewer,
				EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		if (bEnable) {
			bEnable = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.Key, this.billViewer,
					EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		} // if

		if (bEnable && oFld.Expand) {
			bEnable = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.getLinkDataFld().Key,
					this.billViewer, EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		} // if

		// 表头字段若为映射固定字段，则设置不可编辑
		if (bEnable && oFld.GridIndex < 0) {
			EBillTableType tableType = this.getMetaTable().TableType;
			if (tableType != EBillTableType.ebttDictionary && tableType != EBillTableType.ebttReport) {
				// 表头
				bEnable = !this.getBillDoc().isMapFixedFld(oFld) && !this.getBillDoc().isMapFixedFld_NewMap(oFld);
			} // if
		} // if

		if (oFld.FieldType != EBillFieldType.ebftSelect && bEnable && workItemAttached) {
			bEnable = this.checkExternalWorkflowEnableFieldUsable(mapEnableFields, oFld, workItemAttached);
		} // if
		return bEnable;
	}
	
	// 设置固定行单元格的可编辑性
	@SuppressWarnings("unchecked")
	private void setCellEnableMatrix(int gridIndex) throws Throwable {
		BillMetaUIGrid metaGrid = this.billViewer.getMetaTable().getUIGrid(gridIndex);
		if (metaGrid.isFixRowHasBookmark() == false) {
			return;
		} // if

		FieldMatrix matrix = this.billViewer.getMatrix(gridIndex);

		BillUIExp uiExp = this.billViewer.getUIExp();
		BillForm bfui = this.billForm;
		GridAndRows old = this.getActiveGridAndRows();

		// 处理之
		int rowCount = matrix.getRowCount();
		int colCount = matrix.getColCount();
		// The active grid and row are switched so each CellEnabledWhen is evaluated against its
		// own row. Grid rows are one greater than matrix rows, so matrix row 0 is grid row 1.
		this.billViewer.setActiveGrid(gridIndex);
		Row row = null;
		BillMetaField field = null;
		Cell cell = null;
		BillMetaUIGridCell uiCell = null;
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			row = matrix.getRow(rowIndex);
			this.billViewer.setActiveRow(rowIndex + 1);
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				cell = row.get(colIndex);
				if (cell == null) {
					continue;
				} // if
				field = cell.getField();
				if (field == null) {
					continue;
				} // if

				// This cast assumes every field in the matrix has a BillMetaUIGridCell as its
				// control object.
				uiCell = (BillMetaUIGridCell) field.ControlObj;
				String cellEnabledWhen = uiCell.CellEnabledWhen;
				if (StringUtil.isBlankOrNull(cellEnabledWhen)) {
					continue;
				} // if

				boolean b = uiExp.evaluateBoolean(field, EControlProperty.epCellEnabledWhen,
						cellEnabledWhen, "计算单元格的可编辑");
				this.setFieldEnable(field, gridIndex, (rowIndex + 1), colIndex, b);
			} // for
		} // for

		// This puts back the grid and row that were active before the loop.
		this.restoreActiveGridAndRows(old);
	}

	// 设置Tab面板的可见性
	public void pSetTabEnableVisible(BillMetaData metaData, BillMetaLinkedTable metaTable,
			BillMetaUIPanel rootPanel) throws Throwable {
		Stack<BillMetaUIPanel> stackPanel = new Stack<BillMetaUIPanel>();
		stackPanel.push(rootPanel);

		BillMetaUIPanel metaPanel = null;
		// This is a depth-first walk with an explicit stack. Only panels of visible tabs are
		// pushed, so controls under a hidden tab are never evaluated. For split panels the second
		// child is popped first.
		while (!stackPanel.isEmpty()) {
			metaPanel = stackPanel.pop();

			if (metaPanel.Tabs != null) { // 处理所有的选项卡
				for (BillMetaUITab oSubTab : metaPanel.Tabs.values()) {
					if (oSubTab == null) {
						continue;
					} // if

					if (this.pSetTabPanelVisible(metaData, metaTable, oSubTab)) {
						stackPanel.push(oSubTab.Panel);
					} // if
				} // for
			} else { // 处理左右两边的面板
				if (metaPanel.FirstSonPanel != null) {
					stackPanel.push(metaPanel.FirstSonPanel);
				} // if

				if (metaPanel.SecondSonPanel != null) {
					stackPanel.push(metaPanel.SecondSonPanel);
				} // if
			} // if
		} // while
	}

	// 计算Tab的可见性
	private boolean pSetTabPanelVisible(BillMetaData metaData, BillMetaLinkedTable metaTable,
			BillMetaUITab oTab) throws Throwable {
		boolean visible = true;

		String panelKey = oTab.Panel.Key;
		IBillFormPanel formPanel = this.billForm.getPanelContainer().getPanel(panelKey);

		Env env = App.getEnv(this.billViewer);
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
		visible = CRights.hasPanelRight(env, metaRight, metaTable.Key, panelKey, this.billViewer,
				EFieldRightType.eVisibleWhen, metaData.MergeRoleRights, env.getRoleID());
		if (visible) {
			String visibleWhen = oTab.VisibleWhen;
			// A null VisibleWhen keeps the result of the right check. A literal "true" or "false",
			// in any case, is used directly without the expression engine.
			if (visibleWhen != null) {
				if (visibleWhen.equalsIgnoreCase("true")) {
					visible = true;
				} // if

				if (visibleWhen.equalsIgnoreCase("false")) {
					visible = false;
				} // if

				if (!visibleWhen.equalsIgnoreCase("true") && !visibleWhen.equalsIgnoreCase("false")) {
					visible = this.billViewer.getUIExp().evaluateBoolean(oTab,
							EControlProperty.epVisibleWhen, oTab.VisibleWhen, "计算TabVisibleWhen", null);
				} // if
			} // if
		} // if

		// Only when setPanelVisible returns true is the change passed on and the parent tab panel
		// laid out again.
		if (formPanel.setPanelVisible(visible)) {
			this.changePanelVisible(panelKey);
			formPanel.getParentPanel().layoutTabPanel();
		} // if

		return visible;
	}

	// 标记所有可见面板里面包含的表格
	private void markGridInVisiblePanel(BillForm billForm) {
		IBillFormPanel panel = billForm.getPanelContainer().getMainPanel();
		markGridInVisiblePanel(panel);
	}

	private void markGridInVisiblePanel(IBillFormPanel panel) {
		if (panel == null) {
			return;
		}

		// Split panes recurse into both sides. A tab panel only descends into its selected tab.
		// Anything else is treated as a lite pane, and each grid in it is marked active.
		if (panel.first() != null) {
			// splitpane
			markGridInVisiblePanel(panel.first());
			markGridInVisiblePanel(panel.second());
		} // if
		else if (panel instanceof BillFormTabPanel) {
			// tabpanel
			if (panel.getTabCount() > 0) {
				BillFormTabPanel tabsPanel = (BillFormTabPanel) panel;
				int selectedIndex = tabsPanel.getSelectedIndex();
				IBillFormPanel tabPanel = panel.getPanelAt(selectedIndex);
				markGridInVisiblePanel(tabPanel);
			}
		} // if
		else {
			// litepane
			BillFormLitePane litePane = (BillFormLitePane) panel.panel();
			for (Iterator<IBillFormControl> it = litePane.getModel().iterator(); it.hasNext();) {
				IBillFormControl control = it.next();
				if (control instanceof ControlGrid2) {
					ControlGrid2 grid = (ControlGrid2) control;
					int gridIndex = grid.getGridIndex();
					this.getHandle().activeGridInPanel(gridIndex);
				} // if
			} // for
		} // if
	}

	protected boolean getFieldRight(String sBillKey, String sFieldKey, BillDocument oBillDoc,
			EFieldRightType eFRT) throws Throwable {

		BillUIExp expCtx = this.billViewer.getUIExp();
		String sMetaKey = null;
		String sRightFormula = null;

		sMetaKey = expCtx.evaluateString("GetBillTypeString()", null);
		// Right key format: bill key "B", bill type "T" and field "F" give "B|T,F"; with an empty
		// bill type it is "B,F".
		if (StringUtil.len(sMetaKey) > 0) {
			sMetaKey = sBillKey + "|" + sMetaKey + "," + sFieldKey;
		} else {
			sMetaKey = sBillKey + "," + sFieldKey;
		}

		Env env = App.getEnv(this.billViewer);
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);

		if (metaRight.moFields_visible.containsKey(sMetaKey)) {
			sRightFormula = metaRight.moFields_visible.get(sMetaKey).getVisibleWhen();
		}

		// The enable formula replaces the visible formula only when a visible formula was found.
		// With no formula the field is allowed.
		if (!StringUtil.isBlankOrNull(sRightFormula) && metaRight.moFields_enable.containsKey(sMetaKey)) {
			sRightFormula = metaRight.moFields_enable.get(sMetaKey).getEnableWhen();
		}

		if (!StringUtil.isBlankOrNull(sRightFormula)) {
			return expCtx.evaluateBoolean(sRightFormula,
					"计算 BillKey为" + sBillKey + "的" + sFieldKey + "字段权限");
		}

		return true;
	}
	
	public Object getValue(String sKey) throws Throwable {
		BillMetaField metaFld = this.getMetaTable().MetaFields.Item(sKey);
		if (metaFld != null) {
			return this.getValue(metaFld);
		} // if

		// An unknown field key gives null rather than an error.
		return null;

	}
	
	public Object getUIValue(int gridIndex, int rowIndex, BillMetaField metaFld) throws Throwable {
		EBillFieldLocation location = metaFld.getUILocation();
		Object v = null;

		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) { // 控件中

			// 读取控件里面的数据
			String fldKey = metaFld.Key;
			if (this.billForm == null || this.billForm.existsHead(fldKey)) { 
				v = this.billForm.getValue(fldKey);
			} else {
				return getBillDoc().GetFieldValueByObject(metaFld);
			}
			
			// Checkbox values are mapped from the control's Boolean to the configured TrueValue or
			// FalseValue.
			if (metaFld.ControlType == EControlType.etCHECKBOX) {
				BillMetaUICheckBox metaUICheckBox = (BillMetaUICheckBox) metaFld.ControlObj;
				v = ((Boolean) v).booleanValue() ? metaUICheckBox.TrueValue : metaUICheckBox.FalseValue;
			} // if
		} // if
		else if (location == EBillFieldLocation.ebflUIFixRow) { // 如果在固定行
			// 根据行、列返回单元格的真值
			int lCol = this.pGetGridCol(metaFld);
			int lRow = this.billViewer.getMetaTable().getUIGrid(gridIndex).getFixCellRow(metaFld);
			// A negative fixed row counts from the end: with 10 grid rows, -1 gives row 9.
			if (lRow < 0) { // 小于0时, 用表格行数加上行号
				lRow = this.billForm.getGridRowCount(gridIndex) + lRow;
			} // if
			v = this.billForm.getCellValue(gridIndex, lRow, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIGroupRow) { // 分组行
			// 根据行、列返回单元格的值
			int lCol = this.pGetGridCol(metaFld);
			v = this.billForm.getCellValue(gridIndex, rowIndex, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIDataRow) { // 数据行
			// 根据行、列返回单元格的值
			// 如果没有表格的行号，返回值为空！
			if (gridIndex != -1 && rowIndex != -1) {
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				BillFormRow2 row = this.getRow(gridIndex, rowIndex);
				if (row != null && row.isNeedLoadData()) {
					this.showDtlLineByRow(gridIndex, null, rowIndex);
				}
				int columnIndex = this.pGetGridCol(metaFld);
				Object oExtendedData = grid.getExtendedData(rowIndex, columnIndex);
				// 检查是否为动态字段
				BillMetaField oExtendedField = null;
				// A per-cell dynamic field takes precedence over the column's own field.
				if (oExtendedData != null && oExtendedData instanceof BillMetaField) {
					oExtendedField = (BillMetaField) oExtendedData;
				} // if

				if (oExtendedField != null) {
					return this.getCellData(gridIndex, rowIndex, columnIndex, oExtendedField);
				} // if

				return this.getCellData(gridIndex, rowIndex, metaFld);
			} // if
			return v;
		} // if
		else if (location == null) {
			// 返回表单文件的值
			return this.getBillDoc().GetFieldValueByObject(metaFld);
		} // if
		// Only control, fixed-row and group-row values go through ConvertValue. Data-row and
		// document values are returned as they are.
		return BillHelper.ConvertValue(v, metaFld);
	}
	
	/**
	 * Unlike getValue, this reads from the given grid and row without forcing grid data to load or
	 * the field to be shown; only the row is loaded if needed.
	 */
	public Object getUIValue(int gridIndex, int rowIndex, int colIndex) throws Throwable {
		BillFormRow2 row = getRow(gridIndex, rowIndex);
		// 行数据未加载时先加载
		if (!row.isDataLoaded()) {
			showDtlLineByRow(gridIndex, null, rowIndex);
		}
		return this.billForm.getCellValue(gridIndex, rowIndex, colIndex);
	}
	
	public Object getValue(BillMetaField metaFld) throws Throwable {
		// This reads from the currently active row of the field's grid.
		return this.getValue(metaFld, this.getActiveRow(metaFld.GridIndex));
	}

	public Object getValue(BillMetaField metaFld, int rowIndex) throws Throwable {
		if (metaFld == null) {
			throw new BKError(12345, "", "字段没有配置");
		} // if
		
		//----------- 脚本使用--------------------
		if (globalFormulaContext != null) {
			// The field and row are reported to the script's global formula context before the
			// value is read.
			this.billViewer.getGlobalFormulaManager().calcLocation(globalFormulaContext, metaFld, rowIndex);
		} // if
		//----------- 脚本使用--------------------

		EBillFieldLocation location = metaFld.getUILocation();
		Object v = null;

		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) { // 控件中

			// 读取控件里面的数据
			String fldKey = metaFld.Key;
			// Head fields that have no control on the form are read from the bill document.
			if (this.billForm != null && !this.billForm.existsHead(fldKey)) {
				return getBillDoc().GetFieldValueByObject(metaFld);
			}
			// Row -1 asks for a head field to be made shown, since it has no grid row.
			this.ensureFieldIsShow(metaFld, -1);
			v = this.billForm.getValue(fldKey);
			if (metaFld.ControlType == EControlType.etCHECKBOX) {
				BillMetaUICheckBox metaUICheckBox = (BillMetaUICheckBox) metaFld.ControlObj;
				v = ((Boolean) v).booleanValue() ? metaUICheckBox.TrueValue : metaUICheckBox.FalseValue;
			} // if
		} // if
		else if (location == EBillFieldLocation.ebflUIFixRow) { // 如果在固定行
			// 根据行、列返回单元格的真值
			int lGrid = metaFld.GridIndex;
			this.ensureGridLoadData(lGrid);
			int lCol = this.pGetGridCol(metaFld);
			// 对于展开的字段，可能指向展开区域的字段，否则，依然返回单元格字段的值
			BillMetaUIGrid grid = this.billViewer.getMetaTable().getUIGrid(lGrid);
			int lRow = 0;
			// When fixed rows are bookmarked, a field in an expand row follows the caller's row,
			// as long as that row is above zero. Otherwise the configured fixed cell row is used.
			if (grid.isFixRowHasBookmark() && this.isFieldInExpandRow(metaFld) && rowIndex > 0) {
				lRow = rowIndex;
			} else {
				lRow = grid.getFixCellRow(metaFld);
				if (lRow < 0) {
					lRow = this.billForm.getGridRowCount(lGrid) + lRow;
				} // if
			} // if

			this.ensureFieldIsShow(metaFld, lRow);
			v = this.billForm.getCellValue(lGrid, lRow, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIGroupRow) { // 分组行
			// 根据行、列返回单元格的值
			int gridIndex = metaFld.GridIndex;
			this.ensureGridLoadData(gridIndex);
			int lCol = this.pGetGridCol(metaFld);
			this.ensureFieldIsShow(metaFld, rowIndex);
			v = this.billForm.getCellValue(gridIndex, rowIndex, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIDataRow) { // 数据行
			// 根据行、列返回单元格的值
			// 如果没有表格的行号，返回值为空！
			int gridIndex = this.getGridIndex(metaFld);
			if (gridIndex != -1 && rowIndex != -1) {
				// Grid data is loaded on demand before any cell is read.
				this.ensureGridLoadData(gridIndex);
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				BillFormRow2 row = getRow(gridIndex, rowIndex);
				if (row != null && row.isNeedLoadData()) {
					this.showDtlLineByRow(gridIndex, null, rowIndex);
				}
				int columnIndex = this.pGetGridCol(metaFld);
				Object oExtendedData = grid.getExtendedData(rowIndex, columnIndex);
				// 检查是否为动态字段
				BillMetaField oExtendedField = null;
				if (oExtendedData != null && oExtendedData instanceof BillMetaField) {
					oExtendedField = (BillMetaField) oExtendedData;
				} // if

				this.ensureFieldIsShow(metaFld, rowIndex);
				if (oExtendedField != null) {
					return this.getCellData(gridIndex, rowIndex, columnIndex, oExtendedField);
				} // if

				return this.getCellData(gridIndex, rowIndex, metaFld);
			} // if
			return v;
		} // if
		else if (location == null) {
			// 返回表单文件的值
			return this.getBillDoc().GetFieldValueByObject(metaFld);
		} // if
		return BillHelper.ConvertValue(v, metaFld);
	}

	private void ensureFieldIsShow(BillMetaField metaField, int rowIndex) throws Throwable {
		if (curShowArea == null) {
			return;
		}
		if (!curShowArea.isShowing(metaField, rowIndex)) {
			return;
		}

		int gridIndex = metaField.GridIndex;
		// While head data is shown, grid fields are skipped. Otherwise only the grid, row and
		// field that are currently shown get through.
		if (curShowArea.isCurShowHeadData) {
			if (gridIndex >= 0) {
				// 当前展示的是表头数据，表格字段忽略。
				return;
			}
		} else {
			if (!(gridIndex == curShowArea.curShowGridAndRow.gridIndex
					&& rowIndex == curShowArea.curShowGridAndRow.rowIndex
					&& existField(gridIndex, rowIndex, metaField, null))) {
				// 不是当前展示的行，或者行中不包含这个字段，忽略。
				return;
			}
		}

		if (!curShowArea.prepareShowField(metaField)) {
			return;
		}

		try {
			if (gridIndex < 0) {
				pShowHeadDataField(metaField);
			} else {
				EBillFieldLocation location = metaField.getUILocation();
				if (location == EBillFieldLocation.ebflUIFixRow) {
					showFieldInFixRow(metaField, rowIndex);
				} else if (location == EBillFieldLocation.ebflUIGroupRow) {
					showFieldInFixRow(metaField, rowIndex);
				} else if (location == EBillFieldLocation.ebflUIDataRow) {
					// A data row without a bookmark is shown as a blank row.
					if (getRowBookMark(gridIndex, rowIndex) == null) {
						showFieldInBlankRow(metaField, rowIndex);
					} else {
						showFieldInDataRow(metaField, rowIndex);
					}
				}
			}
		} finally {
			// endShowField runs even when showing throws, to balance the prepareShowField that
			// succeeded above.
			curShowArea.endShowField(metaField);
		}
	}

	/*
	 * 检查指定字段是否在展开行中
	 */
	private boolean isFieldInExpandRow(BillMetaField oFld) {
		int nGrid = oFld.GridIndex;
		BillMetaUIGrid metaGrid = billViewer.getMetaTable().MetaGrids.Item(nGrid);
		Iterator<BillMetaUIGridRow> it = metaGrid.rows.iterator();
		Iterator<BillMetaField> itFld = null;
		BillMetaField metaFld = null;
		while (it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isFixedRow()) {
				if (!row.getColFields().contains(oFld)) {
					continue;
				}
				itFld = row.getColFields().iterator();
				while (itFld.hasNext()) {
					metaFld = itFld.next();
					if (metaFld != null) {
						if (metaFld.isExandRowField()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 将字段设置为指定值(按Key)
	 *
	 * @param sKey
	 * @param RHS
	 * @throws Throwable
	 */
	public void setValue(String sKey, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow, Object RHS)
			throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		if (metaFld == null) {
			// An unknown key throws here, while setValue(String, Object, ...) ignores an unknown
			// key.
			throw new BKError(12345, null, "表 #" + billViewer.getMetaTable().Key + "# 中的配置字段 #" + sKey + "# 不存在,请确认配置是否正确");
		}
		this.setValue(metaFld, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
	}

	/**
	 * 设置字段值
	 *
	 * @param metaFld
	 *            配置字段
	 * @param bRunTriggers
	 *            是否触发函
	 * @param RHS
	 *            字段值(用户可直接传入字段值，禁止传入字段显示值，否则可能导致程序出错)
	 * @throws Throwable
	 */
	public void setValue(BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow,
			Object RHS) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		this.setValue(gridIndex, getActiveRow(gridIndex), metaFld, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
	}

	/**
	 * 设置字段值
	 *
	 * @param gridIndex
	 *            表格号
	 * @param rowIndex
	 *            表格的行号
	 * @param metaFld
	 *            配置字段
	 * @param bRunTriggers
	 *            是否触发函
	 * @param RHS
	 *            字段值(用户可直接传入字段值，禁止传入字段显示值，否则可能导致程序出错)
	 * @throws Throwable
	 */
	public void setValue(int gridIndex, int rowIndex, BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess,
			boolean addNewRowLastRow, Object RHS) throws Throwable {
		if (metaFld == null) {
			return;
		}

		// Grid fields load the grid and the target row first, so that a bookmark exists when the
		// old value is read.
		if (metaFld.GridIndex >= 0) {
			this.ensureGridLoadData(gridIndex);
			// 获取行对象。
			BillFormRow2 row = this.getRow(gridIndex, rowIndex);
			if (row != null && row.isNeedLoadData()) {
				this.showDtlLineByRow(gridIndex, null, rowIndex);
			}
		}

		/* 字段可能尚未初始化，先初始化再赋值。 */
		if (curShowArea != null && curShowArea.isShowing(metaFld, rowIndex)) {
			if (curShowArea.prepareShowField(metaFld)) {
				this.pInitHeadField(metaFld);
				curShowArea.endShowField(metaFld);
			}
		}

		this.pSetValue(gridIndex, rowIndex, metaFld, RHS, bRunTriggers, bRowProcess, addNewRowLastRow);
	}

	public IUnitType getUnitType(BillMetaField metaFld) throws Throwable {
		EBillFieldLocation location = metaFld.getUILocation();
		IUnitType unitType = null;
		// If the form has no head entry for this key, there is no unit type.
		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) {
			String fldKey = metaFld.Key;
			if (billForm != null && !billForm.existsHead(fldKey)) {
				unitType = null;
			} else {
				unitType = billForm.getHeadUnitType(fldKey);
			}
		} else if (location == EBillFieldLocation.ebflUIFixRow) {
			int lGrid = metaFld.GridIndex;
			int lCol = this.pGetGridCol(metaFld);
			int lRow = billViewer.getMetaTable().getUIGrid(lGrid).getFixCellRow(metaFld);
			// A negative fixed-row number counts from the bottom. With 10 rows, -1 gives row 9.
			if (lRow < 0) {
				lRow = billForm.getGridRowCount(lGrid) + lRow;
			}
			unitType = billForm.getCellUnitType(lGrid, lRow, lCol);
		} else if (location == EBillFieldLocation.ebflUIGroupRow || location == EBillFieldLocation.ebflUIDataRow) {
			int lCol = this.pGetGridCol(metaFld);
			// 获取metaFld所在表格号
			int gridIndex = metaFld.GridIndex;
			unitType = billForm.getCellUnitType(gridIndex, this.getActiveRow(gridIndex), lCol);
		}
		return unitType;
	}

	private void pCommitLastInputHead(String key) throws Throwable {
		if (billForm == null) {
			return;
		}
		Object vUIValue = null;

		/* 确定UI控件上的取值 */
		vUIValue = billForm.getValue(key);

		BillMetaField oldMetaField = null;
		oldMetaField = this.getMetaTable().MetaFields.Item(key);
		if (oldMetaField != null) {
			if (oldMetaField.ControlType == EControlType.etCHECKBOX) {
			}

			this.pSetValue(oldMetaField, vUIValue, true, true, true);
			return;
		}

	}

	private void pCommitLastInputCell(int gridIndex, int rowIndex, int columnIndex) throws Throwable {
		// A negative grid, row or column commits nothing.
		if (gridIndex < 0 || rowIndex < 0 || columnIndex < 0) {
			return;
		}
		if (billForm == null) {
			return;
		}

		Object vUIValue;

		/* 确定UI控件上的取值 */
		vUIValue = billForm.getCellValue(gridIndex, rowIndex, columnIndex);

		BillMetaField oldMetaField = null;
		int lActiveGrid = mlActiveGrid;
		int lActiveRow = this.getActiveRow();

		// The active grid and row are switched to the edited cell while it is committed, then set
		// back to the earlier values.
		this.activeGrid(gridIndex);
		this.pSetActiveRow(rowIndex);

		oldMetaField = this.pGetGridCellField(gridIndex, rowIndex, columnIndex);
		if (oldMetaField != null) {

			if (oldMetaField.ControlType == EControlType.etCHECKBOX) {
			}

			// The document's table index is matched to the active grid before the value is
			// written.
			this.getBillDoc().setTableIndexByGridIndex(mlActiveGrid);

			this.pSetValue(oldMetaField, vUIValue, true, true, true);

			BillMetaUIGridCell oGridCell = oldMetaField.getMetaUIGridCell();
			if (oGridCell != null) {
				EGridColType cellType = oGridCell.CellType;
				if (cellType == EGridColType.eGCT_DATETIME) {
				} else if (cellType == EGridColType.eGCT_COMBOLIST) {
				} else if (cellType == EGridColType.eGCT_CHECKBOX) {
				}
			}

			this.activeGrid(lActiveGrid);
			this.pSetActiveRow(lActiveRow);
			return;
		}

	}

	private void pSetValue(BillMetaField metaFld, Object vUIValue, boolean bRunTrigger, boolean bRowProcess,
			boolean addNewRowLastRow) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		this.pSetValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue, bRunTrigger, bRowProcess,
				addNewRowLastRow);
	}

	/**
	 * 设置字段值
	 *
	 * @param sKey
	 *            字段Key
	 * @param value
	 *            字段值(请注意，对于复选/单选控件，需要传字段值，而不是显示值)
	 * @param bRunTrigger
	 *            是否触发函
	 */
	public void setValue(String sKey, Object value, boolean bRunTrigger, boolean bRowProcess, boolean addNewRowLastRow)
			throws Throwable {
		BillMetaField oFld = getMetaTable().MetaFields.Item(sKey);
		if (oFld != null) {
			pSetValue(oFld, value, bRunTrigger, bRowProcess, addNewRowLastRow);
		}
	}

	private void pSetValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue, boolean bRunTrigger,
			boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		boolean bUIValueEmpty = (vUIValue == null);
		Object oUIValue = null;
		// Data-row fields give the control the raw input instead of the converted UI form.
		if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			oUIValue = vUIValue;
		}

		// Two conversions are made: the one with the extra flag is the form given to the control,
		// and the other is the value that is stored.
		Object vAssignUIValue = BillHelper.ConvertValue(vUIValue, metaFld, true);
		vUIValue = BillHelper.ConvertValue(vUIValue, metaFld);

		/* 确定DataTable上的存储值 */
		Object vDocValue = null;
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		// Head fields, unplaced fields and fixed-row fields of a grid whose fixed rows have no
		// bookmark read their old value through the document directly, not through a grid row.
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead || metaFld.getUILocation() == EBillFieldLocation.ebflNone
				|| (metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
						&& !metaTable.getUIGrid(gridIndex).isFixRowHasBookmark())) {
			BillMetaUICommon oUICommon = metaFld.getUICommon();
			if (oUICommon != null && metaFld.getDBLocation() != EBillFieldLocation.ebflNone.get()) {
				if (StringUtil.isBlankOrNull(oUICommon.PanelKey) == false && metaTable.PanelDic != null) {
					BillMetaUIPanel oPanel = metaTable.PanelDic.get(oUICommon.PanelKey);
					// A panel with a table filter moves the document to the row that matches the
					// filter before the old value is read.
					if (oPanel != null && StringUtil.isBlankOrNull(oPanel.TableFilter) == false) {

						BKBookmark bkmk = billDoc.getBookMarkByFilter(metaFld.getDBLocation(), oPanel.TableFilter);

						billDoc.setTableIndex(metaFld.getDBLocation());
						billDoc.setBookmark(metaFld.getDBLocation(), bkmk);
					}
				}
				vDocValue = billDoc.GetFieldValueByObject(metaFld);
			}
		} else {
			/* 定位数据行 */
			BillFormRow2 row = this.getRow(gridIndex, rowIndex);
			BKBookmark vBkmkByRow = null;
			if (row != null) {
				if (row.isDataHasLoaded()) {
					vBkmkByRow = row.bookmark;
					// Subtotal and fixed-row bookmarks do not move the document's current row.
					if (!(vBkmkByRow.isSubTotal() || vBkmkByRow.isFixRow())) {
						billDoc.setBookmarkAndGridIndex(gridIndex, vBkmkByRow);
					}
				}
			}
			// If the row's data has not been loaded, no bookmark is set and the old value stays
			// null.
			if (metaFld.getDBLocation() != 0 || metaFld.SpanIndex != 0) {
				if (vBkmkByRow != null) {
					vDocValue = billDoc.GetFieldValueByObject(metaFld);
				}
			}
		}

		RefParameter assignValueChanged = new RefParameter(false);
		RefParameter rValue = new RefParameter(vUIValue);

		if (oUIValue != null) {
			this.pSetUIValue(gridIndex, rowIndex, metaFld, oUIValue, assignValueChanged, rValue);
		} else {
			this.pSetUIValue(gridIndex, rowIndex, metaFld, vAssignUIValue, assignValueChanged, rValue);
		}
		// 更新数据
		if (((Boolean) assignValueChanged.getValue())) {
			// 界面赋值时值被改变，重新转换一次值
			vUIValue = BillHelper.ConvertValue(rValue.getValue(), metaFld);
		}

		// 保存
		Object vOldValue = mvOldValue;
		Object vCurValue = mvCurValue;

		// pCommitCellData compares these two fields: the value stored before the change against
		// the converted new value.
		mvOldValue = vDocValue;
		mvCurValue = vUIValue;
		{
			// openDelay reports whether this call opened the delay, so only that call closes it in
			// the finally block, and a nested setValue leaves an outer delay open.
			boolean isOpenSuccess = cellStatusManager.openDelay();
			try {
				pCommitCellData(gridIndex, rowIndex, metaFld, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
			} finally {
				if (isOpenSuccess) {
					cellStatusManager.closeDelay();
				}
			}
		}

		mvOldValue = vOldValue;
		mvCurValue = vCurValue;
	}

	/*
	 * 设置控件高级UI数据
	 */
	public void setAdvancedUIValue(String sKey, Object vUIValue) throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		int gridIndex = getGridIndex(metaFld);
		this.pSetUIValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue);
	}

	/**
	 * 设置控件高级UI数据
	 *
	 * @param sKey
	 * @param vUIValue
	 * @throws Throwable
	 */
	public void SetAdvancedUIValue(String sKey, Object vUIValue) throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		int gridIndex = getGridIndex(metaFld);
		this.pSetUIValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue);
	}

	private void pSetUIValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue) throws Throwable {
		pSetUIValue(gridIndex, rowIndex, metaFld, vUIValue, null, null);
	}

	private void pSetUIValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue,
			RefParameter assignValueChanged, RefParameter rValue) throws Throwable {
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead) {
			pShowHeadField(metaFld, vUIValue, assignValueChanged, rValue);
			if (metaFld.FieldType == EBillFieldType.ebftItemID || metaFld.FieldType == EBillFieldType.ebftDynamicItemID) {
				pShowHeadItemFields(metaFld, VarUtil.toInt(vUIValue));
			}
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			fillData(gridIndex, rowIndex, -1, metaFld, vUIValue, assignValueChanged, rValue);

			if (metaFld.getItemPropFlds() != null && metaFld.getItemPropFlds().Count() > 0) {
				pResetItemCells(gridIndex, rowIndex, metaFld, vUIValue, true);
			}
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIGroupRow) {
			setCellData(gridIndex, rowIndex, metaFld, vUIValue, assignValueChanged, rValue);
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow) {
			int nCol = pGetGridCol(metaFld);
			int nRow;
			// Fixed rows that have a bookmark and contain an expand-row field use the given row
			// number, as long as it is above 0.
			if (billViewer.getMetaTable().getUIGrid(gridIndex).isFixRowHasBookmark() && isFieldInExpandRow(metaFld)
					&& rowIndex > 0) {
				nRow = rowIndex;
			} else {
				nRow = pGetGridFixRowNo(metaFld);
				// This uses the same count from the bottom: -2 with 10 rows gives row 8.
				if (nRow < 0) {
					nRow = billForm.getGridRowCount(gridIndex) + nRow;
				}
			}
			fillData(gridIndex, nRow, nCol, metaFld, vUIValue, assignValueChanged, rValue);
		}
	}

	/**
	 * 填充表头关联子字段
	 *
	 * @param oItemFld
	 *            配置字段
	 * @param nID
	 *            表头字段值
	 * @throws Throwable
	 */
	private void pShowHeadItemFields(BillMetaField oItemFld, int nID) throws Throwable {
		// A field without item property fields skips the dictionary lookup.
		if (oItemFld.getItemPropFlds().Count() == 0) {
			return;
		}
		IDictionary oDic = billViewer.getDictionary(oItemFld);

		// Property fields are read only when the ID exists in the dictionary.
		if (oDic.existsItem(nID)) {
			for (BillMetaField oFld : oItemFld.getItemPropFlds().values()) {

				if (oFld.ControlType == EControlType.etCOMBOBOX) {
				}

				this.getBillDoc().GetFieldValueByObject(oFld);
			}
		}
	}

	/**
	 * 由用户传入的值设置表头字段值
	 *
	 * @param oFld
	 *            配置字段
	 * @param v
	 *            字段值
	 * @throws Throwable
	 */
	private void pShowHeadField(BillMetaField oFld, Object v, RefParameter assignValueChanged, RefParameter rValue)
			throws Throwable {
		// A null value is shown as an empty string.
		billForm.setValue(oFld.Key, v == null ? "" : v, assignValueChanged, rValue);
	}

	/**
	 * 检查控件值是否有效
	 *
	 * @param metaFld
	 *            字段
	 * @param vUIValue
	 *            字段值
	 * @return true为字段值有效
	 */
	public boolean checkCell(BillMetaField metaFld, Object vUIValue) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		int rowIndex = getRowIndex(metaFld);
		return this.checkCell(gridIndex, rowIndex, metaFld, vUIValue);
	}

	/**
	 * 检查控件值是否有效
	 *
	 * @param rowIndex
	 *            表格的行号
	 * @param metaFld
	 *            字段
	 * @param vUIValue
	 *            字段值
	 * @return true为字段值有效
	 */
	public boolean checkCell(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue) throws Throwable {
		return cellStatusManager.checkCellImmediately(gridIndex, rowIndex, metaFld, vUIValue);
	}

	private void pCommitCellData(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue, boolean bRunTrigger,
			boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		/* 检查值是否发生了变化 */
		boolean bSame = false;
		// When the stored value equals the new value, nothing is written and no change notice is
		// fired.
		bSame = CommonUtils.compare(mvOldValue, mvCurValue, false, false) == 0;
		if (bSame) {
			return;
		}
		this.pCommitCellData(gridIndex, rowIndex, metaFld, mvOldValue, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
	}

	/**
	 * UI值和DataTable进行同步
	 *
	 * @param metaFld
	 *            配置字段
	 * @param rowIndex
	 *            表格的行号
	 * @throws Throwable
	 */
	public void commitCellData(BillMetaField metaFld, int rowIndex) throws Throwable {
		int gridIndex = metaFld.GridIndex;
		Object value = this.getCellData(gridIndex, rowIndex, metaFld);
		// The same value is passed as old and new, and this overload is called directly, so the
		// equality check is skipped and the commit always runs.
		this.pCommitCellData(gridIndex, rowIndex, metaFld, value, value, true, true, true);
	}

	/**
	 * UI值和DataTable进行同步
	 *
	 * @param metaFld
	 *            配置字段
	 * @param vUIValue
	 *            字段值
	 * @throws Throwable
	 */
	private void pCommitCellData(int gridIndex, int rowIndex, BillMetaField metaFld, Object vOldValue, Object vUIValue,
			boolean bRunTrigger, boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		// A trace node is pushed only in a debug thread under the new designer; the finally block
		// pops it under the same condition.
		if (DataConstant.isNewDesigner && DebugThreadManager.instance.isInDebugThread()) {
			DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
			FieldValueChangeTracNode node = new FieldValueChangeTracNode(debugThread, metaFld, vOldValue, vUIValue,
					this.billViewer, new RuntimeException().getStackTrace());
			debugThread.pushTrace(node);
			node.checkBreakPoint();
		}
		try {
			this.pCommitCellData_(gridIndex, rowIndex, metaFld, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
			// No change notice is fired while the bill is loading.
			if (!mbLoading) {
				// 通知触发器
				this.billViewer.fireUIValueChanged(metaFld.Key, rowIndex, vOldValue, vUIValue);
			}
		} finally {
			if (DataConstant.isNewDesigner && DebugThreadManager.instance.isInDebugThread()) {
				DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
				debugThread.popTrace(null);
			}
		}
	}

	// 提交单元格的值：检查、写入业务数据、执行触发器和全局公式
	private void pCommitCellData_(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue,
			boolean bRunTrigger, boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		boolean bCheck = false;
		if (bRunTrigger) {
			bCheck = cellStatusManager.checkCellImmediately(gridIndex, rowIndex, metaFld, vUIValue);
		} else {
			bCheck = cellStatusManager.checkCell(gridIndex, rowIndex, metaFld, vUIValue);
		}

		boolean bUI2Doc = pUIValue2DocValue(metaFld, vUIValue, gridIndex, rowIndex);

		// Filters and where clauses are only marked here and applied after triggers and formulas
		// have run, so they see every value those steps set.
		dicFieldFilterWhereClause.setDicFilterNeedReCalc(metaFld, rowIndex);
		dicFieldFilterWhereClause.setDicWhereClauseNeedReCalc(metaFld, rowIndex);
		if (bCheck && !mbLoading) {
			// 执行全局公式
			boolean hasGlobalFormula = !billViewer.getGlobalFormulaManager().isEmpty();

			// A null context means this commit is the outermost one; nested commits started by
			// triggers add their changes to the same context, so only the outermost call
			// calculates global formulas once for the whole chain.
			boolean isOuterTrigger = globalFormulaContext == null;
			// 是否由外部触发
			try {
				if (hasGlobalFormula) {
					if (isOuterTrigger)
						globalFormulaContext = new GlobalFormulaContext(billViewer.getGlobalFormulaManager());

					// 由插件键a触发公式b，会跳过依赖项关键字分析中键a对关键字b的搜索，所以此处加上。
					globalFormulaContext.addValueChange(
							billViewer.getGlobalFormulaManager().getDependItemManager().getFieldAtRowItem(metaFld, rowIndex));
				}

				if (bRunTrigger) {
					ModUITrigger.ProcessUIFldTriggers(billViewer, metaFld);
					if (billViewer.expandBill != null) {
						// The expand bill counts rows one lower than the grid, e.g. grid row 3
						// becomes matrix row 2.
						int rowIndexMatrix = rowIndex - 1;
						billViewer.expandBill.changeDimensionValue(metaFld, rowIndexMatrix);
					}
				}

				if (isOuterTrigger && hasGlobalFormula) {
					billViewer.getGlobalFormulaManager().calcGlobalFormulas(globalFormulaContext);
				}
			} finally {
				// Reset in finally so that a throwing trigger does not leave a stale context,
				// which would make the next commit look nested and skip formula calculation.
				if (isOuterTrigger)
					globalFormulaContext = null;
			}
		}
		dicFieldFilterWhereClause.checkReCalcWhereClauseAndUpdate(metaFld, rowIndex);
		dicFieldFilterWhereClause.checkReCalcFilterAndUpdate(metaFld, rowIndex);

		if (metaFld.getDBLocation() > 0 && bUI2Doc) {
			this.BillModified = true;

			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			if (metaTable.TableType != EBillTableType.ebttHook && !this.isReadOnly()) {
				if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					// 标志当前正在操作数据行
					this.mbLineEdit = true;
					if (addNewForLastRow)
						addNewRow(gridIndex, rowIndex);
					this.mbLineEdit = false;
				} else if (metaTable.isColumnRowFieldInAppendNewFixLine(metaFld)) {
					addNewFixRow(gridIndex, rowIndex);
				}
			}
		}

		if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			if (bRowProcess && !this.isReadOnly()) {
				this.processRow();
			}
		}
	}

	public void calcAllGlobalFormula() throws Throwable {
		// 计算当前上下文中的全局公式
		if (null != globalFormulaContext) {
			billViewer.getGlobalFormulaManager().calcGlobalFormulas(globalFormulaContext);
		}
	}

	private void setDocValue(BillMetaField metaFld, Object vUIValue) throws Throwable {
		BillDocument billDoc = this.getBillDoc();
		if (metaFld.FieldType == EBillFieldType.ebftItemID) {
			IDictionary dic = billViewer.getDictionary(metaFld);
			vUIValue = dic.getValue(VariantConvertor.toInt(vUIValue));
		}
		billDoc.SetFieldValueByObject(metaFld, vUIValue);
	}

	// 处理界面变化对业务项数据的影响。
	private boolean pUIValue2DocValue(BillMetaField metaFld, Object vUIValue, int activeGrid, int activeRow)
			throws Throwable {
		getBillDoc();
		BillMetaLinkedTable metaTable = getMetaTable();
		boolean pUIValue2DocValue = false;
		// Fields outside data rows are written straight to the document, except fixed rows in a
		// grid whose fixed rows carry bookmarks; those go through the row bookmark like data rows.
		if (metaFld.getUILocation() != EBillFieldLocation.ebflUIDataRow
				&& !(metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
						&& billViewer.getMetaTable().getUIGrid(metaFld.GridIndex).isFixRowHasBookmark())) {
			setDocValue(metaFld, vUIValue);
			getBillViewer().setDynamicItemFld_ItemKey(metaFld.Key);

			pUIValue2DocValue = true;
		} else {
			BKBookmark bkmk = getRowBookMark(activeGrid, activeRow);
			// A bookmark with a positive index means the row already exists in the data set.
			if (bkmk != null && bkmk.getI() > 0) {
				// Select fields are not written to the document but still count as changed.
				if (metaFld.FieldType != EBillFieldType.ebftSelect) {
					if (!metaTable.getUIGrid(activeGrid).isExpand()) {
						setDocValue(metaFld, vUIValue);
						billViewer.setDynamicItemFld_ItemKey(metaFld.Key);
					} else {
						pUpdateExpandFld(metaFld, vUIValue, activeGrid, activeRow);
					}
				}
				pUIValue2DocValue = true;
			} else {
				// From here the row has no record yet; one is created only when the value differs
				// from the default.
				boolean bEqualDefault = false;
				// With DBLocation 0 no row is created and the method returns false.
				if (metaFld.getDBLocation() != 0) {
					if (bkmk == null && billViewer.getUIExp().FldHasDefaultValue(metaFld)) {// bookmark为空的时候，取表达式中默认值进行比较
						GridAndRows gridAndRow = setActiveGridAndRow(activeGrid, activeRow);
						// The default expression is evaluated with the target grid and row made
						// active, then the previous active grid and rows are restored.
						bEqualDefault = vUIValue.equals(billViewer.getUIExp().FldDefaultValue((metaFld)));
						restoreActiveGridAndRows(gridAndRow);
					} else if (bkmk == null) {
						Object nullValue = BillHelper.ConvertValue(null, metaFld);
						bEqualDefault = CommonUtils.compare(nullValue, vUIValue, false, false) == 0;
					}
					// 表格有展开目标字段时，非展开字段不产生新行
					if (metaTable.MetaGrids.Item(activeGrid).getExpandTarFlds() != null
							&& metaTable.MetaGrids.Item(activeGrid).getExpandTarFlds().size() > 0
							&& !metaFld.Expand) {
						// In a grid with expand target fields, only expand fields may create a new
						// row.
						bEqualDefault = true;
					}
					if (!bEqualDefault) {
						if (metaTable.BeExpanded && metaTable.getUIGrid(activeGrid).isExpand()) {
							pUpdateExpandGridLine(activeGrid, activeRow, metaFld, vUIValue);
						} else {
							pUpdateGridLine(activeGrid, activeRow);
						}
						pUIValue2DocValue = true;
					}
				}
			}

		}
		if (pUIValue2DocValue) {
			if (metaFld.getDBLocation() > 0) {
				// 判断是否要执行客户端更新服务
				BillMetaTablePropItem propItem = metaTable.PropItems.Item(metaFld.getDBLocation());
				if (!propItem.RetrieveFromMid) {
					if (propItem.UpdateService != null && !propItem.UpdateService.isEmpty()) {
						billViewer.evaluate(propItem.UpdateService, "执行客户端的更新服务");
					}
				}
			}
			BillDocument doc = getBillDoc();
			BKRowSet rstMapData = doc.rstMapData;
			BKRowSet rstMapTree = doc.rstMapTree;
			if (doc.isMapFocusFld(metaFld.Key)) {
				BKBookmark vBkmk;
				// An empty row set uses bookmark 1.
				if (doc.getRst(metaFld.getDBLocation()).bkSize() == 0) {
					vBkmk = BKBookmark.valueOf(1);
				} else {
					vBkmk = doc.getRst(metaFld.getDBLocation()).getBookMark();
				}
				if (rstMapData == null) {
					return pUIValue2DocValue;
				}
				if (rstMapData != null && rstMapData.bkSize() > 0 && doc.isMapDtl(vBkmk, metaFld.getDBLocation())) {
					boolean isAssimilation = ModCommon.getIsAssimilation(
							BillUIHelp.getBillMetaData().MetaEdgeCollection, rstMapData, rstMapTree, vBkmk,
							metaFld.getDBLocation());
					BigDecimal value = VarUtil.toBigDecimal(vUIValue);
					// Non-assimilated map entries get the value with its sign flipped, e.g. 100 is
					// stored as -100.
					if (!isAssimilation) {
						value = value.negate();
					}
					doc.updateMapData(value, vBkmk, metaFld.getDBLocation());
				}
			}
		}

		return pUIValue2DocValue;
	}

	private void pUpdateGridLine(int gridIndex, int rowIndex) throws Throwable {
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable oTbl = billDoc.getMetaTable();

		BillFormRow2 row = this.getRow(gridIndex, rowIndex);
		if (row == null) {
			return;
		}
		BKBookmark bookMark = row.bookmark;
		if (bookMark == null) {
			// A row without a bookmark gets a new detail record and is marked loaded, so it is not
			// loaded again.
			bookMark = billDoc.addNewDtl(gridIndex);// 增加到数据集中
			row.setDataLoaded(true);
			if (bookMark != null) {
				this.setRowBookMark(gridIndex, rowIndex, bookMark);// 保存到界面对象中

				// 先判断是否存在单据ID&单据分录ID 字段
				int tableIndex = oTbl.GetTableIndexByGridIndex(gridIndex);
				if (tableIndex > 0) {
					BillMetaTablePropItem tablePropItem = oTbl.getTablePropItem(tableIndex);
					BillMetaField billIDField = tablePropItem.getBillIDField();// 单据ID
					if (billIDField != null && billIDField.GridIndex == gridIndex) {
						// The bill ID and detail ID are copied from the document only into cells
						// that are still 0; the bill ID change event is not fired while loading.
						if (VarUtil.toInt(this.getValue(billIDField, rowIndex)) == 0) {
							int billID = VarUtil.toInt(billDoc.GetFieldValueByObject(billIDField));
							setValue(gridIndex, rowIndex, billIDField, false, false, false, billID);
							if (!mbLoading) {
								billViewer.fireUIValueChanged(billIDField.Key, rowIndex, 0, billID);
							}
						}
					}
					BillMetaField billDtlIDField = tablePropItem.getBillDtlIDField();// 单据分录ID
					if (billDtlIDField != null && billDtlIDField.GridIndex == gridIndex) {
						if (VarUtil.toInt(this.getValue(billDtlIDField, rowIndex)) == 0) {
							int billDtlID = VarUtil.toInt(billDoc.GetFieldValueByObject(billDtlIDField));
							setValue(gridIndex, rowIndex, billDtlIDField, false, false, false, billDtlID);
							billViewer.fireUIValueChanged(billDtlIDField.Key, rowIndex, 0, billDtlID);
						}
					}
				}
			}
		} else {
			// A row that has a bookmark but is not loaded yet is shown first, then its bookmark is
			// read again.
			if (!row.isDataLoaded()) {
				this.showDtlLineByRow(gridIndex, null, rowIndex);
				bookMark = this.getRowBookMark(gridIndex, rowIndex);
			}
			// The document is positioned on this row before pSaveCell writes to it.
			billDoc.setBookmarkAndGridIndex(gridIndex, bookMark);
		}

		// Datafld
		for (BillMetaField oFld : oTbl.getDtlFields(gridIndex).values()) {
			if (oFld.getItemField() == null && oFld.getMtlExPropFld() == null) {
				if (oTbl.TableType != EBillTableType.ebttView
						|| !oTbl.getMetaTable().MetaFields.exists(oFld.Key)
						|| oTbl.getMetaTable().MetaFields.Item(oFld.Key).getUILocation() != EBillFieldLocation.ebflHead) { // 视图中的表头字段跳过
					this.pSaveCell(oFld, gridIndex, rowIndex);

					if (oFld.getItemPropFlds() != null) {
						for (BillMetaField oItemFld : oFld.getItemPropFlds().values()) {
							if (oItemFld.getMtlExSubPropFlds() == null) {
								this.pSaveCell(oItemFld, gridIndex, rowIndex);
							} else {
								for (BillMetaField oSubFld : oItemFld.getMtlExSubPropFlds().values()) {
									this.pSaveCell(oSubFld, gridIndex, rowIndex);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the cell value at the document's current position, so the caller must position the
	 * document first.
	 */
	private void pSaveCell(BillMetaField oFld, int nGrid, int nRow) throws Throwable {
		Object v = getCellData(nGrid, nRow, oFld);
		billViewer.getBillDoc().SetFieldValueByObject(oFld, v);
		billViewer.setDynamicItemFld_ItemKey(oFld.Key);
	}

	private void pResetItemCells(int idxGrid, int lRow, BillMetaField metaFld, Object itemIDValue, boolean bSetDocValue)
			throws Throwable {
		int itemID = -1;

		BillMetaUIGridCell oGridCell1 = (BillMetaUIGridCell) metaFld.ControlObj;
		if (oGridCell1.CellType == EGridColType.eGCT_MULTIDICTIONARY) {
			// A multi-dictionary value carries several infos; the first one is the item ID.
			String[] infos = BillUIHelp.getItemInfos(itemIDValue);
			itemID = VarUtil.toInt(infos[0]);
		} else {
			itemID = VarUtil.toInt(BillHelper.ConvertValue(itemIDValue, metaFld));
		}

		IDictionary oDic = billViewer.getDictionary(metaFld);

		boolean b = oDic.existsItem(itemID);
		// When the item ID is not in the dictionary, combo cells are cleared and not refilled.
		boolean bClear = !b;
		// 先清空相关单元格的值
		for (BillMetaField oSubFld : metaFld.getItemPropFlds().values()) {
			if (oSubFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
				if (oSubFld.FieldType == EBillFieldType.ebftMtlExProp) {
					// Material extra property cells are only emptied; they get no combo handling.
					this.setCellData(idxGrid, lRow, oSubFld, "");
					for (BillMetaField oExpFld : oSubFld.getMtlExSubPropFlds().values()) {
					}
					continue;
				}
				int lCol = this.pGetGridCol(oSubFld);
				BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) oSubFld.ControlObj;
				if (oGridCell.CellType == EGridColType.eGCT_COMBOLIST) {
					billForm.clearCmb(idxGrid, lRow, lCol);
					if (!bClear) {
						Object o = oDic.getCtlValue(itemID, oSubFld.getItemPropKey());
						if (o instanceof Object[]) {
							Object vRet[] = (Object[]) o;
							// IDs and names are parallel arrays; each ID is paired with the name
							// at the same index.
							Integer vRetID[] = (Integer[]) vRet[0];
							Object vRetName[] = (Object[]) vRet[1];
							if (vRetID != null && vRetName != null) {
								for (int i = 0; i < vRetID.length; i++) {
									billForm.appendCmbItem(idxGrid, lRow, lCol, (String) vRetName[i],
											vRetID[i].toString(), this.getExpEvaluate(), true);
								}
								Object vDefaultValue = oDic.getFieldDefValue(itemID, oSubFld.getItemPropKey());

								// With bSetDocValue the default goes through setValue into the
								// document; otherwise only the cell is changed.
								if (bSetDocValue) {
									this.setValue(oSubFld.Key, false, false, true, vDefaultValue);
								} else {
									this.setCellData(idxGrid, lRow, oSubFld, vDefaultValue);
								}
							}
						}
					}
				}
			}
		}
	}

	public void loadGrid4RowSet(int nGridIndex, BKRowSet rst) throws Throwable {
		BillMetaUIGrid metaGrid = billViewer.getBillDoc().getMetaTable().MetaGrids.Item(nGridIndex);
		BillFormGrid2 grid = billForm.getGrid(nGridIndex);
		// Page info is set even when rst is null.
		if (metaGrid.isMultiPages()) {
			billForm.setPageInfo(nGridIndex, grid.getPageCount4NoTbl(), grid.getRowCount4NoTbl());
		}
		Vector<BKBookmark> vaBkmk = new Vector<BKBookmark>();
		// A null row set returns before the grid gets a row set or any rows.
		if (rst == null)
			return;
		// The loop leaves rst positioned after the last record.
		rst.bkFirst();
		int count = rst.bkSize();
		if (count > 0) {
			vaBkmk = new Vector<BKBookmark>();
			while (!rst.bkIsAfterLast()) {
				vaBkmk.add(rst.getBookMark());
				rst.bkNext();
			}
		}

		vaBkmk = billViewer.getBillDoc().processFixRowBkmk(metaGrid.rows, vaBkmk);
		grid.setGridRowSet(rst);
		if ("_ModDicTree_AddNew".equals(this.getBillViewer().getTag())) {
			pFillBkmk(vaBkmk, nGridIndex, true);
		} else {
			pFillBkmk(vaBkmk, nGridIndex, false);
		}

		billForm.setEnableNeedDataEvent(mlActiveGrid, true);

	}

	public void gridRefresh(boolean bShowLine) throws Throwable {
		this.gridRefresh(bShowLine, false);
	}

	public void gridRefresh(boolean bShowLine, boolean showAllLine) throws Throwable {
		this.gridRefresh(mlActiveGrid, bShowLine, showAllLine);
	}
	
	/**
	 * Loads a grid only once; later calls do nothing until the bit is cleared.
	 */
	public void ensureGridLoadData(int gridIndex) throws Throwable {
		if (!isGridLoadData.get(gridIndex)) {
			this.gridRefresh(gridIndex, false, false);
		}
	}

	private void gridRefresh(int gridIndex, boolean bShowLine, boolean showAllLine) throws Throwable {
		GridAndRows oldGridAndRows = getActiveGridAndRows();

		// A negative index falls back to grid 0, which is made active.
		if (gridIndex < 0) {
			this.activeGrid(0);
			gridIndex = 0;
		}

		boolean oldGridIsLoad = isGridLoadData.get(gridIndex);

		// Cell statuses and dictionary filters are cleared only when the grid was loaded before.
		if (oldGridIsLoad) {
			this.getCellStatusManager().clearGrid(gridIndex);
			this.dicFieldFilterWhereClause.clearFilterWhereClause(gridIndex);
		}

		// Marked before loading, so any call made during the load sees the grid as loaded.
		isGridLoadData.set(gridIndex, true);

		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		if (metaTable.TableType == EBillTableType.ebttMultiReport) {
			this.activeGrid(gridIndex);
			this.loadMultiReportGrid();
		} else {
			this.loadNormalGrid(gridIndex, bShowLine, showAllLine);
		}

		// 表格首次加载时设置其可用性与可见性
		if (!oldGridIsLoad && !this.isWillSetUIStatus()) {
			this.pSetGridEnableAndVisible(gridIndex, null);
			ensureAddNewRow(gridIndex);
		}

		// Loading may change the active grid and rows; the caller's state is restored.
		this.restoreActiveGridAndRows(oldGridAndRows);
	}

	private void loadNormalGrid(int gridIndex, boolean bShowLine, boolean showAllLine) throws Throwable {

		// The need-data event stays off while rows are rebuilt and is turned back on at the end.
		billForm.setEnableNeedDataEvent(gridIndex, false);
		billForm.gridEndEdit(gridIndex);

		// 根据单据体所有记录构建行
		BillDocument billDoc = this.billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		billDoc.setTableIndex(metaTable.GetTableIndexByGridIndex(gridIndex));
		Vector<BKBookmark> vaBkmk = billViewer.getAllBookmark(gridIndex, this.isReadOnly(), true);
		// Views with a table key fill bill IDs next to the bookmarks.
		if (metaTable.TableType == EBillTableType.ebttView && metaTable.MetaTableKey != null
				&& metaTable.MetaTableKey.length() > 0) {
			Vector<Integer> alID = billDoc.getBillID4View(billViewer.GetGridSort(gridIndex));
			alID = pProcessFixRowBkmk(metaTable.MetaGrids.Item(gridIndex).rows, alID);
			pFillBkmkAndID(vaBkmk, alID, gridIndex, billDoc.getTableIndex());
		} else {
			// 表格中显示数据行或者固定行
			pFillBkmk(vaBkmk, gridIndex, showAllLine);
		}

		if (metaTable.TableType == EBillTableType.ebttDictionary) {
		}

		if (metaTable.TableType == EBillTableType.ebttBill) {
		}
		// 重置表格的全局公式
		billViewer.getGlobalFormulaManager().resetGridGlobalFormulas(gridIndex);
		billForm.setEnableNeedDataEvent(gridIndex, true);
	}

	public void setCellLocation(int rowIndex, int colIndex) {
		// A new array each time; the getter returns it as is and gives null until a location is
		// set.
		this.cellLocation = new int[2];
		this.cellLocation[0] = rowIndex;
		this.cellLocation[1] = colIndex;
	}

	public int[] getCellLocation() {
		return this.cellLocation;
	}

	/**
	 * 加载分组树形的多层报表表格：生成分组行集，建立列与行，填充数据、计算默认公式并合并分组列
	 */
	private void loadMultiReportGrid() throws Throwable {
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		BillMetaUIGrid metaGrid = billDoc.getMetaTable().MetaGrids.Item(mlActiveGrid);
		int tableIndex = metaTable.GetTableIndexByGridIndex(mlActiveGrid);
		BKRowSet rowSet = billDoc.getRst(tableIndex);
		GroupTreeRowSetFactory factory = new GroupTreeRowSetFactory(new GroupMetaGrid(metaGrid), rowSet);
		GroupTreeRowSet groupTreeeRowSet = factory.generateGroupTreeRowSet();
		// The array is sized by the group count before getGroupCols fills it in from the meta
		// rows.
		groupCols = new int[groupTreeeRowSet.getGroupCount()];
		List<BillMetaUIGridRow> rowMetaList = new ArrayList<>();
		int fixRowCount = 0;
		for (int i = 0; i < metaGrid.rows.Count(); i++) {
			rowMetaList.add(metaGrid.rows.Item(i));
			if (metaGrid.rows.Item(i) instanceof BillMetaUIGridFixRow) {
				fixRowCount++;
			}
		}
		// Cell types are built once per field key before filling, because setCellValue reads them
		// from this map.
		cellTypeSet = new HashMap<>();
		for (int i = 0; i < rowMetaList.size(); i++) {
			ArrayList<BillMetaField> fields = rowMetaList.get(i).getColFields();
			for (int j = 0; j < fields.size(); j++) {
				if (fields.get(j) != null) {
					cellTypeSet.put(fields.get(j).getKey(), setGridControlAttribute(fields.get(j)));
				}
			}
		}
		getGroupCols(rowMetaList);
		BillFormGrid2 gridCtrl = billForm.getGrid(mlActiveGrid);
		BillFormTableModel2 model = gridCtrl.getModel();
		// The model is cleared and then rebuilt with one column per meta column and one row per
		// entry of the group tree row set.
		model.setRowColumnCount(0, 0);
		for (int i = 0; i < metaGrid.MetaUIGridColumns.Count(); i++) {
			String columnKey = "";
			int columnWidth = metaGrid.MetaUIGridColumns.Item(i).Width;
			int columnType = metaGrid.MetaUIGridColumns.Item(i).columnType;
			model.insertColumn(i - 1, null, columnWidth, true);
		}
		List<Object> rows = groupTreeeRowSet.getRowSet();
		int rowcount = rows.size();
		for (int i = 0; i < rowcount; i++) {
			model.insertRow(-1, true);
		}
		// The order matters. Default formulas overwrite numeric cells after the plain fill, and
		// merging runs last because it compares the final cell data.
		fillData(model, rows, rowMetaList);
		calculateDefaultFormula(model, rows);
		mergeColCell(model, rows);
	}

	private void fillData(BillFormTableModel2 model, List<Object> rows, List<BillMetaUIGridRow> rowMetaList)
			throws Throwable {
		// This relies on rows having exactly as many entries as the model has rows. Entries that
		// are not DataRowObject leave their row empty.
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				Object obj = rows.get(i);
				if (obj instanceof DataRowObject) {
					DataRowObject datarow = (DataRowObject) obj;
					// A row without its own meta row uses the fields of the last data row in the
					// meta list and is marked type 3. A row with a meta row uses that row's fields
					// and is marked type 4.
					if (datarow.getMetaGridRow() == null) {
						ArrayList<BillMetaField> fields = getCurrentMetaRowFields(rowMetaList);
						setCellValue(i, j, fields, datarow);
						model.setRowType(i, 3);
						model.setRowLevel(i, datarow.getLevel());
					} else {
						ArrayList<BillMetaField> fields = datarow.getMetaGridRow().getColFields();
						setCellValue(i, j, fields, datarow);
						model.setRowType(i, 4);
						model.setRowLevel(i, datarow.getLevel());
					}
				}
			}
		}
	}

	private void calculateDefaultFormula(BillFormTableModel2 model, List<Object> rows) throws Throwable {

		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				Object obj = rows.get(i);
				if (obj instanceof DataRowObject) {
					DataRowObject datarow = (DataRowObject) obj;
					// Only numeric edit cells on rows that have their own meta row get a default
					// formula. Each result is converted to double.
					if (datarow.getMetaGridRow() != null) {
						ArrayList<BillMetaField> fields = datarow.getMetaGridRow().getColFields();
						if (fields.get(j) != null) {
							if (((BillMetaUIGridCell) fields.get(j).ControlObj).CellType == EGridColType.eGCT_EDITNUMERIC) {
								String defaultFormulaValue = fields.get(j).DefaultFormulaValue;
								setCellLocation(i, j);
								Object value = billViewer.evaluateUIExp(defaultFormulaValue);
								double valueD = VariantConvertor.toDouble(value);
								IUnitType type = setGridControlAttribute(fields.get(j));
								BillFormCell2 unitCell = model.getCell(i, j);
								// The cell type is rebuilt and the old data cleared before the
								// value is set, so the numeric type applies to the new value.
								unitCell.setInternalType(type);
								unitCell.setUnitData(null);
								model.getBillFormColumn(j).setMetaData(fields.get(j));
								model.setCellValue(i, j, valueD, fields.get(j).getKey(), false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 合并列单元格
	 * 
	 * @param model
	 * @param rows
	 */
	private void mergeColCell(BillFormTableModel2 model, List<Object> rows) {

		for (int i = 0; i < groupCols.length; i++) {
			int needMergeCol = groupCols[i];
			Object currentValue = null;
			Object lastValue = null;

			boolean isStartMerge = false;
			int startIndex = 0;
			int endIndex = 0;
			int lastRowLocation = 0;

			// Within each group column, consecutive rows with equal data are merged vertically.
			// Rows of type 1 are never compared or merged.
			for (int j = 0; j < model.getRowCount(); j++) {
				if (model.getRow(j).getRowType() != 1) {
					currentValue = model.getRow(j).getCell(needMergeCol).getUnitData().getData();
					if (currentValue != "") {
						if (lastValue != null) {
							if (!isStartMerge && currentValue.equals(lastValue)) {
								startIndex = j - 1;
								isStartMerge = true;
							}

							// This looks one row ahead to decide where the current run starts or
							// ends. lastRowLocation holds the last row whose data was not skipped.
							if (isStartMerge && j + 1 < model.getRowCount()) {
								Object nextValue = model.getRow(j + 1).getCell(needMergeCol).getUnitData().getData();
								if (nextValue == "" && currentValue.equals(lastValue)) {
									startIndex = lastRowLocation;
								}
								else if (!nextValue.equals(currentValue) && !currentValue.equals(lastValue)) {
									endIndex = j - 1;
								}
							}

							// A change of value closes the open run before the last row. The last
							// row is handled separately below.
							if (isStartMerge && !currentValue.equals(lastValue) && j != model.getRowCount() - 1) {
								model.mergeCell2(startIndex, needMergeCol, endIndex, needMergeCol);
								isStartMerge = false;
							}

						}

						lastValue = currentValue;
						lastRowLocation = j;
					}

					// The last row always closes the final run for this column.
					if (j == model.getRowCount() - 1) {
						if (model.getRow(j).getCell(needMergeCol).getUnitData().getData() != "") {
							endIndex = j - 1;
						}
						model.mergeCell2(startIndex, needMergeCol, endIndex, needMergeCol);
					}
				}
			}
		}

	}

	private void getGroupCols(List<BillMetaUIGridRow> rowMetaList) {
		int count = 0;
		for (int i = 0; i < rowMetaList.size(); i++) {
			// Meta rows of type 1 are skipped. The column index of every cell flagged
			// groupAndExpand == 1 is recorded in row order, so one column can appear more than
			// once.
			if (rowMetaList.get(i).rowType != 1) {
				ArrayList<BillMetaField> fields = rowMetaList.get(i).getColFields();
				for (int j = 0; j < fields.size(); j++) {
					if (fields.get(j) != null) {
						BillMetaUIGridCell cell = fields.get(j).getMetaUIGridCell();
						if (cell.groupAndExpand == ECellGroupExpand.etConstRowGroup) {
							groupCols[count] = j;
							count++;
						}
					}
				}
			}
		}
	}

	private void setCellValue(int rowIndex, int columnIndex, ArrayList<BillMetaField> fields, DataRowObject datarow)
			throws Throwable {
		BillFormGrid2 gridCtrl = billForm.getGrid(mlActiveGrid);
		BillFormTableModel2 model = gridCtrl.getModel();

		BKRowSet rowset = datarow.getRowSet();

		// A null field leaves the cell untouched.
		if (fields.get(columnIndex) != null) {
			BillMetaField metaField = fields.get(columnIndex);
			BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
			int cellType = metaCell.CellType.get();
			IUnitType type = model.getCellUnitType(rowIndex, columnIndex);
			// The cell type is replaced only when the model already has one for this cell. The
			// replacement is the prebuilt type with the same field key.
			if (type != null) {
				for (Map.Entry<String, IUnitType> entry : cellTypeSet.entrySet()) {
					if (metaField.getKey().equals(entry.getKey())) {
						type = entry.getValue();
					}
				}
				BillFormCell2 unitCell = model.getCell(rowIndex, columnIndex);
				unitCell.setInternalType(type);
				unitCell.setUnitData(null);
			}

			Object object = null;
			// Cell type 0 shows the field caption. Every other type reads the field's value from
			// the row set at the row's bookmark.
			if (cellType == EGridColType.eGCT_CONST_LABEL) {
				object = metaField.Caption;
			} else {
				object = getCellValueFromBkrowset(rowset, metaField.getKey(), datarow.getBookmark());
			}
			model.getBillFormColumn(columnIndex).setMetaData(fields.get(columnIndex));
			model.setCellValue(rowIndex, columnIndex, object, fields.get(columnIndex).getKey(), false);// 显示值
		}

	}

	private ArrayList<BillMetaField> getCurrentMetaRowFields(List<BillMetaUIGridRow> rowMetaList) {
		ArrayList<BillMetaField> fields = null;
		for (int i = 0; i < rowMetaList.size(); i++) {
			if (rowMetaList.get(i) instanceof BillMetaUIGridDataRow) {
				fields = rowMetaList.get(i).getColFields();
			}
		}
		return fields;
	}

	private Object getCellValueFromBkrowset(BKRowSet rowset, String fieldKey, BKBookmark bookmark) throws SQLException {
		Object object = null;
		// Row set columns are 1-based. The result is null when no column name matches, and the
		// last match wins when names repeat.
		for (int i = 1; i <= rowset.getColumnCount(); i++) {
			if (rowset.getColumnName(i).equals(fieldKey)) {
				object = rowset.bkGetObject(bookmark, i);
			}
		}
		return object;
	}

	/**
	 * This maps the meta cell type to an editor unit type. Unhandled cell types return null.
	 */
	private IUnitType setGridControlAttribute(BillMetaField metaField) throws Throwable {
		BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
		int cellType = metaCell.CellType.get();
		int fieldType = metaField.FieldType.get();
		IUnitType controlType = null;

		if (metaCell != null) {
			switch (cellType) {
			case EGridColType.eGCT_CONST_EDIT: {
				UnitText textType = UnitText.newInstance();
				textType.setLawlessChar(metaCell.InvalidChars);
				if (metaField.CharLen > 0) {
					textType.setMaxLength(metaField.CharLen);
				}
				
				if(fieldType == EBillFieldType.ebftConstItemProp)
				{
					// For field type 2, a CharLen of 0 means a maximum length of 100.
					textType.setMaxLength(metaField.CharLen == 0?100:metaField.CharLen);
				}
				textType.setTextCase(metaCell.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
				controlType = textType;
				break;
			}
			case EGridColType.eGCT_CONST_EDITNUMERIC: {
				UnitNumText numTextType = UnitNumText.newInstance();
				numTextType.setZeroString(metaCell.ZeroShowString);
				numTextType.setLawlessChar(metaCell.InvalidChars);
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					numTextType.setOwnerData(true);
				}

				switch (fieldType) {
				case EBillFieldType.ebftConstPrice:
				case EBillFieldType.ebftConstAmount:
				case EBillFieldType.ebftConstMoney:
				case EBillFieldType.ebftConstDecimal: {
					// Integer digits equal precision minus scale, so precision 18 with scale 2
					// allows 16 integer digits. A precision of 0 leaves the integer digit limit
					// unset.
					if (metaField.DecPrecision != 0) {
						numTextType.setMaximumIntegerDigits(metaField.DecPrecision - metaField.DecScale);
					}
					numTextType.setScale(metaField.DecScale);
					numTextType.setGroupingUsed(metaField.NumberSepShow);
					numTextType.setCutZero(metaField.cutZero);
					numTextType.setZeroString(metaCell.ZeroShowString);
					numTextType.setZeroAlignment(metaCell.ZeroAlignment);
					break;
				}
				case EBillFieldType.ebftConstInt: {
					numTextType.setMaximumIntegerDigits(9);
					numTextType.setScale(metaField.DecScale);
					numTextType.setGroupingUsed(metaField.NumberSepShow);
					numTextType.setCutZero(metaField.cutZero);
					break;
				}
				// These field types show whole numbers without grouping separators.
				case EBillFieldType.ebftConstRowNo:
				case EBillFieldType.ebftConstBillID:
				case EBillFieldType.ebftConstBillDtlID: {
					numTextType.setScale(0);
					numTextType.setGroupingUsed(false);
					break;
				}
				}
				controlType = numTextType;
				break;
			}
			case EGridColType.eGCT_CONST_COMBOEDIT: {
				UnitComboBox comboType = UnitComboBox.newInstance();
				comboType.setDataType(metaField.FieldType);
				comboType.setEditable(true);
				controlType = comboType;
				break;
			}
			case EGridColType.eGCT_CONST_DATETIME: {
				UnitDate dateType = UnitDate.newInstance();
				dateType.setDateTimeFormat(metaCell.DateTimeFormat);
				// Fields of view tables always allow a null date, whatever the cell setting says.
				if (metaField.getParentLinkedTable() != null
						&& metaField.getParentLinkedTable().TableType == EBillTableType.ebttView) {
					dateType.setAllowNullDate(true);
				} else {
					dateType.setAllowNullDate(metaCell.DateTimeIsNull);
				}
				controlType = dateType;
				break;
			}
			case EGridColType.eGCT_CONST_DICTIONARY: {
				UnitDict dic = UnitDict.newInstance();
				boolean isChain = BKDictionarys.INSTANCE
						.getDictionaryInstance(billViewer.getEnv(), billViewer.getItemKey(metaField)).isChainDataItem();
				dic.setItemKey(billViewer.getItemKey(metaField));
				dic.setSingleSelection(!metaCell.DicMultiSelected);
				dic.setMask(metaField.getItemMatchMask());
				dic.setAutoDropDown(!metaCell.DictSeekConfirm);
				dic.setAutoComplete(metaCell.AutoComplete);
				dic.setAlwaysResetFilter(metaCell.AlwaysResetFilter);
				dic.setThreeState(metaCell.ThreeState);
				dic.setEnableDictAutoMatch(metaCell.EnableDictAutoMatch);
				// Chain dictionaries always use the browse-visible style and ignore the configured
				// style.
				if (isChain) {
					dic.setDictStyle(EDictionaryStyle.vtBrowseVisible);
				} else {
					dic.setDictStyle(metaCell.DictStyle);
				}
				dic.setDynamicItemKey(metaField.isHasFormulaItemKey());
				dic.setDynamicWhereClause(
						metaField.whereClauses != null && metaField.whereClauses.isDynamicWhereClause());
				dic.setExpEvaluate(billViewer);
				dic.setAllowNull(metaCell.NullAllowed);
				// Owner data is switched on only when DictOwnerData is non-empty.
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					dic.setOwnerData(true);
				}
				controlType = dic;
				break;
			}
			case EGridColType.eGCT_CONST_PICTUREBUTTON: {
				UnitPictureButton pictureType = UnitPictureButton.newInstance();
				pictureType.setStretch(metaCell.PictureStretch);
				pictureType.setConfigName(
						BillUIHelp.getConfigNameByBillKey(billViewer.getBillDoc().getMetaTable().Key));// 设置配置名
				controlType = pictureType;
				break;
			}
			case EGridColType.eGCT_CONST_EDITBUTTON: {
				UnitTextButton textButtonType = UnitTextButton.newInstance();
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					textButtonType.setOwnerData(true);
				}
				textButtonType.setTextEditabled(metaCell.TextEditable);
				controlType = textButtonType;
				break;
			}
			case EGridColType.eGCT_CONST_MULTIDICTIONARY: {
				UnitMultiDict dictType = UnitMultiDict.newInstance();
				dictType.setItemKey(billViewer.getItemKey(metaField));
				dictType.setSingleSelection(!metaCell.DicMultiSelected);
				dictType.setMask(metaField.getItemMatchMask());
				dictType.setAutoDropDown(!metaCell.DictSeekConfirm);
				dictType.setAutoComplete(metaCell.AutoComplete);
				dictType.setAlwaysResetFilter(metaCell.AlwaysResetFilter);
				dictType.setThreeState(metaCell.ThreeState);
				dictType.setDynamicItemKey(metaField.isHasFormulaItemKey());
				dictType.setDynamicWhereClause(
						metaField.whereClauses != null && metaField.whereClauses.isDynamicWhereClause());
				dictType.setExpEvaluate(billViewer);
				dictType.setAllowNull(metaCell.NullAllowed);
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					dictType.setOwnerData(true);
				}
				controlType = dictType;
				break;
			}
			default:
				break;
			}

		}
		return controlType;
	}

	/**
	 * <p>
	 * Title: pShowLockRow
	 * </p>
	 * <p>
	 * Description: 设置固定行，跟随表头滚动，并且不能被编辑
	 * </p>
	 * 
	 * @param nGrid
	 *            表格序列号
	 */
	private void pShowLockRow(int nGrid) {
		// Only the first LockRowCount rows are loaded. A count of 0 does nothing.
		int nLockRowCount = billViewer.getBillDoc().getMetaTable().getUIGrid(nGrid).LockRowCount;
		if (nLockRowCount == 0) {
			return;
		}

		BillFormTableModel2 model = billForm.getGrid(nGrid).getModel();
		for (int nRow = 0; nRow < nLockRowCount; nRow++) {
			try {
				showDtlLineByRow(nGrid, model, nRow);
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
	}

	/**
	 * <p>
	 * Title: pMergeFixRow
	 * </p>
	 * <p>
	 * Description: 对于Form设计时指定的区域进行合并
	 * </p>
	 */
	private void pMergeFixRow() {
		BillMetaUIGrid oGrid = getMetaTable().getUIGrid(mlActiveGrid);
		String sMergFieldKeys;
		// A non-blank expanded merge list takes precedence over the plain merge list.
		if (!StringUtil.isBlankOrNull(oGrid.rows.ExpandMergeFieldKeys)) {
			sMergFieldKeys = oGrid.rows.ExpandMergeFieldKeys;
		} else {
			sMergFieldKeys = oGrid.rows.MergeFieldKeys;
		}
		if (sMergFieldKeys.length() > 0) {
			int nGridRows = billViewer.BFUI().getGridRowCount(mlActiveGrid);
			String[] asFixRow = sMergFieldKeys.split(";");
			// Each entry has the form colFrom:rowFrom:colTo:rowTo, and entries are separated by
			// ";". A negative row counts back from the row count: with 10 grid rows, "0:-2:3:-1"
			// merges columns 0 to 3 over rows 8 to 9.
			for (int i = 0; i < asFixRow.length; i++) {
				String[] asRange = asFixRow[i].split(":");
				int nColFrom = Integer.parseInt(asRange[0]);
				int nColTo = Integer.parseInt(asRange[2]);
				int nRowFrom = Integer.parseInt(asRange[1]) < 0 ? nGridRows + Integer.parseInt(asRange[1])
						: Integer.parseInt(asRange[1]);
				int nRowTo = Integer.parseInt(asRange[3]) < 0 ? nGridRows + Integer.parseInt(asRange[3])
						: Integer.parseInt(asRange[3]);
				billViewer.BFUI().mergeCells(mlActiveGrid, nColFrom, nRowFrom, nColTo, nRowTo);
			}
		}
	}

	/**
	 * <p>
	 * Title: pLineIsShow
	 * </p>
	 * <p>
	 * Description: 判断行是否已经加载
	 * </p>
	 * 
	 * @param gridIndex
	 *            表格序列号
	 * @param rowIndex
	 *            行序号
	 * @return -1:可以加载;“0”:无法加载;“1”:已加载
	 */
	public int pLineIsShow(int gridIndex, int rowIndex) {
		BillFormRow2 row = getRow(gridIndex, rowIndex);
		BKBookmark sBkmk = (row == null ? null : row.bookmark);
		// Returns 1 when the row's data is already loaded, -1 when it has a bookmark but is not
		// loaded yet, and 0 when the row is missing or has no bookmark.
		if (row != null && row.isDataHasLoaded()) {
			return 1;
		}

		return sBkmk == null ? 0 : -1;
	}

	/**
	 * <p>
	 * Title: pProcessFixRowBkmk
	 * </p>
	 * <p>
	 * Description: 处理表格头尾添加的行
	 * </p>
	 * 
	 * @param rows
	 *            表格UIRows对象
	 * @param ID
	 *            表格原有的bkmk集合
	 * @return bkmk处理后的新ID集合
	 */
	private Vector<Integer> pProcessFixRowBkmk(BillMetaUIGridRows rows, Vector<Integer> ID) {
		int lPreFixRowCount = rows.preFixRowCount();
		int lPostFixRowCount = rows.postFixRowCount();
		Vector<Integer> newID = new Vector<Integer>();
		// The ID list grows by the header and footer fixed rows, which get 0. With ID [a,b,c], 2
		// header rows and 1 footer row, the result is [0,0,a,b,c,0].
		newID.setSize(ID.size() + lPreFixRowCount + lPostFixRowCount);
		// 头部添加了几行。则ID有序号从0到几。
		for (int i = 0; i < lPreFixRowCount; i++) {
			newID.set(i, 0);
		}
		// Copies run from the end down and are shifted by the header count so existing IDs keep
		// their order.
		for (int i = ID.size() - 1 + lPreFixRowCount; i >= lPreFixRowCount; i--) {
			newID.set(i, ID.get(i - lPreFixRowCount));
		}
		// 尾部添加了几行。则ID由后是0
		for (int i = ID.size() + lPreFixRowCount; i < ID.size() + lPreFixRowCount + lPostFixRowCount; i++) {
			newID.set(i, 0);
		}
		return newID;
	}

    private void pFillBkmkAndID(Vector<BKBookmark> vaBkmk, Vector<Integer> vlID, int gridIndex, int lTableIndex) throws Throwable {
        if (vaBkmk == null)
            return;

        // Sort info is backed up before the rows are cleared and restored after the refill. When
        // sorting is not allowed it is reset, so rows come back in bookmark order.
        boolean allowEditWhenSort = allowEditWhenSort(gridIndex); // 是否允许非带入单据表体排序

        // 备份表单焦点信息
        billForm.backupFocusInfo(gridIndex);

        if (allowEditWhenSort) {
            // 保存表体排序信息
            billForm.backupSortInfo(gridIndex, true);
        }
        else {
            billForm.resetSortInfo(gridIndex);
        }

        int rowCount = vaBkmk.size();
        BillFormGrid2 gridCtrl = billForm.getGrid(gridIndex);
        BillFormTableModel2 model = gridCtrl.getModel();
        model.clearOtherKeyMap(); // 清空动态Key键值对
        gridCtrl.setRowCount(0);
        if (rowCount == 0) {
            // 恢复表体排序信息
            if (allowEditWhenSort) {
                billForm.restoreSortInfo(gridIndex);
            }
            return;

        }
        BillMetaUIGrid metaGrid = this.billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex);

        // Grid row 0 is the extra leading row, so bookmark i goes to grid row i + 1. Three
        // bookmarks give four grid rows, with data in rows 1 to 3.
        gridCtrl.setRowCount(rowCount + 1);

        int rowIndex = 0;

        // 清空选择
        gridCtrl.clearAllSelection();

        // 处理可视区间
        CellSpan2 visibleSpan = gridCtrl.getVisibleSpan();

        Integer lActID = null;
        BKBookmark bkmk = null;

        boolean bShowAllData = false;
        String sShowAllData = LoginUIIni.getValue("ViewStyle", "ShowAllData");
        if (!StringUtil.isBlankOrNull(sShowAllData)) {
            bShowAllData = VarUtil.toBool(sShowAllData);
        }

        while (rowIndex < rowCount) {
            if (rowIndex < vlID.size()) {
                // Rows are grouped by consecutive equal IDs. The first row of a run takes
                // getNotShowBookmark and records its ID. Later rows in the run take
                // getNotShowDtlBookmark, or getNotShowBookmark when ShowAllData is set. For IDs
                // [5,5,7], rows 1 and 3 get getNotShowBookmark and row 2 gets the detail bookmark.
                if (lActID != null && lActID.equals(vlID.get(rowIndex))) { // 动态key 相同的数据ID，子表可能行存储了不同的书签值
                    bkmk = bShowAllData ? vaBkmk.get(rowIndex).getNotShowBookmark() : vaBkmk.get(rowIndex).getNotShowDtlBookmark();
                    setRowBookMark(gridIndex, rowIndex + 1, bkmk);
                }
                else {
                    bkmk = vaBkmk.get(rowIndex).getNotShowBookmark();
                    setRowBookMark(gridIndex, rowIndex + 1, bkmk);
                    lActID = vlID.get(rowIndex);
                }
            }
            lActID = lActID == null ? 0 : lActID;

            // Only fixed rows, subtotal rows and rows inside the visible span get their cells
            // built here. Other rows keep just their bookmark, so lineIsShow returns 0 for them
            // until they are shown.
            if (bkmk.isFixRow() || bkmk.isSubTotal() || (visibleSpan != null && visibleSpan.isRowInRange(rowIndex + 1))) {
                // 是指定行或者是在可视范围内，显示出来
                showDtlLineByRow(gridIndex, model, rowIndex + 1);
            }
            rowIndex++;
        }

        int fixRowCount = metaGrid.rows.preFixRowCount();
        // 隐藏第1行
        if (fixRowCount == 0) {
            gridCtrl.setRowVisible(0, false, false);
        }

        // 恢复表体排序信息
        if (allowEditWhenSort) {
            billForm.restoreSortInfo(gridIndex);
        }

        gridCtrl.forceFireResize();

        gridCtrl.setEnableNeedDataEvent(true);

        // 恢复表单焦点信息
        billForm.restoreFocusInfo(gridIndex);

        int selectedRow = getBillForm().getGrid(gridIndex).getSelectedRow();
        // No selection (-1) makes row 0, the leading row, active.
        int activeRowIndex = selectedRow == -1 ? 0 : selectedRow;
        this.setActiveGridRow(gridIndex, activeRowIndex);
    }

    private void pFillBkmk(Vector<BKBookmark> vaBkmk, int gridIndex, boolean showAllLine) throws Throwable {
        int lRows = (vaBkmk == null) ? 0 : vaBkmk.size();

        // 备份表单焦点信息
        billForm.backupFocusInfo(gridIndex);

        boolean allowEditWhenSort = allowEditWhenSort(gridIndex); // 是否允许非带入单据表体排序

        if (allowEditWhenSort) {
            // 保存表体排序信息
            billForm.backupSortInfo(gridIndex, true);
        }
        else {
            billForm.resetSortInfo(gridIndex);
        }

        // Setting the count to 0 first drops the old rows. resetGridCache then clears their cached
        // data before the new count is set. A null bookmark list leaves only row 0.
        billForm.setGridRowCount(gridIndex, 0);// 去掉多余的行，清空行数据
        billForm.resetGridCache(gridIndex);
        billForm.setGridRowCount(gridIndex, lRows + 1); // 第一行为附加行

        // 清空选择
        billForm.clearAllSelection(gridIndex);

        // 合并固定行
        pMergeFixRow();
        CellSpan2 visibleSpan = billForm.getVisibleSpan(gridIndex);

        BillMetaUIGrid metaGrid = this.billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex);

        BillFormGrid2 gridCtrl = billForm.getGrid(gridIndex);
        BillFormTableModel2 model = gridCtrl.getModel();

        model.clearOtherKeyMap(); // 清空动态Key键值对

        if (metaGrid.SpreadFormat) {
            billForm.setGridSpreadInfo(gridIndex, true, metaGrid.SpreadVersion == 2);
        }
        boolean isTreeGrid = this.billViewer.getBillDoc().getMetaTable().isTreeGrid(gridIndex);

        boolean gridHasDynamicChart = gridHasDynamicChart(metaGrid);

        // Without dynamic load every row is built, so the visible span is ignored.
        if (!metaGrid.DynamicLoad) {// 非动态加载时，直接加载所有数据
            showAllLine = true;
        }

        if (lRows != 0) {
            BKBookmark bkmk = null;
            // All bookmarks are placed before any row is shown; the second loop reads them back by
            // grid row number.
            for (int rowIndex = 0; rowIndex < lRows; rowIndex++) {
                bkmk = vaBkmk.get(rowIndex).getNotShowBookmark();
                this.setRowBookMark(gridIndex, rowIndex + 1, bkmk);
            }
            boolean bShow = true;
            for (int rowIndex = 1; rowIndex <= lRows; rowIndex++) {
                // 行号从1开始
                bkmk = getRowBookMark(gridIndex, rowIndex);
                setActiveGridRow(gridIndex, rowIndex);

                // A grid with a dynamic chart, a fixed row, or fixed rows that carry bookmarks
                // forces every row to be built, whatever the visible span.
                bShow = gridHasDynamicChart || bkmk.isFixRow() || (metaGrid.isFixRowHasBookmark())
                        || (visibleSpan != null && visibleSpan.isRowInRange(rowIndex));

                if (!showAllLine && !bShow) {
                    if (isTreeGrid) {
                        // 隐藏行，但需要设置行级别
                        setRowLevel(gridIndex, rowIndex, false);
                    }
                }
                else {
                    // 是指定行或者是在可视范围内，显示出来
                    showDtlLineByRow(gridIndex, model, rowIndex);
                }
            }
        }

        int fixRowCount = metaGrid.rows.preFixRowCount();
        // 隐藏第1行
        if (fixRowCount == 0) {
            billForm.setRowVisible(gridIndex, 0, false, false);
        }

        // 恢复表体排序信息
        if (allowEditWhenSort) {
            billForm.restoreSortInfo(gridIndex);
        }

        gridCtrl.forceFireResize();

        gridCtrl.setEnableNeedDataEvent(true);

        // 恢复表单焦点信息
        billForm.restoreFocusInfo(gridIndex);

        int selectedRow = getBillForm().getGrid(gridIndex).getSelectedRow();
        int activeRowIndex = selectedRow == -1 ? 0 : selectedRow;
        this.setActiveGridRow(gridIndex, activeRowIndex);
        // The change is announced only for data rows; activating row 0 fires nothing.
        if (activeRowIndex > 0) {
            // 通知激活行变化
            this.billViewer.fireActiveRowChanged(gridIndex, activeRowIndex);
        }
    }

    /**
     * A leading '=' marks the rest as a UI expression, whose result is returned as a string; "=A"
     * evaluates "A". Null or empty text gives "".
     */
    protected String getChartDefString(String text) throws Throwable {
        if (text == null || text.isEmpty()) {
            return "";
        }
        char ch0 = text.charAt(0);
        if (ch0 == '=') {
            text = text.substring(1);
            Object val = this.billViewer.evaluateUIExp(text);
            return VarUtil.toString(val);
        }
        return text;
    }

    /**
     * Returns true as soon as an embeddable of control type 27 has BindingType 1. Entries without
     * a control type are skipped.
     */
    private boolean gridHasDynamicChart(BillMetaUIGrid metaGrid) {
        BillMetaUIGridEmbeddables metaEmbeddables = metaGrid.MetaUIGridEmbeddables;
        int embeddableCount = metaEmbeddables.Count();
        BillMetaUIGridEmbeddable metaEmbeddable = null;

        for (int index = 0; index < embeddableCount; index++) {
            metaEmbeddable = metaEmbeddables.Item(index);
            if (metaEmbeddable.ControlType == null) {
                continue;
            }
            int controlType = metaEmbeddable.ControlType.get();
            switch (controlType) {
                case EControlType.etConstCHART:
                    BillMetaUIChart metaChart = (BillMetaUIChart) metaEmbeddable.Field.ControlObj;
                    switch (metaChart.BindingType) {
                        case 1:
                            return true;
                        case 0:
                        default:
                            break;
                    }
            }
        }
        return false;
    }

    private void pLoadHeadDynamicChart() {
        BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
        Iterator<BillMetaField> it = metaTable.HeadFields.iterator();
        BillMetaField metaField = null;
        while (it.hasNext()) {
            metaField = it.next();
            if (metaField.ControlType == EControlType.etCHART) {
            }
        }
    }

    private void pLoadGridDynamicChart(BillFormGrid2 formGrid, BillMetaUIGrid metaGrid) throws Throwable {
        BillMetaUIGridEmbeddables metaEmbeddables = metaGrid.MetaUIGridEmbeddables;
        int embeddableCount = metaEmbeddables.Count();
        BillMetaUIGridEmbeddable metaEmbeddable = null;

        for (int index = 0; index < embeddableCount; index++) {
            metaEmbeddable = metaEmbeddables.Item(index);

            if (metaEmbeddable.ControlType == null) {
                continue;
            }
            int controlType = metaEmbeddable.ControlType.get();
            switch (controlType) {
                case EControlType.etConstCHART:
                    BillMetaUIChart metaChart = (BillMetaUIChart) metaEmbeddable.Field.ControlObj;
                    GridEmbeddedChart chart = (GridEmbeddedChart) formGrid.getEmbeddable(index);
                    switch (metaChart.BindingType) {
                        case 1:
                            // Every chart definition string goes through getChartDefString, so
                            // values starting with '=' are evaluated. The chart is refreshed only
                            // after all settings are applied.
                            GridBindingDataCube cube = (GridBindingDataCube) chart.getDataCube();
                            cube.setTitle(getChartDefString(metaChart.Title));
                            cube.setCategoryLabel(getChartDefString(metaChart.CategoryLabel));
                            cube.setSeriesLabel(getChartDefString(metaChart.SeriesLabel));
                            cube.setSeriesInRow(metaChart.SeriesInRow);
                            cube.initStatic(getChartDefString(metaChart.Category), getChartDefString(metaChart.Series),
                                    getChartDefString(metaChart.CategoryDataBinding),
                                    getChartDefString(metaChart.SeriesDataBinding), false, false);
                            chart.fireRefresh();
                        default:
                            break;
                    }
            }
            break;
        }
    }

    /**
     * After this, every method here that reads billViewer throws NullPointerException.
     */
    void fUnloadForm() {
        this.billViewer = null;
    }

    /**
     * A column index below 0 means the field has no grid column, and the document value is
     * returned instead.
     */
    protected Object getCellData(int lGrid, int lRow, BillMetaField oFld) throws Throwable {

        int lCol = pGetGridCol(oFld);
        if (lCol >= 0) {
            Object CellData = null;
            CellData = this.billForm.getCellValue(lGrid, lRow, lCol);

            // 维护界面取单元格的数值时，取出的是位置值，而跟维护界面实际显示的值不一致（runtime界面取出的是跟实际显示一致的值）
            // java.lang.Boolean -> java.lang.Integer
            if (this.billViewer.getBillDoc().getMetaTable().TableType == EBillTableType.ebttDictionary
                    && CellData instanceof java.lang.Boolean) {
                CellData = ((Boolean) CellData) ? 1 : 0;
            }
            else {
                CellData = BillHelper.ConvertValue(CellData, oFld);
            }
            return CellData;
        }
        else {
            return this.billViewer.getBillDoc().GetFieldValueByObject(oFld);
        }
    }

    private Object getCellData(int lGrid, int lRow, int iCol, BillMetaField oFld) throws Throwable {

        if (iCol >= 0) {
            Object CellData = null;
            CellData = this.billForm.getCellValue(lGrid, lRow, iCol);

            // 维护界面取单元格的数值时，取出的是位置值，而跟维护界面实际显示的值不一致（runtime界面取出的是跟实际显示一致的值）
            // java.lang.Boolean -> java.lang.Integer
            if (this.billViewer.getMetaTable().TableType == EBillTableType.ebttDictionary && CellData instanceof java.lang.Boolean) {
                CellData = ((Boolean) CellData) ? 1 : 0;
            }
            else {
                CellData = BillHelper.ConvertValue(CellData, oFld);
            }

            return CellData;
        }
        else {
            return this.billViewer.getBillDoc().GetFieldValueByObject(oFld);
        }
    }

    private void setCellData(int lGrid, int lRow, BillMetaField oFld, Object RHS) throws Throwable {

        setCellData(lGrid, lRow, oFld, RHS, null, null);
    }

    private void setCellData(int lGrid, int lRow, BillMetaField oFld, Object RHS, RefParameter assignValueChanged,
                             RefParameter rValue) throws Throwable {
        // Row 0 is the leading row and never takes field data. A field with no grid column is
        // ignored.
        assert lRow > 0;

        int lCol = pGetGridCol(oFld);
        if (lCol == -1) {
            return;
        }
        billForm.setCellValue(lGrid, lRow, lCol, RHS, assignValueChanged, rValue);
    }

    // 设置单元格的值
    private void setCellData(int lGrid, int lRow, int lCol, Object RHS) throws Throwable {
        billForm.setCellValue(lGrid, lRow, lCol, RHS);
    }

    // 返回 -1：无书签；1：已加载且已创建单元格；0：需要显示
    private int lineIsShow(int gridIndex, int rowIndex) {
        BillFormRow2 row = this.getRow(gridIndex, rowIndex);
        BKBookmark vBkmk = (row == null) ? null : row.bookmark;
        if (vBkmk != null) {
            return row.isDataLoaded() && row.isCellsCreated() ? 1 : 0;
        }

        return -1;
    }

    /**
     * curShowArea is switched to this grid and row for the call and restored in finally, so nested
     * calls leave the outer area intact. The active grid and rows are restored afterwards. Outside
     * the new designer the work is serialized on billViewer.
     */
    public void showDtlLineByRow(int gridIndex, BillFormTableModel2 model, int rowIndex) throws Throwable {
        GridAndRows oldGridAndRows = getActiveGridAndRows();
        if (DataConstant.isNewDesigner) {
            ShowArea oldShowArea = this.curShowArea;
            this.curShowArea = ShowArea.GridAndRow(gridIndex, rowIndex);
            try {
                showDtlLineByRow_(gridIndex, model, rowIndex);
            }
            finally {
                this.curShowArea = oldShowArea;
            }
        }
        else {
            synchronized (this.billViewer) {
                ShowArea oldShowArea = this.curShowArea;
                this.curShowArea = ShowArea.GridAndRow(gridIndex, rowIndex);
                try {
                    showDtlLineByRow_(gridIndex, model, rowIndex);
                }
                finally {
                    this.curShowArea = oldShowArea;
                }
            }
        }
        restoreActiveGridAndRows(oldGridAndRows);
    }

    /**
     * With no active grid (-1), grid 0 is activated for the loop and reset to -1 afterwards. Row 0
     * is skipped: a grid row count of 4 shows rows 1 to 3.
     */
    public void ShowAllRows() throws Throwable {
        Boolean bCheckGrid = false;
        if (mlActiveGrid == -1) {
            this.activeGrid(0);
            bCheckGrid = true;
        }
        int lCount = this.billForm.getGridRowCount(mlActiveGrid) - 1;
        BillFormTableModel2 model = this.billForm.getGrid(mlActiveGrid).getModel();
        for (int i = 1; i <= lCount; i++) {
            showDtlLineByRow(mlActiveGrid, model, i);
        }
        if (bCheckGrid) {
            this.activeGrid(-1);
        }
    }

    private void showDtlLineByRow_(int gridIndex, BillFormTableModel2 model, int rowIndex) throws Throwable {
        BillDocument billDoc = this.billViewer.getBillDoc();

        BillMetaLinkedTable metaTable = billDoc.getMetaTable();

        BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
        if (model == null) {
            model = grid.getModel();
        }

        BillFormRow2 row = this.getRow(gridIndex, rowIndex);

        // 先清除行过滤信息
        this.dicFieldFilterWhereClause.clearLineFilterWhereClause(row);

        BKBookmark vBkmk = (row == null) ? null : row.bookmark;

        // lineIsShow is read before setDataLoaded below. A row whose cells are not yet created
        // therefore still returns 0 and is built now. Once it is loaded and its cells exist, later
        // calls return early.
        int lLineIsShow = this.lineIsShow(gridIndex, rowIndex);

        row.setDataLoaded(true); // 标记此行已加载数据

        if (lLineIsShow != 0) {
            return;
        }

        BKBookmark lBkmk = vBkmk;
        Boolean bForView = vBkmk.isDtlLineInView();
        activeGrid(gridIndex);

        pSetActiveRow(rowIndex);

        // 设置书签到grid
        if (lBkmk.isFixRow()) {
            // All fixed rows share FIXROW_BOOKMARK in the grid, whatever bookmark they arrived
            // with.
            lBkmk = BKBookmark.FIXROW_BOOKMARK;
        }

        this.setRowBookMark(gridIndex, rowIndex, lBkmk);

        // 显示"明细"行
        BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
        // Subtotal rows and fixed rows return here, as do all rows of a grid without a data row
        // definition. They get no per-field fill, cell enabling, check, height or colours.
        if (lBkmk.isSubTotal()) {
            this.pShowSubtotalLine(gridIndex, rowIndex, lBkmk);
            setRowLevel(gridIndex, rowIndex, true);
            return;
        }
        else if (lBkmk.isFixRow() || metaGrid.rows.getDataRow() == null) {
            if (metaGrid.rows.getDataRow() == null) {
                // With no data row definition, the document bookmark of the expand table is moved
                // to this row before the fixed row is shown.
                billDoc.setBookmark(metaGrid.ExpandTblIndex, lBkmk);
            }
            this.pShowFixRow(gridIndex, rowIndex);
            setRowLevel(gridIndex, rowIndex, true);
            return;
        }
        else {
            // When the grid has no itemKey, both the grid rowset and the document table are
            // positioned on this bookmark. showFieldInDataRow then reads field values from that
            // record.
            if (StringUtil.isBlankOrNull(metaGrid.itemKey)) {
                if (grid.getGridRowSet() != null) {
                    grid.getGridRowSet().setBookMark(lBkmk);
                }
                billDoc.setBookmark(metaTable.GetTableIndexByGridIndex(gridIndex), lBkmk);
            }
        }

        BillMetaField metaFld;
        BillMetaFieldCollection oMetaFields = null;
        if (bForView) {
            oMetaFields = metaTable.getMetaTable().MetaFields;
        }
        Object columnMetaData = null;
        String sLinkFld = null;
        // 得到子表关联的关联键
        sLinkFld = this.pGetLinkFldKeys(gridIndex);
        metaGrid.getColFields();
        // 取得每个字段，显示其值
        int count = model.getColumnCount();
        for (int colIndex = 0; colIndex < count; colIndex++) {
            columnMetaData = model.getColumnMetaData(colIndex);
            if (columnMetaData == null)
                continue;
            metaFld = (BillMetaField) columnMetaData;
            if (metaFld == null)
                continue;
            // When viewing, a field that also exists in the main-table fields is shown only if its
            // UI location is detail or none. Fields at any other location are skipped.
            if (bForView && oMetaFields.exists(metaFld.Key)) {
                // 子表关联主表字段：仅显示明细位置或无位置的字段
                if (oMetaFields.Item(metaFld.Key).getUILocation() == EBillFieldLocation.ebflDtl
                        || oMetaFields.Item(metaFld.Key).getUILocation() == EBillFieldLocation.ebflNone) {
                }
                else {
                    continue;
                }
            }
            // 跳过关联键
            if ((";" + sLinkFld + ";").contains((";" + metaFld.Key + ";"))) {
                continue;
            }
            if (this.curShowArea.prepareShowField(metaFld)) {
                this.showFieldInDataRow(metaFld, rowIndex);
                this.curShowArea.endShowField(metaFld);
            }
        }

        // The active row is switched to this row for cell enabling and the row check, then the
        // previous active row is put back.
        int lOldActRow = this.getActiveRow();
        this.pSetActiveRow(rowIndex);

        // 设置单元格可编辑性
        this.pSetCellEnable(gridIndex, rowIndex, null);
        this.pCheckOneRow(gridIndex, rowIndex);

        // 设置行级别
        setRowLevel(gridIndex, rowIndex, true);
        // 恢复激活行
        this.pSetActiveRow(lOldActRow);

        // 设置行高
        this.pSetRowHeight(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).getMetaDataRow());
        // 设置行背景色
        this.pSetRowBackColor(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).RowBackColor);
        // 设置行前景色
        this.pSetRowForeColor(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).RowForeColor);

    }

    private void showFieldInDataRow(BillMetaField metaFld, int rowIndex) throws Throwable  {
        int gridIndex = metaFld.GridIndex;
        int colIndex = metaFld.getColIndexInExpandedGrid();
        BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
        Object v;
        BKRowSet gridRst = grid.getGridRowSet();
        // Fields with DB location 0 are read straight from the grid rowset when one exists; all
        // others come from the document.
        if (gridRst != null && metaFld.getDBLocation() == 0) {
            v = gridRst.bkGetObject(metaFld.DBColumnName);
        }
        else {
            BillDocument billDoc = this.billViewer.getBillDoc();
            v = billDoc.GetFieldValueByObject(metaFld, false);
        }

        // 有数据
        if (v != null) {
            this.fillData(gridIndex, rowIndex, colIndex, metaFld, v);

            if (metaFld.FieldType == EBillFieldType.ebftItemID || metaFld.FieldType == EBillFieldType.ebftDynamicItemID
                    || metaFld.FieldType == EBillFieldType.ebftCluster) {
                this.pShowDtlItemFields(gridIndex, rowIndex, v, metaFld);
            }
        }

        // 字段定义存在默认值
        else if (metaFld.getDBLocation() == 0 && hasFldDefaultValue(metaFld)) {
            // The active row is switched temporarily so that the default value is evaluated
            // against this row.
            Integer lTmpRow = this.getActiveRow();
            this.pSetActiveRow(rowIndex);
            v = getFldDefaultValue(metaFld, rowIndex);
            this.pSetActiveRow(lTmpRow);
            if (v != null) {
                this.fillData(gridIndex, rowIndex, colIndex, metaFld, v); // 仅仅当明细存在默认值是才设定

                // A default value fills the dependent item fields only for ItemID fields, and only
                // when the value is numeric.
                if (metaFld.FieldType == EBillFieldType.ebftItemID && BillHelper.isNumeric(v)) {
                    this.pShowDtlItemFields(gridIndex, rowIndex, v, metaFld);
                }
            }

        }
        else {
            // 无值也无默认值
            this.fillData(gridIndex, rowIndex, colIndex, metaFld, v);
        }
    }

    /**
     * Blank input leaves the row colour unchanged. A formula result of "" clears the colour.
     * Otherwise the text is three comma-separated hex parts, so "FF,80,0" gives Color(255,128,0).
     * Fewer than three parts throws ArrayIndexOutOfBoundsException, and a part above FF makes
     * Color throw IllegalArgumentException.
     */
    private void pSetRowBackColor(int nGrid, int nRow, String sColor) throws Throwable {
        if (StringUtil.isBlankOrNull(sColor)) {
            return;
        }

        if (BillNormal.IsFormula(sColor)) {
            // The first character is dropped before the remainder is evaluated.
            sColor = this.billViewer.getUIExp().evaluateString(sColor.toString().substring(1));
        }

        BillFormGrid2 grid = this.getBillForm().getGrid(nGrid);

        if (!sColor.isEmpty()) {
            String[] colors = StringUtil.split(sColor, ",");
            Color color = new Color(new BigInteger(colors[0], 16).intValue(),
                    new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());

            grid.setRowBackColor(nRow, color);
        }
        else {
            grid.setRowBackColor(nRow, null);
        }
    }

	/**
	 * Skips a blank color. Otherwise the color must be three comma-separated hex parts, each
	 * 0–255: "FF,80,0" gives Color(255,128,0). Fewer parts, or a part above FF, throws.
	 */
	private void pSetRowForeColor(int nGrid, int nRow, String sColor) throws Throwable {
		if (StringUtil.isBlankOrNull(sColor)) {
			return;
		}
		//添加公式支持
		if(BillNormal.IsFormula(sColor)==true)
			sColor=this.billViewer.getUIExp().evaluateString(sColor.toString().substring(1));
		 BillFormGrid2 grid = this.getBillForm().getGrid(nGrid);
		 // Only a formula can reach here as empty, because blank input already returned. An empty
		 // result clears the row's fore color.
		 if (sColor.isEmpty() == false) {
			 String[] value = StringUtil.split(sColor, ",");
			 Color clr = new Color(new BigInteger(value[0], 16).intValue(), 
					 new BigInteger(value[1], 16).intValue(), 
					 new BigInteger(value[2], 16).intValue());
			 grid.setRowForeColor(nRow, clr);
		 } else {
			 grid.setRowForeColor(nRow, null);
		 }
	}
	
	/**
	 * 设置行高度
	 * */
	private void pSetRowHeight(int nGrid, int nRow, BillMetaUIGridRow dataRow) throws Throwable {
		int rowHeight = this.billViewer.getUIExp().getInt(dataRow, EControlProperty.epRowHeight, dataRow.RowHeight);
		this.pSetRowHeight(nGrid, nRow, rowHeight);
	}
	/**
	 * 设置行高度
	 * */
	private void pSetRowHeight(int nGrid, int nRow, int lRowHeight) throws Throwable {
		// -1 means "no height configured", so the grid keeps its current row height.
		if(lRowHeight==-1){
			return;
		}
		BillFormGrid2 grid = getBillForm().getGrid(nGrid);
		grid.setRowHeight(nRow, lRowHeight);
	}
	/**
	 * 获得关联键
	 * */
	@SuppressWarnings("unused")
	@Deprecated
	private String pGetLinkFldKeys(int nGrid) {
		BillMetaUIGrid oUIGrid = this.getMetaTable().getUIGrid(nGrid);
		String sFldKey = "";
		if (oUIGrid.getExpandTarFlds() != null) {
			sFldKey = oUIGrid.getExpandTarFldKeys(); //目标键
		}
		if (oUIGrid.getExpandSrcFlds() != null) {
			for (int i = 0; i < oUIGrid.getExpandSrcFlds().size(); i++) {
				BillMetaField oFld = oUIGrid.getExpandSrcFlds().get(i); //源键
				sFldKey = sFldKey + ";" + oFld.getLinkDataFldKey();
			}
			BillMetaUIGridExpandRow oExpandRow = oUIGrid.getExpandRow(); //动态扩展行
			if (oExpandRow != null && !StringUtil.isBlankOrNull(oExpandRow.ExpandFldKey)) {
				BillMetaField oFld = this.getMetaTable().MetaFields.Item(oExpandRow.ExpandFldKey);
				if (StringUtil.isBlankOrNull(sFldKey)) {
					sFldKey = oFld.getLinkDataFldKey();
				} else {
					sFldKey = sFldKey + ";" + oFld.getLinkDataFldKey();
				}
			}
		}
		return sFldKey;
	}

	/**
	 * 在■■■■明细行增加一行，更新信息
	 * @param itemValue 物料值 ID
	 * @param oItemFld 物料字段
	 * @throws Throwable 
	 */
	private void pShowDtlItemFields(int idxGrid,int lRow, Object itemValue, BillMetaField oItemFld) throws Throwable {
		if (oItemFld.getItemPropFlds() == null){
			return;
		}
		if (oItemFld.getItemPropFlds().Count() == 0){
			return;
		}
		//■■■■▼■■■■物料属性字段值
		pResetItemCells(idxGrid, lRow, oItemFld, VarUtil.toInt(itemValue), false);
		
		for (BillMetaField oFld : oItemFld.getItemPropFlds().values()) {
			if(oFld.FieldType == EBillFieldType.ebftMtlExProp) {
				if(oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					//TODO: 物料扩展属性
				}
				continue;
			}
			//■■■■▼■■■■物料属性字段值
			Object v = this.getBillDoc().GetFieldValueByObject(oFld);
			this.setValue(oFld.Key, false, false, true, v);
		}
	}
	
	/**
	 * 重置■■■■下拉列表
	 * @throws Throwable 
	 */
	private void pResetItemCells(int idxGrid,int lRow,BillMetaField oFld,int ID,boolean bSetDocValue) throws Throwable {
		IDictionary oDic = this.billViewer.getDictionary(oFld);
		
		// 物料是否存在
		boolean b = oDic.existsItem(ID);
		boolean bClear = !b;
		// 若物料不存在，则仅仅将字段清空而已
		
		for (BillMetaField oSubFld  : oFld.getItemPropFlds().values() ) {
			if (oSubFld.getUILocation() !=  EBillFieldLocation.ebflUIDataRow)
				continue;
			
			//物料扩展属性显示
			if(oSubFld.FieldType  == EBillFieldType.ebftMtlExProp){
				this.setCellData(idxGrid,lRow,oFld,"");	//物料的显示值需要清空
				for (BillMetaField  oExpFld  : oSubFld.getMtlExSubPropFlds().values()) {
					if (bSetDocValue){
						this.setValue(oExpFld.Key,false,false,true,oExpFld.DefaultValue);
					}else{
						this.setCellData(idxGrid,lRow,oFld,oExpFld.DefaultValue);
					}
				}
				
			} else {
				int lCol = this.pGetGridCol(oSubFld);
				BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) oSubFld.ControlObj;
				// Combo lists are always cleared, but refilled only for an existing item.
				if (oGridCell.CellType == EGridColType.eGCT_COMBOLIST) {
					this.billForm.clearCmb(idxGrid,lRow, lCol);
				
					if (!bClear) {
						Object o = oDic.getCtlValue(ID, oSubFld.getItemPropKey());
						// Expected shape: [0] an Integer[] of IDs and [1] names in the same order.
						// Any other return leaves the list empty, but the default below is still
						// written.
						if (o instanceof Object[]) {
							final Object[] vRet = (Object[])o;
							
							final Integer[] vRetID       = (Integer[])vRet[0];
							final Object[]     vRetName = (Object[])vRet[1];
							
							if (vRetID != null  && vRetName != null) {
								for (int i = 0; i < vRetID.length; i++) {
									this.billForm.appendCmbItem(idxGrid,lRow, lCol, (String)vRetName[i], vRetID[i].toString(),this.getExpEvaluate(),false);
								}
							}
						}
						String sDefalutValue = "2";
						if (bSetDocValue){
							this.setValue(oSubFld.Key, false, false, true, sDefalutValue);
						}else{
							this.setCellData(idxGrid,lRow, oSubFld, sDefalutValue);
						}
					}
				}
			}
		}
	}
	/**
	 * 显示■■■■行
	 * @param rowIndex 行号
	 */
	@SuppressWarnings("deprecation")
	private void pShowFixRow(int gridIndex, int rowIndex) throws Throwable {
		BillMetaUIGrid grid = this.getMetaTable().MetaGrids.Item(gridIndex);
		if (grid.Height == 0){
			return;
		}
		
		int lOldRow = this.getActiveRow();
		
		BillMetaUIGridFixRow oFixRow = this.pGetFixRow(gridIndex, rowIndex); 
		if (oFixRow != null) {
			// One more fixed row than the locked rows, e.g. LockRowCount 2 gives 3. Row 0 is then
			// hidden.
			int lockRowCount=grid.LockRowCount+1;
			
			this.billForm.setGridFixedRowCount(gridIndex, lockRowCount);
			
			this.billForm.setRowVisible(gridIndex, 0, false,false);
			
			if (oFixRow.isRowHide()){
				//设置行隐藏
				this.billForm.setRowVisible(gridIndex, rowIndex, false,false);
			} else {
				pShowFixCell(grid, oFixRow, oFixRow.getColFields(), gridIndex, rowIndex, false);

				this.pSetRowBackColor(gridIndex, rowIndex, oFixRow.BackColor);

				this.pSetRowForeColor(gridIndex, rowIndex, oFixRow.ForeColor);
				// A saved favorite height above 0 wins. Otherwise the metadata or expression
				// height is used, where -1 keeps the current height.
				int lRowHight = FavoriteSizeTool.INSTANCE.getFavoriteRowSize(App.getEnv(this.billViewer),
						this.getMetaTable().Key, gridIndex, rowIndex);
				if (lRowHight > 0) {
					this.pSetRowHeight(gridIndex, rowIndex, lRowHight);
				} else {
					this.pSetRowHeight(gridIndex, rowIndex, oFixRow);
				}
				// Visibility is applied after cells, colors and height. Row type 1 marks the row
				// as fixed.
				this.billForm.setRowVisible(gridIndex, rowIndex,
						this.billViewer.getUIExp().evaluateBoolean(oFixRow.getVisibleWhen(), "计算固定行的是否可见"),false);
				this.billForm.setRowType(gridIndex,rowIndex,1);
			}
		}
		this.pSetActiveRow(lOldRow);
	}

	/**
	 * 显示小计行
	 */
	private void pShowSubtotalLine(Integer gridIndex, Integer rowIndex, BKBookmark lBkmk) throws Throwable {
		BillMetaSubtotal oSubTotal = this.billViewer.GetSubTotalRow(gridIndex, lBkmk); //获得小计行
		Integer lLevel = getBillDoc().getSubtotalLevel(gridIndex); //用来做树形层次分级显示的
		BillMetaLinkedTable metaTable = this.getMetaTable(); //表元数据
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue()); //表格元数据
		BillMetaField gridTreeFld = metaGrid.GridTreeField; //获得表格树形字段
		if (gridTreeFld != null) {
			this.billForm.getGrid(gridIndex).setRowLevel(rowIndex, lLevel);//在表单中设置行层次
			this.billViewer.ShowTreeIcon(gridIndex, rowIndex, gridTreeFld); //显示该字段的树形图标
		}
		
		BillFormTableModel2 model = this.billForm.getGrid(gridIndex).getModel();
		
		//显示分组字段
		int columnIndex = -1;
		
		ArrayList<BillMetaField> oColFlds = oSubTotal.getColFields();
		if (oColFlds != null) {
			pShowFixCell(metaGrid, oSubTotal, oColFlds, gridIndex, rowIndex, true);
		} else {
			BillMetaField oGroupFld = oSubTotal.getGroupField(); 
			if (oGroupFld != null) {
				columnIndex = pGetGridCol(oGroupFld); 
				this.setCellDataByCol(gridIndex, rowIndex, this.pShowSubtotalLine_GetVisibleCol(gridIndex,columnIndex),
						this.pShowSubtotalLine_GetSubtotalValue(gridIndex,columnIndex, rowIndex.intValue(), oSubTotal.GroupUp.booleanValue()));
				
				this.setCellDataByCol(gridIndex, rowIndex, columnIndex,
						this.pShowSubtotalLine_GetSubtotalValue(gridIndex,columnIndex,rowIndex.intValue(), oSubTotal.GroupUp.booleanValue(),false));
				
				
			} else {
				this.setCellDataByCol(gridIndex, rowIndex, this.pShowSubtotalLine_GetVisibleCol(gridIndex,columnIndex), App.t(this.getMetaKey(), "总计"));
			}
		}
		BillMetaUIGridCell oCell = null;
		
		ArrayList<BillMetaField> expandLinkDataFlds = ModCommon.getExpandLinkFld(metaTable, gridIndex, false); //获得扩展表的字段

		metaGrid.getColFields();
		
		int count = model.getColumnCount();	
		Object columnMetaData = null;
		// Columns with their own subtotal formula are left alone. Summed fields come from the DB
		// when getDBLocation() is nonzero, otherwise from the rows in the UI.
		for (columnIndex = 0; columnIndex < count; columnIndex++) {
		    //配置了小计公式的字段使用其公式，其余小计字段从DB或UI获取显示值
		    BillMetaField subTotalFld = null;
		    if (oSubTotal.getColFieldKeys() != "") {
		        subTotalFld = oSubTotal.getField(columnIndex);
		    }
		    columnMetaData =model.getColumnMetaData(columnIndex);
            if (subTotalFld == null && columnMetaData!=null) {
            	BillMetaField oFld = (BillMetaField)columnMetaData;
            	if (oFld != null && oFld.SubTotal  && !expandLinkDataFlds.contains(oFld)) {
					Object v = null;
		    	
	                if (oFld.getDBLocation() !=  0){
	                    //转换位置不为空，说明已经在DB层作了加法操作
	                   v = this.billViewer.getBillDoc().getSubTotalFieldValue(oFld);
	                }else{
	                    //根据树形规则从UI层逐行获取小计行显示值
	                    v = getSubTotalValueUI(oFld, rowIndex);
	                }
					oCell = (BillMetaUIGridCell)oFld.ControlObj;
					// Unit types are cached per expand source in the model. Columns expanded from
					// the same source therefore share one instance, and a new one is built only
					// when none is cached.
					IUnitType unitType = null;
					if(!StringUtil.isBlankOrNull(oFld.getExpandSource())){
						unitType = model.getRecyledType(oFld.getExpandSource());
					}
					if(unitType == null){
						EControlType controlType = EGridColType.getEControlTypeFromEGridColType(oCell.CellType);
						unitType = UnitFactory.getInstance().newUnitType(controlType, oFld.FieldType,
								true, false, null);
						unitType.setEnumHorizontalAlignment(oCell.getHAlignment());
						this.billForm.setCellType(gridIndex, rowIndex, columnIndex, unitType);
						this.setGridEditMask(model, oFld, oFld.FieldType, unitType);
						model.putRecyledType(oFld.getExpandSource(), unitType);
					}else{
						this.billForm.setCellType(gridIndex, rowIndex, columnIndex, unitType);
					}
					// Subtotal cells are always read-only.
					this.billForm.setCellEnable(gridIndex, rowIndex, columnIndex, false);
					model.addOtherColumnKey(oFld.Key, oFld, rowIndex, columnIndex);
					this.setCellData(gridIndex.intValue(), rowIndex.intValue(), columnIndex, v);
				}
			}
		}
		// The back color is set before the row height. Row type 3 marks the row as a subtotal.
		this.pSetRowBackColor(gridIndex, rowIndex, oSubTotal.BackColor); //先一步设置背景色
		this.pSetRowHeight(gridIndex.intValue(), rowIndex.intValue(), oSubTotal);//设置其行高

		this.billForm.setRowType(gridIndex,rowIndex,3);
	}
    

    /**
     * 分析树形规则获取当前行下的小计行对应列的值（UI层值，单元格值）
     * @param field 要取值的字段
     * @param rowIndex 行号
     */
	public Object getSubTotalValueUI(BillMetaField field,int rowIndex) throws Throwable {
    	int gridIndex = field.GridIndex;
    	BKBookmark oldBookmark = this.getRowBookMark(gridIndex, rowIndex);
    	BillMetaSubtotal metaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, oldBookmark);
		CSubTotals subTotals =  this.billViewer.GetSubTotals(gridIndex);
		int subTotalIndex = subTotals.getIndex(metaSubTotal);
		BKBookmark bkmk;
		int newSubTotalIndex;
		BillMetaSubtotal newMetaSubTotal; 
		int colIndex = field.getColIndexInExpandedGrid();   
		BigDecimal result = BigDecimal.ZERO;
		
		if (!metaSubTotal.GroupUp) { //往上合计
			for (int i = rowIndex - 1; i >= 1; i--) {
				bkmk = this.getRowBookMark(gridIndex, i);
				if (bkmk.isSubTotal()) {
					newMetaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, bkmk);
					newSubTotalIndex = subTotals.getIndex(newMetaSubTotal);
					if (newSubTotalIndex <= subTotalIndex)
						break;
					else if (newSubTotalIndex == subTotalIndex + 1) {
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
				    	result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
				else{//注意，不能判断是否是该层级下的，如子层级下存在小计行
					if(!bkmk.isFixRow()){//不是固定行
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result =  result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
			}
		}
		else{
			int rowCount = this.getGridRows(gridIndex);
			for (int i = rowIndex + 1; i < rowCount; i++) { //往下合计
				bkmk = this.getRowBookMark(gridIndex, i);
				if (bkmk.isSubTotal()) {
					newMetaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, bkmk);
					newSubTotalIndex = subTotals.getIndex(newMetaSubTotal);
					if (newSubTotalIndex <= subTotalIndex)
						break;
					else if (newSubTotalIndex == subTotalIndex + 1) {
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
				else{//注意，不能判断是否是该层级下的，如子层级下存在小计行
					if(!bkmk.isFixRow()){//不是固定行
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result =  result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
			}
		}
		//重新定位到原位置
    	this.billViewer.GetSubTotalRow(gridIndex, oldBookmark);
    	
    	return result;
    }   

	/**
	 * 取得■■■■
	 * @param lGrid @param lRow
	 */
	private BillMetaUIGridFixRow pGetFixRow(int lGrid,int lRow) {
		 BillMetaUIGrid oGrid = this.billViewer.getMetaTable().getUIGrid(lGrid); 
		 if (oGrid.isFixRowHasBookmark()) {
			 int rowIndexMatrix = lRow-1;
			 return (BillMetaUIGridFixRow) this.billViewer.getMatrix(lGrid).getRow(rowIndexMatrix).getMetaRow();
		 }
		 BillMetaUIGridRows rows = oGrid.rows;
		 if (rows.getDataRow() == null && lRow - 1 < rows.Count()) {
			 return (BillMetaUIGridFixRow) rows.Item(lRow-1);
		 }
		 int lFixRowIndex = 0;
		 if (lRow <= rows.preFixRowCount()) {
			 lFixRowIndex = lRow;
		 } else {
			 lFixRowIndex = lRow - this.billForm.getGridRowCount(lGrid);
		 }
		 return rows.getFixRowByRow(lFixRowIndex);
	}
	
	/**
	 * 获取■■■■列号(公式有可能导致每个字段的值写在同一个单元格中)
	 */
	private int pGetFixCellIndex(int lGridIndex, int lColIndex) {
	    BillMetaUIGrid oGrid = this.billViewer.getMetaTable().getUIGrid(lGridIndex);
	    if (oGrid.FormulaColKeys.isEmpty()) {
	        return lColIndex;
	    } else {
	        BillMetaField oFld = oGrid.getMetaDataRow().getColFields().get(lColIndex);
	        lColIndex = this.getBillForm().getColumnIndexByKey(lGridIndex, oFld.Key);
	        return lColIndex;
	    }
	}

	
	private void pShowFixCell(BillMetaUIGrid metaGrid,BillMetaUIGridRow metaRow, ArrayList<BillMetaField> asFixRowColKey, int lGridIndex, int lRow, boolean bSubTotal) throws Throwable
	{
		BillMetaField oFld = null;
		BillFormGrid2 formGrid = billForm.getGrid(lGridIndex);
		BillFormTableModel2 tm = billForm.getGrid(lGridIndex).getModel();

		int columnCount = tm.getColumnCount();
		//合并单元格等操作
		BillMetaUIGridCellFormats metaCellFormats = metaRow.MetaUIGridCellFormats;
		if(null != metaCellFormats) {
			int formatCount = metaCellFormats.Count();
			BillMetaUIGridCellFormat format = null;
			BillMetaUIFont uiFont = null;
			
			//设置边线
			BillFormGridBorderTool borderTool = new BillFormGridBorderTool(formGrid.getInnerGrid());
			
			for(int formatIndex=0;formatIndex<formatCount;formatIndex++) {
				format = metaCellFormats.Item(formatIndex);	//单元格格式
				// Formats pointing outside the model's columns are ignored.
				if(null == format || format.ColumnIndex < 0 || format.ColumnIndex >= columnCount) {
					continue;
				}
				// The merge is applied before extendCellSpanByMerge so the returned span covers
				// the merged block, and the borders are drawn around the whole block.
				tm.mergeCell(lRow, format.ColumnIndex, format.MergedRowSpan, format.MergedColumnSpan);
				
				//单元格字体
				uiFont = format.UIFont;
				if(null != uiFont) {
					Font font = uiFont.getFont();
					if(null == font) {
						font = uiFont.getDefaultFont(null);
					}
					tm.setCellFont(lRow, format.ColumnIndex, font);
				}
				
				//合并
				CellSpan2 cellSpan = tm.extendCellSpanByMerge(lRow, format.ColumnIndex);
				borderTool.setBorderForMerge(cellSpan.left, cellSpan.top, cellSpan.right, cellSpan.bottom, 
						format.LeftBorder != 0, format.TopBorder != 0, format.RightBorder != 0, format.BottomBorder != 0, 
						format.LeftBorder, format.TopBorder, format.RightBorder, format.BottomBorder);
				
				if (null != format.HAlign) {
					formGrid.setCellHAlignment(lRow, format.ColumnIndex, format.HAlign);
				}
				
				if(null != format.VAlign) {
					formGrid.setCellVAlignment(lRow, format.ColumnIndex, format.VAlign);
				}
				
				if(format.VerticalText) {
					formGrid.setCellVerticalText(lRow, format.ColumnIndex, true);
				}
				
				//设置单元格背景色及前景色
				if(null != format.BackColor) {
					tm.setCellBackColor(lRow, format.ColumnIndex, format.BackColor);
				}
				
				if(null != format.ForeColor) {
					tm.setCellForeColor(lRow, format.ColumnIndex, format.ForeColor);
				}
				
				// The format text is written last, into the top-left cell of the merge.
				tm.setValueAt(format.Text, lRow, format.ColumnIndex);
			}
			
		}
		IUnitType unitType = null;
		
		ArrayList<BillMetaField> fixFields = asFixRowColKey;
		
		//设置控件是否可用
		this.pSetFixRowEnable(lGridIndex, lRow, fixFields);

		//设置调换列值
		FavoriteGridColumnTool tool = FavoriteGridColumnTool.getInstance(this.billViewer.getMetaTable().Key);

		Env env = App.getEnv(billViewer);
		if (metaGrid.EnableSwapColumn) {
			fixFields = tool.getSwapColFields(env, lGridIndex, asFixRowColKey);
		}
		
		List<BillMetaField> globalDefaultFields = null;
		
		for (int l = 0; l < fixFields.size(); l++) {
			if (fixFields.get(l) != null) {
				oFld = fixFields.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell) oFld.ControlObj;

				// A result of -1 means this field has no cell in the row, so nothing is set up for
				// it.
				int lCol = this.pGetFixCellIndex(lGridIndex, l);
				if (lCol != -1) {
					EControlType controlType = EGridColType.getEControlTypeFromEGridColType(oFixCell.CellType);	//将表格列类型对应为控件类型
					unitType = UnitFactory.getInstance().newUnitType(controlType, oFld.FieldType, true, false,null);
					unitType.setEnumHorizontalAlignment(oFixCell.getHAlignment());
					
					formGrid.setCellType(lRow, lCol, unitType);
					
					if (controlType == EControlType.etMULTICOLUMNLABEL){	//多列标签
						IUnitMultiColumnLabel multiColumnLabel = (IUnitMultiColumnLabel) unitType;
						multiColumnLabel.setColumnAngles(oFixCell.ColumnAngles);
					}
					tm.addOtherColumnKey(oFld.Key, oFld, lRow, lCol);
					
					
					BillMetaUIFont metaFont = oFld.getUIFont();
					if(null != metaFont) {
						Font font = metaFont.getFont();
						if(null == font) {
							Font gridFont = formGrid.getFont();
							font = metaFont.getDefaultFont(gridFont);
						}						
						if(null != font)
							formGrid.setCellFont(lRow, lCol, font);
					}else
					{
						// A field without a UI font resets the cell font to null rather than
						// keeping an earlier one.
						formGrid.setCellFont(lRow, lCol, null);
					}					

					String backColor = oFixCell.Background;
					if (backColor != null && !backColor.isEmpty()) {
						String[] colors = StringUtil.split(backColor, ",");
						// The colour is three comma-separated hex parts for red, green and blue.
						// For example, "FF,80,0" gives Color(255,128,0). Fewer than three parts or
						// a part above FF throws.
						Color color = new Color(new BigInteger(colors[0], 16).intValue(), new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());
						formGrid.setCellBackColor(lRow, lCol, color);
					}

					String ForeColor = oFixCell.Color;
					if (ForeColor != null && !ForeColor.isEmpty()) {
						String[] colors = StringUtil.split(ForeColor, ",");
						Color color = new Color(new BigInteger(colors[0], 16).intValue(), new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());
						formGrid.setCellForeColor(lRow, lCol, color);
					}

					this.setGridEditMask(tm, oFld, oFld.FieldType, unitType);
					
					// The value is written only when the show area accepts the field, and each
					// accepted field is closed with endShowField.
					if(curShowArea != null && curShowArea.prepareShowField(oFld))
					{
						this.showFieldInFixRow(oFld,lRow);
						curShowArea.endShowField(oFld);
					}
				}
			} else {
                // A null entry is a gap at position l. It gets an empty label if it has no type
                // yet, is disabled, and is registered with an empty key so every column has an
                // entry.
                unitType = formGrid.getCellInternalType(lRow, l);
                if (null == unitType) {
                    formGrid.setCellType(lRow, l, tm.getEmptyLabelType());
                }
				formGrid.setCellEnabled(lRow, l, false);
				tm.addOtherColumnKey("", null, lRow, l);
			}
		}

		//设置单元格是否可用
		this.pSetFixRowCellEnable(lGridIndex, lRow, fixFields);
		
	}
	
	private void showFieldInFixRow(BillMetaField oFld,int lRow) throws Throwable
	{
		int gridIndex = oFld.GridIndex;
		int colIndex = oFld.getColIndexInExpandedGrid();
		colIndex = this.pGetFixCellIndex(gridIndex, colIndex);
		
		Object vData = billViewer.getBillDoc().GetFieldValueByObject(oFld);
		
		if(vData == null)
		{
			if(hasFldDefaultValue(oFld)){
		    	try{
		    		vData = getFldDefaultValue(oFld,lRow);
		    	}catch(Throwable e)
		    	{
					// For reports a failing default expression is shown as an error in the cell
					// and the method stops. For other tables the error is rethrown.
					if(billViewer.getMetaTable().TableType == EBillTableType.ebttReport)
					{
						showErrorInReportCell(vData, e, gridIndex, lRow, colIndex);
						return;
					}else{
						throw e;
					}
		    	}
			}
		}
		
		BillMetaUIGridCell oFixCell = ((BillMetaUIGridCell)oFld.ControlObj);
	    // A label with no value falls back to the field caption, and the label text is translated
	    // before display.
	    if(vData == null && oFixCell.CellType == EGridColType.eGCT_LABEL)
	    {
	    	vData = oFld.Caption;
	    }
		//标签字段显示之前进行多语言翻译
		if(oFixCell.CellType == EGridColType.eGCT_LABEL){
			vData = App.t(this.getMetaKey(), VarUtil.toString(vData), App.getEnv(billViewer));
		}		
		
		fillData(gridIndex, lRow, colIndex, oFld, vData);
				
	}
	
	private void showErrorInReportCell(Object value,Throwable e,int lGridIndex, int lRow, int lCol) throws Throwable
	{
		BillFormGrid2 formGrid = billForm.getGrid(lGridIndex);

		value = "计算错误:" + Utils.getErrHeadMessage(e);
		// The error goes into a text box limited to 4096 characters and is drawn in red.
		IUnitText textType = (IUnitText) UnitFactory.getInstance().newUnitType2(EControlType.etTEXTBOX,true, false);
		textType.setMaxLength(4096);
		formGrid.setCellType(lRow, lCol, (IUnitType) textType);
		formGrid.setCellForeColor(lRow, lCol, Color.red);
		
		billForm.setCellValue(lGridIndex, lRow, lCol, value);
		
	}

	private void pSetFixRowEnable(int lGrid, int lRow, ArrayList<BillMetaField> asFixRowColKey) throws Throwable
	{
		// An empty list on a fix row of a non-expanded table is filled from the fix row's own
		// fields. Subtotal rows and other rows keep the empty list, so no cell is changed.
		if (asFixRowColKey.size() == 0)
		{
			BKBookmark bkmk = this.getRowBookMark(lGrid, lRow);
			if (bkmk.isFixRow())
			{
				if(getBillViewer().getBillDoc().getMetaTable().BeExpanded == false)
				{
					if (this.pGetFixRow(lGrid, lRow) != null
							)
					{
						asFixRowColKey = this.pGetFixRow(lGrid, lRow).getColFields();
					}
				}
			}
			else if (bkmk.isSubTotal())
			{
			}
		}
		
		BillUIExp uiExp = billViewer.getUIExp();
		billViewer.BFUI();
		// One cache per call, so an expression repeated across fields of this row is evaluated
		// once.
		HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();

		for (int l = 0; l < asFixRowColKey.size(); l++)
		{
			if (asFixRowColKey.get(l) != null)
			{
				BillMetaField oFld = asFixRowColKey.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell)oFld.ControlObj;

				// Here the column is the position in the list itself.
				int lCol = l;

				boolean cellEnable = uiExp.evaluateBoolean(oFld, EControlProperty.epEnabledWhen, oFixCell.EnabledWhen, "", expEvalCache);
				this.setFieldEnable(oFld, lGrid, lRow, lCol, cellEnable);
			}
		}
	}
	 
	private void pSetFixRowCellEnable(int lGrid, int lRow, ArrayList<BillMetaField> asFixRowColKey) throws Throwable
	{
		if (asFixRowColKey.size() == 0)
		{
			BKBookmark bkmk = this.getRowBookMark(lGrid, lRow);
			if (bkmk.isFixRow())
			{
				if (getBillViewer().getBillDoc().getMetaTable().BeExpanded == false) {
					if (this.pGetFixRow(lGrid, lRow) != null
							) {
						asFixRowColKey = this.pGetFixRow(lGrid, lRow).getColFields();
					}
				}
			}
			else if (bkmk.isSubTotal())
			{
			}
		}

		BillUIExp uiExp = billViewer.getUIExp();
		billViewer.BFUI();
		HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();

		for (int l = 0; l < asFixRowColKey.size(); l++)
		{
			if (asFixRowColKey.get(l) != null)
			{
				BillMetaField oFld = asFixRowColKey.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell)oFld.ControlObj;

				int lCol = l;

				//单元格是否可用条件
				String cellEnabled = oFixCell.CellEnabledWhen;
				// Only fields with a non-blank cell condition are touched. Others keep the state
				// set by pSetFixRowEnable.
				if(null != cellEnabled && !cellEnabled.isEmpty()){
					boolean cellEnable = uiExp.evaluateBoolean(oFld, EControlProperty.epCellEnabledWhen, oFixCell.CellEnabledWhen, "");

					this.setFieldEnable(oFld, lGrid, lRow, lCol, cellEnable);
				}
			}
		}
	}

	
	/**
	 * 将oFld所代表的值填到grid中指定位置
	 * @param gridIndex 表格序号
	 * @param rowIndex 行
	 * @param colIndex 列
	 * @param metaFld 字段的元数据
	 * @param vValue 将要填的值
	 * @throws Throwable
	 */
	private void fillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue) throws Throwable{
		internalFillData(gridIndex, rowIndex, colIndex, metaFld, vValue,null,null);
	}
	
	private void fillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue,RefParameter assignValueChanged, RefParameter rValue) throws Throwable{		
		internalFillData(gridIndex, rowIndex, colIndex, metaFld, vValue,assignValueChanged,rValue);
	}
	
	public void fillData(int grid,int start,int end){
		if(billForm != null){
			
			BillFormGrid2 gridCtrl = billForm.getGrid(grid);
			
			if(gridCtrl == null)
			{
				return;
			}
			
			BillFormTableModel2 model2 =  gridCtrl.getModel();
			BillFormRow2 row = null;
			
			start = (start < 0) ? 0 : start;
			// A negative or too-large end means "to the last record". For example, start -3 and
			// end -1 with 10 records loads rows 0 to 9.
			end = (end < 0 || end > model2.getRecordCount()) ? model2.getRecordCount() : end;
			// 加载明细行可能改变记录数，每行之后重新限定结束位置
			for(int rowIndex = start;rowIndex < end;end = (end < 0 || end > model2.getRecordCount()) ? model2.getRecordCount() : end, rowIndex++){
				row = model2.getRowByIndex(rowIndex);
				boolean needLoad = row.isVisible() && (row.isNeedLoadData() || !row.isCellsCreated());
				if(needLoad){
					// The active row is saved before loading and restored in finally, so loading a
					// detail row never leaves a different row active, even when loading throws.
					int oldRowIndex = this.getCurrentRow(-1);
					try {
						this.showDtlLineByRow(grid, model2, rowIndex);
					} catch (Throwable e) {
						throw BKException.dealEx(e);
					}finally{
						this.pSetActiveRow(oldRowIndex);
					}
				}
			}
		}
	}

	
	private void internalFillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue, RefParameter assignValueChanged, RefParameter rValue) throws Throwable{
		
		// -1 means "look the column up from the field". If it is still -1, the value is dropped.
		if(colIndex == -1){
			colIndex = this.getGridColumnIndexByField(gridIndex, metaFld);
		}
		if(colIndex == -1){
			return;
		}

		BillMetaField extendedMetaField = null;
		// Metadata stored on the cell takes precedence over metaFld for type, combo items, default
		// value and conversion.
		Object extendedData = billForm.getGrid(gridIndex).getExtendedData(rowIndex,colIndex);
		if(extendedData != null && extendedData instanceof BillMetaField )
			extendedMetaField = (BillMetaField)extendedData;
		if(extendedMetaField == null)
			extendedMetaField = metaFld;
		
		BillMetaUIGridCell metaCell = null;
		Object o = extendedMetaField.ControlObj;
		if(o instanceof BillMetaUIGridCell){
			metaCell = (BillMetaUIGridCell)extendedMetaField.ControlObj;
		}
		EGridColType colType = null;
		if(metaCell != null)
			colType = metaCell.CellType;
		else
			colType = ModEapCondition.GetFldConvertedCellType(extendedMetaField);
		
		// Combo items are filled before the value is set, so the value can be matched to an item.
		if(colType == EGridColType.eGCT_COMBOEDIT || colType == EGridColType.eGCT_COMBOLIST|| colType == EGridColType.eGCT_CHECKLISTBOX){
			this.initCmb(extendedMetaField, gridIndex, rowIndex, colIndex);
		}

		// A null value takes the field's default expression when it has one, and is then converted
		// to the field type.
		if(vValue == null){
				if(this.billViewer.getUIExp().FldHasDefaultValue(extendedMetaField)){
					vValue = this.billViewer.getUIExp().FldDefaultValue(extendedMetaField);
				}
		}
		
		vValue = BillHelper.ConvertValue(vValue, extendedMetaField);
		
		this.billForm.setCellValue(gridIndex, rowIndex, colIndex, vValue, assignValueChanged, rValue);

	}
	
	
	public void initCmb(BillMetaField metaFld,int gridIndex,int rowIndex,int colIndex) throws Throwable{
		boolean dymamicItem = this.isComboItemDymamic(metaFld);
		// Items are built once per cell unless dynamic. When no item is parsed, the cell is
		// neither cleared nor marked initialised, so it is tried again next time.
		if(!this.billForm.isCmbInited(gridIndex, rowIndex, colIndex, dymamicItem)){
			String sDropValue = this.pGetFldDropValue(metaFld);
			ArrayList<String> aCaption = new ArrayList<String>();
			ArrayList<String> aValue = new ArrayList<String>();

			String metaTableKey = this.getMetaKey();
			int lCount = BillFormHelp.splitDropValue(metaTableKey, sDropValue, aCaption, aValue, metaFld.FieldType, "");
			if (lCount > 0)
			{
				this.billForm.clearCmb(gridIndex, rowIndex, colIndex);
				for (int l = 0; l < lCount; l++) {
					this.billForm.appendCmbItem(gridIndex, rowIndex, colIndex, aCaption.get(l), aValue.get(l),getExpEvaluate(),dymamicItem);
				}
				this.billForm.setCmbInited(gridIndex, rowIndex, colIndex,true,dymamicItem);
			}
		}
	}
	
	private boolean isComboItemDymamic(BillMetaField metaField){
		boolean result = false;
		if (metaField.getUILocation() == EBillFieldLocation.ebflUIDataRow ||
				metaField.getUILocation() == EBillFieldLocation.ebflUIFixRow||
				metaField.getUILocation() == EBillFieldLocation.ebflUIGroupRow) 
		{
			BillMetaUIGridCell oCol = (BillMetaUIGridCell) metaField.ControlObj;
			if (!StringUtil.isBlankOrNull(oCol.Value) && BillNormal.IsFormula(oCol.Value)) {
				result = true;
			}
			
			if(metaField.IsDymamicDropItem)
			{
				result = true;
			}
		}
		
		return result;
	}


	/**
	 * Grid-row fields recompute and overwrite their cached entry on every call. Formula values are
	 * returned without being cached.
	 */
	private String pGetFldDropValue(BillMetaField oFld) throws Throwable
	{
		if (moColFldDropValue == null)
		{
			moColFldDropValue = new ParaCollection();
		}
		
		String sDropValue = ""; 	//" ;成都,1;北京,2;" ;

		if (moColFldDropValue.exists(oFld.Key))
		{
			sDropValue = moColFldDropValue.get(oFld.Key);
		}

		if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ||
				oFld.getUILocation() == EBillFieldLocation.ebflUIFixRow||
				oFld.getUILocation() == EBillFieldLocation.ebflUIGroupRow) 
		{
			BillMetaUIGridCell oCol = (BillMetaUIGridCell) oFld.ControlObj;
			if (!StringUtil.isBlankOrNull(oCol.Value))
			{
				if (BillNormal.IsFormula(oCol.Value))
				{
					return  getBillViewer().getUIExp().getString(oCol.Value);
				}
				else
				{
					sDropValue = oCol.Value;
				}
			}
			else if (oCol.CellType == EGridColType.eGCT_COMBOLIST && oFld.FieldType == EBillFieldType.ebftBillType)
			{
				sDropValue = "";
				for (BillMetaTable oTbl : BillUIHelp.getBillMetaData().MetaTables.values())
					{
					// This builds "Caption,Key2ID" pairs joined by ';' and then drops the leading
					// ';'. For example, two tables give "A,1;B,2".
					sDropValue = sDropValue + ";" + oTbl.Caption + "," + oTbl.Key2ID;
					}

				
				if (sDropValue.length() > 0)
				{
					sDropValue = sDropValue.substring(1);
				}
			}
			else
			{
				if (oFld.FieldType == EBillFieldType.ebftStatus)
				{
					sDropValue = "";
					BillMetaStatusCollection statusCol = oFld.getParentMetaData().getStatusCollection();
					for (BillMetaStatus oStatus : statusCol.values())
					{
						// Statuses use the same "Caption,Value;..." form as bill types.
						sDropValue = sDropValue + ";" + oStatus.Caption + "," + oStatus.Value;
					}

					if (sDropValue.length() > 0)
					{
						sDropValue = sDropValue.substring(1);
					}
				}
			}

			moColFldDropValue.put(oFld.Key, sDropValue);
		}

		return sDropValue;
	}
	
	private BillMetaField pGetGridField(int lCol)
	{
		BillMetaUIGrid metaGrid = billViewer.getMetaTable().getUIGrid(this.mlActiveGrid);
		int mlActiveRow = this.getActiveRow();
		if(mlActiveRow == -1){
			mlActiveRow = 0;
		}

		if(metaGrid.isFixRowHasBookmark()){
			// With bookmarked fix rows, the matrix row is one less than the grid row. For example,
			// grid row 3 is matrix row 2.
			int rowIndexMatrix = mlActiveRow - 1;
			return billViewer.getMatrix(this.mlActiveGrid).getRow(rowIndexMatrix).getMetaRow().getField(lCol);
		}else{
			BillFormTableModel2 model = billForm.getGrid(this.mlActiveGrid).getModel();
			BKBookmark bk = this.getRowBookMark(this.mlActiveGrid,mlActiveRow);
			Object o = model.getColumnMetaData(mlActiveRow,lCol);
			if (o != null)
			{
				return ((BillMetaField)o);
			}
			else
			{
				return null;
			}
		}
	}
	
	private BillMetaField pGetGridField(int grid,int col)
	{
		BillFormTableModel2 model = billForm.getGrid(grid).getModel();
		Object o = model.getColumnMetaData(col);
		if (o != null)
		{
			return ((BillMetaField)o);
		}
		return null;
	}
	
	private BillMetaField pGetGridCellField(int grid,int row,int col)
	{
		BillFormTableModel2 model = billForm.getGrid(grid).getModel();
		
		// Row-specific cell metadata comes first. Column metadata is used only when the cell has
		// none.
		Object o = model.getOtherColumnMetaData(row, col);
		if (o != null)
		{
			return ((BillMetaField)o);
		}
		else
		{
			o = model.getColumnMetaData(col);
			if (o != null)
			{
				return ((BillMetaField)o);
			}
		}
		return null;
	}
	
	public BillMetaField getGridField(int grid,int col){
		return this.pGetGridField(grid, col);
	}

    /**
     * Row kinds are tested in this order: a grid whose fix rows carry bookmarks maps row N to
     * matrix row N-1. Otherwise a fix row, then a subtotal row. Every other row, including a null
     * bookmark, gets the grid's meta data row.
     */
    public BillMetaUIGridRow getMetaRow(int gridIndex, int rowIndex) throws Throwable {
        BKBookmark bkmk = getRowBookMark(gridIndex, rowIndex);

        BillMetaUIGrid grid = billViewer.getMetaTable().getUIGrid(gridIndex);
        if (bkmk != null && grid.isFixRowHasBookmark()) {
            int rowIndexMatrix = rowIndex - 1;
            return billViewer.getMatrix(gridIndex).getRow(rowIndexMatrix).getMetaRow();
        } else if (bkmk != null && bkmk.isFixRow()) {
            if (rowIndex < grid.rows.preFixRowCount()) {
                return grid.rows.getFixRowByRow(rowIndex);
            } else {
                // Trailing fix rows are passed as a negative offset from the grid end, e.g. row 9
                // of a 10-row grid gives -1.
                return grid.rows.getFixRowByRow(rowIndex - getGridRows(gridIndex));
            }
        } else if (bkmk != null && bkmk.isSubTotal()) {
            return billViewer.GetSubTotalRow(gridIndex, bkmk);
        }
        return billViewer.getMetaTable().getUIGrid(gridIndex).getMetaDataRow();
    }
	
	public int pGetGridCol( BillMetaField metaFld ){
		int lGrid = metaFld.GridIndex;		
		return pGetGridCol( metaFld , lGrid );
	}

    public int getGridColumnIndexByField(int gridIndex, BillMetaField metaFld) {

        return pGetGridCol(metaFld, gridIndex);
    }

    public int getGridColumnIndexByFieldKey(int gridIndex, String key) {
        BillMetaField metaField = billViewer.getMetaTable().MetaFields.Item(key);

        if (metaField != null) {
            return getGridColumnIndexByField(gridIndex, metaField);
        }
        // An unknown field key gives -1.
        return -1;

    }
	
	/**
	 * Columns are resolved by key, then by the other-columns key, then by meta layout position. -1
	 * means not found, and a negative grid gives -1.
	 */
	public int pGetGridCol( BillMetaField metaFld, int lGrid ){
		if( lGrid < 0 ){
			return -1;
		}
		int lCol=-1;
		lCol= billForm.getColumnIndexByKey(lGrid,metaFld.Key);

		if(lCol < 0){
			lCol= billForm.getOtherColumnIndexByKey(lGrid,metaFld.Key);

		}
		if( lCol == -1 ){
			lCol = pGetMetaGridCol( metaFld, lGrid );
		}
		return lCol;
	}
	
	/**
	 * The column comes from the part of the grid the field lives in. Other locations leave -1 when
	 * assertions are disabled.
	 */
	public int pGetMetaGridCol( BillMetaField metaFld, int lGrid ){
		if( lGrid < 0 ){
			return -1;
		}
		EBillFieldLocation location = metaFld.getUILocation();
		BillMetaLinkedTable oMetaTable = getMetaTable();
		BillMetaUIGrid grid = oMetaTable.getUIGrid(lGrid);
		int lCol=-1;
		if( location == EBillFieldLocation.ebflUIDataRow ){
			lCol= grid.rows.getMetaDataRow().indexOfField(metaFld);
		}else if( location == EBillFieldLocation.ebflUIFixRow ){
			lCol= grid.getFixCellPos( metaFld );
		}else if( location == EBillFieldLocation.ebflUIGroupRow ){
			lCol= grid.getGroupFixCellPos( metaFld );
		}
		else{
			assert(false);
		}
		return lCol;
	}

	public int getGridIndex( BillMetaField metaFld ){
        DebugUtil.asert(metaFld == null);
		// A negative GridIndex falls back to the active grid.
		return metaFld.GridIndex >= 0 ? metaFld.GridIndex : mlActiveGrid;
	}
	
	public int getRowIndex( BillMetaField metaFld ){
		int gridIndex = metaFld.GridIndex;
		if( gridIndex < 0 ){
			return -1;
		}
		if( metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ){
			return getCurrentRow( gridIndex );
		} else {
            BillMetaUIGrid grid = billViewer.getMetaTable().getUIGrid( metaFld.GridIndex );
            // In a grid whose fix rows carry bookmarks, fix fields follow the current row like
            // data fields.
            if( grid.isFixRowHasBookmark() ){
            	return getCurrentRow(gridIndex);
            }
            int row = grid.getFixCellRow( metaFld );
            // A negative fix cell row counts from the grid end, e.g. -1 with 12 grid rows gives
            // row 11.
            row = row < 0 ? billForm.getGridRowCount(gridIndex) + row : row;
            return row;
		}
	}

	private int pGetGridFixRowNo( BillMetaField metaFld ){
		int nGrid = metaFld.GridIndex;
		if( nGrid < 0 ){
			return -1;
		}
		EBillFieldLocation location = metaFld.getUILocation();
		
		BillMetaLinkedTable oMetaTable = getMetaTable();
		int nRow = -1;
		
		if( location == EBillFieldLocation.ebflUIFixRow ){
			
			nRow = oMetaTable.getUIGrid( nGrid ).getFixCellRow( metaFld );			
		}
		else if( location == EBillFieldLocation.ebflUIGroupRow ){
			
		}
		else{
			assert( false );
		}
		return nRow;
	}
	
	//取表头多选字典字段当前值对应的左右值
	public Vector<Integer[]> getMultDicLeftValue(String sFldKey)
	{
		BillMetaField metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sFldKey );
		assert( metaFld.getUILocation() == EBillFieldLocation.ebflHead );
		assert( metaFld.FieldType == EBillFieldType.ebftMultiItemID );
		
		IUnitDict unitDict = (IUnitDict)billForm.getHeadCtrl(sFldKey).getType();
		String itemKey = unitDict.getItemKey(); 
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance( App.getEnv(billViewer), itemKey );
		Object value = null;
		try{
			value = getValue(metaFld);
		}catch(Throwable e){}
		return dic.getLeftRightValue( unitDict.isSingleSelection() , value );
	}
	
	@Override
	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}
	
	public String getMetaTableCaption()
	{
		return sMetaTableCaption;
	}

	@Override
	public JComponent getPanel() {
		return null;
	}
	
	protected int activeGrid(){
		return mlActiveGrid;
	}
	
	protected void activeGrid( int nGrid ){
		mlActiveGrid = nGrid;
	}
	
	public int getCurrentRow( int gridIndex ){
		if( gridIndex < 0 ){
			// A negative grid index means the active grid.
			gridIndex = mlActiveGrid;
		}
		return getActiveRow(gridIndex);
	}

	public int getActiveRows(){		
		return getGridRows( mlActiveGrid ); 
	}
	
	public int getGridRows( int nGrid ){
		return billForm.getGrid(nGrid).getModel().getRowCount();
	}
	
	public void setCurrentRow( int gridIndex, int rowIndex ){
		setActiveGridRow( gridIndex, rowIndex );
	}
	
	public void setFocusRow( int gridIndex, int rowIndex ){
		// A negative grid keeps the current active grid and moves only its row.
		if( gridIndex >= 0 ){
			//如果指定了网格，设置活动网格
			activeGrid( gridIndex );
		}
		pSetActiveRow( rowIndex );
		if( mlActiveGrid >= 0 ){
			billForm.setFocusRow( mlActiveGrid, getActiveRow(mlActiveGrid) );
		}
	}

	public BKBookmark getRowBookMark( int lGrid, int lRow ){
		if( lRow < 0 ){
			return null;
		}
		BillFormGrid2 grid = billForm.getGrid(lGrid);
		if( lRow >= grid.getModel().getRowCount() ){
			// Rows past the end clamp to the last row. Unlike getRow, an empty grid is not checked
			// again here.
			lRow = grid.getModel().getRowCount() -1;
		}
		return grid.getModel().getRowByIndex(lRow).bookmark;
	}


	public BillFormRow2 getRow( int gridIndex, int rowIndex ){
		if( rowIndex < 0 ){
			return null;
		}

		BillFormTableModel2 model = billForm.getGrid(gridIndex).getModel();

		if( rowIndex >= model.getRowCount() ){
			rowIndex = model.getRowCount() -1;
		}
		// An empty grid clamps the row to -1, so this second check returns null instead of
		// indexing.
		if( rowIndex < 0 ){
			return null;
		}
		return model.getRowByIndex(rowIndex);
	}
	
	public void setRowBookMark( int lGrid, int lRow, BKBookmark bookMark ){
		BillFormGrid2 grid = billForm.getGrid(lGrid);
		// No clamping here: the row index must already be within the model.
		grid.getModel().getRowByIndex(lRow).bookmark = bookMark;
	}

	/**
	 * -999999999 marks "no value seen". If no cell beats it the result falls to 0 before the
	 * document maximum is compared. Cells 3 and 7 with a document maximum of 5 give 7. No cells
	 * and a null document maximum give 0.
	 */
	public Object getMaxValue( String sFldKey ) throws Throwable {
		int invalidMaxValue=-999999999;
		Object MaxValue = invalidMaxValue;
		int lOldActiveGrid = 0;
		
		// A negative active grid is reset to 0 first, so the grid restored afterwards is never
		// negative.
		if( mlActiveGrid < 0 ){
			activeGrid( 0 );
		}
		lOldActiveGrid = mlActiveGrid;
		
		Object vRet = null;
		Object value;
		
		BillMetaField oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sFldKey );
		// Only data row fields switch the active grid; the scan reads the active grid, which is
		// put back before the document maximum is read.
		if( oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ){
			activeGrid( oFld.GridIndex );
		}
		
		int nFirstRow = billViewer.getFirstDataRow();
		int lRow;
		for( lRow = nFirstRow; lRow <= billViewer.getLastDataRow(); lRow++ ){
			value = getCellData(mlActiveGrid, lRow , oFld );
			if( value != null && CommonUtils.compare(value, MaxValue) > 0 ){
				MaxValue = value ;
			}
		}
		if( CommonUtils.compare(MaxValue, invalidMaxValue)==0 ){
			MaxValue = 0;
		}
		activeGrid( lOldActiveGrid );
	
		vRet = billViewer.getBillDoc().getMaxValue(sFldKey);
		
		if( vRet != null && CommonUtils.compare(vRet, MaxValue) > 0 ){
			MaxValue = vRet ;
		}
		if( CommonUtils.compare(MaxValue, invalidMaxValue)==0 ){
			MaxValue = 0;
		}
		return MaxValue;
	}

	/*
	 *无条件参数返回全部否则返回值
	 */
	public String paraValue(String sParaName,Integer lIndex) throws Throwable{
		String sCaption = "全部";
		BillMetaLinkedTable oConTable = null;
		BillMetaField oCondFld = null, oFld;
		IDictionary oDic = null;
		
		if(billViewer.getBillDoc().paraDictionary == null){
			return "全部";
		}
		
		if(lIndex == null){
			lIndex = -1;
		}
		
		if( billViewer.getBillDoc().paraDictionary.exists(sParaName)){
			sCaption = billViewer.getBillDoc().paraDictionary.get(sParaName);
			
			if (sCaption.length() == 0){
				return "全部";
			}
			
			String[] aValues = sCaption.split(",");
			// Index 0 or 1 returns that raw comma-separated part unformatted, e.g. the lower or
			// upper bound of a range.
			if (lIndex >= 0 && lIndex < 2){
				sCaption = aValues[lIndex];
				
				return sCaption;
			}
			oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sParaName);
			
			//存在Cond_表时，条件字段取自该表
			if(BillUIHelp.getBillMetaData().MetaTables.exists("Cond_"+billViewer.getBillDoc().getMetaTable().Key)){
				oConTable = BillUIHelp.getBillMetaData().MetaTables.Item("Cond_"+billViewer.getBillDoc().getMetaTable().Key).getLinkedTable();
				if(oConTable.MetaFields.exists(sParaName+"@One")){
					oCondFld = oConTable.MetaFields.Item(sParaName+"@One");
				}
			}else{
				oConTable = billViewer.getBillDoc().getMetaTable();
				
				if(oConTable.MetaFields.exists(sParaName)){
					oCondFld = oConTable.MetaFields.Item(sParaName);
				}
			}
			if(oCondFld != null){
				if(oCondFld.FieldType == EBillFieldType.ebftItemID || oCondFld.FieldType == EBillFieldType.ebftMultiItemID || oCondFld.FieldType == EBillFieldType.ebftDynamicItemID){
					
					oDic = billViewer.getDictionary(oCondFld);
					String sItemPropKey = oCondFld.getItemPropKey();
					
					//值为-1或0时视为全部
					if(sCaption.equals("-1") || sCaption.equals("0")){
						sCaption = "全部";
						return sCaption;
					}
					else{
						// Semicolons count as separators like commas.
						String sTempValue = StringUtil.replaceAll(sCaption, ";", ",");
						String[] asID = sTempValue.split(",");
						if(asID.length != 1 && !StringUtil.isNumeric(sCaption)){//多值
							if(oCondFld.FieldType == EBillFieldType.ebftMultiItemID){
								String sNames = "";
								int i;
								String sTemp;
								if(sCaption.equals("-1") || sCaption.equals("0")){
									sCaption = "全部";
									return sCaption;
								}
								for(i=0; i<asID.length; i++)
								{
									if(!StringUtil.isNumeric(asID[i])){
										continue;
									}
	
									sTemp = oDic.getFieldValue(Integer.parseInt(asID[i]), sItemPropKey).toString();
	
									if(oDic.getNodeType(Integer.parseInt(asID[i])) == Dictionary.BRANCH_WITH_CHILD){
										sNames = sNames+sTemp+"-"+sTemp+"等";
									}else{
										sNames = sNames+sTemp+"等";
									}
									// Only the first numeric ID is named, and "等" marks that more
									// were chosen. A branch with children shows as "name-name等".
									break;// 只显示第一个有效值
								}
								if(sNames.length() > 0){
									sCaption = sNames;
								}
							}
						}else{//单值
							sCaption = VarUtil.toString(oDic.getFieldValue(Integer.parseInt(sCaption),sItemPropKey));
						}
					}
				}else if (oFld.FieldType == EBillFieldType.ebftStatus)
				{
					// The status caption is looked up by the first value through the bill field,
					// not the condition field.
					sCaption = oFld.getParentMetaData().getStatusCollection().Item( aValues[0] ).Caption ;
				}else if(oCondFld.CondDefaultSign == EConditionOperator.ecoLike && aValues.length == 1){
					sCaption = aValues[0].replaceAll("%", "");
				}else if(oCondFld.CondDefaultSign == EConditionOperator.ecoEqual || aValues.length == 1){
					sCaption = aValues[0];
				}else if(aValues.length == 2){
					// Two values with no equal or like operator become a range caption.
					sCaption = "从 "+ aValues[0] +" 到 "+ aValues[1];
				}
				
			}
		}
		return sCaption;	
	}
	
	private boolean pRowDBLClick( int nGrid, int nRow ) throws Throwable{
		BillMetaUIGrid oUIGrid = billViewer.getBillDoc().getMetaTable().MetaGrids.Item( nGrid );
		
		if( oUIGrid.EventDBlClick == null || oUIGrid.EventDBlClick.length() == 0 ){
			// False tells the caller no double-click formula is configured.
			return false;
		}
		//先定位活动网格与行号，再执行公式
		billViewer.setActiveGrid(nGrid);
		billViewer.setActiveRow(nRow);
		billViewer.getUIExp().evaluate( oUIGrid.EventDBlClick, "oUIGrid.EventDBlClick 公式" );
		
		return true;		
	}
	
	private void pCellDblClickShowBill( int nCol ) throws Throwable{
		BillMetaField oFld = pGetGridField( nCol );
		BKBookmark rowBkmk = getRowBookMark(mlActiveGrid, getActiveRow());
		// No bookmark means no active row, so nothing is opened.
		if( rowBkmk == null ){
			return ;
		}
		BillMetaLinkedTable oTable = billViewer.getBillDoc().getMetaTable();
		if(oTable.TableType == EBillTableType.ebttDetail){
			return ;//明细表不响应双击
		}
		
		BillUIAscend.gridDoubleClick( this, billViewer, oFld );
	}
	
	
	public Object getCellDataByCol( int lGrid, int lRow, int lCol ) { 
		// A negative grid becomes grid 0 here, whereas getCurrentRow falls back to the active
		// grid.
		if( lGrid < 0 ){
			lGrid = 0;
		}
		return billForm.getCellValue( lGrid, lRow, lCol );
	}
	
	/**
	 * 设置单元格的值。
	 * @param lGrid 网格
	 * @param lRow 行号
	 * @param lCOl 列号
	 * @param RHS 设置值
	 */
	protected void setCellDataByCol( int lGrid, int lRow, int lCOl, Object RHS ) throws Throwable{
		billForm.setCellValue( lGrid, lRow, lCOl, RHS );
	}	
	/**
	 * 获取能定位到单张单据的用于取单据数据的单据对象，按BillID过滤。
	 * @return 单据对象，无法定位时返回null
	 */
	public BillDocument getSingleBill() throws Throwable{
    	int lBillID;
        BKRowSet rst = billViewer.getBillDoc().getRst(2);

        // 结果集2为空时取结果集1
        rst = rst==null ? billViewer.getBillDoc().getRst(1) :rst;
		if (rst.bkSize() == 0 || getActiveRow()<0 ){
			return null;
		}

        String sBillIDKey = BillUIHelp.getBillIDFldKey(billViewer.getBillDoc().getMetaTable(), mlActiveGrid);
        if (StringUtil.isBlankOrNull(sBillIDKey)) {
            throw new BKError(12345, "", App.t(getMetaKey(), "字段BillID不存在，请检查配置")
                    + ":" + billViewer.getBillDoc().getMetaTable().Key);
        }

        // A BillID of 0 or less, or active row 0, sets ResultCode to -1 and returns null.
        lBillID = Integer.parseInt(getValue(sBillIDKey).toString());
        if(lBillID<=0){
			billViewer.getBillDoc().ResultCode=-1;
			return null;
        }
        if (getActiveRow() == 0){
				billViewer.getBillDoc().ResultCode=-1;
			return null;
        }
        //查询明细中的单据类型

        int lTableID = 0;
        BillDocument oBillDoc;
        // Non-view tables take the real bill table from the bill type field in the active grid's
        // details. Table ID 0 is used when no such field exists. View tables reuse their own meta
        // table.
        if(billViewer.getBillDoc().getMetaTable().TableType != EBillTableType.ebttView){
            for (BillMetaField oFld: billViewer.getBillDoc().getMetaTable().
                    getDtlFields(mlActiveGrid).values()) {
                if (oFld.FieldType == EBillFieldType.ebftBillType) {
                    lTableID = (Integer)getValue(oFld.Key);
                    break;
                }
            }
            BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.getMetaTableByID(lTableID).getLinkedTable();
            oBillDoc = new BillDocument(App.getEnv(billViewer),metaTable);
        } else {
            oBillDoc = new BillDocument(App.getEnv(billViewer),billViewer.getBillDoc().getMetaTable().getMetaTable());
        }

        // The filter is applied to table 0 only.
        oBillDoc.setTableFilter(0,"BillID="+lBillID);
		return oBillDoc;
	}
	
	public Object getCurValue(){
		return mvCurValue;	
	}
	
	public Object getOldValue(){
		return mvOldValue;
	}

    public Integer getSelectedDtl(ArrayList<BKBookmark> aDtlBkmk, int lGrid,
            String sFormula, boolean bSelectAll, ArrayList<Integer> aSelRow, int lTableIndex) throws Throwable {

        // A negative grid becomes grid 0. A grid index at or beyond the grid count returns null.
        if( lGrid < 0 ){
            lGrid = 0;
        }
        ArrayList<Integer> vGridIndex = new ArrayList<Integer>();
        // Any table index other than -1 selects every grid of that detail table instead of lGrid.
        if (lTableIndex != -1) {//依据明细表索引查找网格索引数组
        	billViewer.getBillDoc().getMetaTable().GetGridIndexArrayByTableIndex(lTableIndex,vGridIndex);
        } else {
            if(lGrid==-1){
                for (int i=0;i<billViewer.getBillDoc().getMetaTable().GetGridCount();i++) {
                    vGridIndex.add(i);
                }
            } else {

                if (lGrid >= billViewer.getBillDoc().getMetaTable().GetGridCount()) {
                    return null;
                } else {
                    vGridIndex.add(lGrid);
                }
            }
        }
        return pGetSelectedDtl(aDtlBkmk, vGridIndex, sFormula, bSelectAll,aSelRow);
    }

	private Integer pGetSelectedDtl(ArrayList<BKBookmark> aDtlBkmk,
			ArrayList<Integer> alGrid, String sFormula, Boolean bSelectAll,
			ArrayList<Integer> aSelRow) throws Throwable {
		// With no grids nothing is collected and 0 is returned.
		if (alGrid.size() == 0) {
			return 0;
		}
		HashMap<String, BillMetaField> aoSelectFld = new HashMap<String, BillMetaField>();
		// 1. 查出选择行的字段
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();
			for (BillMetaField oFld : billViewer.getBillDoc().getMetaTable()
					.getDtlFields(lGrid).values()) {
				// Only the first select field of each grid is used, keyed by the grid index as a
				// string.
				if (oFld.FieldType == EBillFieldType.ebftSelect) {
					Boolean bSelectFldFound = true;
					aoSelectFld.put(String.valueOf(lGrid), oFld);
					break;
				}
			}
		}
		// 2. 取每个表格选择行，并执行选择方法，得到满足条件的行
		GridAndRows old = this.getActiveGridAndRows();
		boolean bNullSelected = false;
		BKBookmark bkmk = null;
		BillFormRow2 row = null;
		BillFormTableModel2 model = null;
		
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();

			model = this.billForm.getGrid(lGrid).getModel();
			BillMetaField oFld = aoSelectFld.get(String.valueOf(lGrid));
			if (oFld != null) {
				// 查找选择字段的快速方法，直接获取列的值
				billViewer.setActiveGrid(lGrid);
				// Only when bSelectAll is set: if no loaded row is ticked in any grid with a
				// select field, bNullSelected stays true and every bookmarked row in those grids
				// counts as selected in the next loop.
				if (bSelectAll) { // 只有全不选才需要判断
					bNullSelected = true;
					
					int lastDataRow = billViewer.getLastDataRow();
					for (int rowIndex = billViewer.getFirstDataRow(); rowIndex <= lastDataRow; ++rowIndex) {
						row = model.getRowByIndex(rowIndex);
						if (!row.isDataLoaded())
							continue;

						// The select field is read as an Integer; 1 means ticked, any other value
						// means not ticked.
						if (((Integer) this.getCellData(lGrid, rowIndex,
								oFld)).intValue() == 1) {
							bNullSelected = false;
							break;
						}
					}
					if (!bNullSelected)
						break;
				}
			}
		}

		int bkmkCount = 0;
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();

			model = this.billForm.getGrid(lGrid).getModel();
			BillMetaField oFld = aoSelectFld.get(String.valueOf(lGrid));
			if (oFld != null) { // 该表格有选择字段
				// 查找选择字段的快速方法，直接获取列的值
				// 保持原来的状态，设置选择列后再恢复
				int tableIndex = billViewer.getMetaTable()
						.GetTableIndexByGridIndex(lGrid);
				BKRowSet rstNeedData = billViewer.getBillDoc().getRst(
						tableIndex, true);
				String oldStatuses = rstNeedData.getRowSetStatus();
				
				billViewer.setActiveGrid(lGrid);
				int lastDataRow = billViewer.getLastDataRow();
				for (int rowIndex = billViewer.getFirstDataRow(); rowIndex <= billViewer.getLastDataRow(); ++rowIndex) {
					row = model.getRowByIndex(rowIndex);
					bkmk = row == null ? null : row.bookmark;
					// Rows without a bookmark and subtotal rows are never collected.
					if (bkmk == null || bkmk.isSubTotal())
						continue;

					boolean bSelected = bNullSelected;
					if (!bSelected) {
						bSelected = ((Integer) this.getCellData(lGrid,
								rowIndex, oFld)).intValue() == 1;
					}

					if (bSelected) {
						// The bookmark and active row are moved to this row first so that sFormula
						// is evaluated against it; an empty formula accepts every selected row.
						billViewer.getBillDoc().setBookmarkAndGridIndex(lGrid,
								bkmk);
						billViewer.setActiveRow(rowIndex);
						boolean formulaResult;
						if (sFormula.length() == 0) {
							formulaResult = true;
						} else {
							formulaResult = billViewer.getUIExp()
									.evaluateBoolean(
											sFormula,
											"在GetSelectedDtl方法中计算用户设置的选择行条件");
						}
						if (formulaResult) {
							// Bookmarks are inserted from index 0 upward, so entries already in
							// aDtlBkmk end up after the new ones, while aSelRow is appended at its
							// end.
							aDtlBkmk.add(bkmkCount, bkmk);
							bkmkCount++;
							aSelRow.add(rowIndex);
						}
					}
				}
				// Positioning rows and evaluating the formula may change the row set status, so it
				// is put back per grid, and the active grid and rows are restored once at the end.
				rstNeedData.setRowSetStatus(oldStatuses);
			}
		}
		this.restoreActiveGridAndRows(old);
		return bkmkCount;
	}

	public void deletDtl(int lRow) throws Throwable {
		deleteDtl(mlActiveGrid, lRow);
	}

	public void deleteDtl(int gridIndex, int lRow) throws Throwable {
		// -10000 stands for the last grid row. Rows outside 1..lastDataRow are ignored, so row 0
		// is never deleted.
		if (lRow == -10000) {
			lRow = billForm.getGridRowCount(gridIndex);
		}
		if (lRow <= 0 || lRow > billViewer.getLastDataRow()) {
			return;
		}
		// 执行删除行事件
		billViewer.getGlobalFormulaManager().beforeDeleteRow(gridIndex, lRow);

		BKBookmark vBkmk = getRowBookMark(gridIndex, lRow);
		int lTblIndex = billViewer.getBillDoc().getMetaTable()
				.GetTableIndexByGridIndex(gridIndex);
		// Rows backed by a data table are deleted there first; if that fails the grid, cell flags
		// and formulas are left untouched. Rows with no table or no bookmark are removed from the
		// grid only.
		if (lTblIndex > 0 && vBkmk != null) {
			// 先从数据表中删除该行，失败则不再继续
			if (!billViewer.getBillDoc().deleteDtl(lTblIndex, vBkmk)) {
				return;
			}
		}
		setMapFixedFldEnable();
		// The meta row is read before the grid row is removed, while lRow still points at the row
		// being deleted; its column fields are needed by deleteRow below.
		BillMetaUIGridRow metaRow = getMetaRow(gridIndex, lRow);

		this.billForm.removeRow(gridIndex, lRow);
		//删除后，行标识也要做相应动作
		this.cellStatusManager.removeRow(gridIndex, lRow);
		billViewer.getGlobalFormulaManager().deleteRow(gridIndex, lRow,
				metaRow.getColFields());
		if (this.globalFormulaContext != null) {
			this.globalFormulaContext.deleteRow(gridIndex, lRow);
		}
		ModUITrigger.processUIRowTriggers(this.billViewer, billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex));

		mbLineEdit = false;
		this.BillModified = true;
	}

	public void setRowLevel(int gridIndex, int rowIndex, boolean getTreeIcon)
			throws Throwable {
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
		BillMetaField metaFld = metaGrid.GridTreeField;
		if (metaFld == null) {
			return;
		}
		// 没有书签的行不设置层次
		BKBookmark bkmk = this.getRowBookMark(gridIndex, rowIndex);
		if (bkmk == null) {
			return;
		}
		// 固定行带书签时，从展开后的行中找到对应的字段
		if (metaGrid.isFixRowHasBookmark()) {
			BKRowSet virtualRst = billViewer.getBillDoc().getRst(
					metaGrid.ExpandTblIndex);
			Row row = (Row) virtualRst
					.bkGetObject("fieldMatrixRow__");
			metaFld = row.get(
					metaFld.getColIndexInExpandedGrid()).getField();
			if (metaFld == null || !metaFld.isTreeField()) { // 非树字段的也当作没树处理
				return;
			}
		}
		int level = 0;
		// Subtotal rows take the current group level after their bookmark is set; other rows
		// evaluate LevelValue with metaFld as the current field; rows not valid for the field get
		// level 0.
		if (bkmk.isSubTotal()) {
			billViewer.getBillDoc().setSubtotalBkmk(gridIndex, bkmk);
			level = this.getBillDoc().getSubtotalLevel(gridIndex); // 得到当前分组层
		} else if (billViewer.isValidRowIndex(metaFld, rowIndex)) {
			BillMetaField oldCurFld = billViewer.SetCurFld(metaFld);
			level = this.getBillViewer().getUIExp()
					.evaluateInt(
							metaFld,
							EControlProperty.epLevelValue,
							billViewer.getUIExp().getString(
									metaFld,
									EControlProperty.epLevelValue,
									metaFld.LevelValue));
			billViewer.RestoreCurFld(oldCurFld);
		} else {
			level = 0;
		}
		BillFormGrid2 grid = this.getBillForm().getGrid(gridIndex);

		grid.setRowLevel(rowIndex, level);
		if (!bkmk.isFixRow() && getTreeIcon) {
			billViewer.ShowTreeIcon(gridIndex, rowIndex, metaFld);
		}
		if (!StringUtil.isBlankOrNull(metaFld.rowHasChild)) {
			boolean rowHasChild = false;
			// If rowHasChild cannot be evaluated it is only logged and the row is treated as
			// having no children.
			try {
				rowHasChild = this.getBillViewer().getUIExp()
						.evaluateBoolean(metaFld, EControlProperty.epRowHasChild,
								metaFld.rowHasChild);
			} catch (Throwable e) {
				DebugUtil.debug("billuiform:metafld=" + metaFld.rowHasChild);
			}
			grid.setRowHasToggle(rowIndex, rowHasChild);
			grid.setUndefinedTree(rowIndex, rowHasChild);
		}
		// Fixed rows are always expanded and never get a tree icon.
		if (bkmk.isFixRow()) {
			grid.expandRow(rowIndex);
		}
	}

	private Handle getHandle() {
		// Created lazily on first use and reused afterwards.
		if (this.handle == null) {
			this.handle = new Handle();
		}
		return this.handle;
	}

	public void setGridBehavior(BillUIGridBehavior behavior) {
		this.GridBehavior = behavior;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
		if (this.billForm == null) {
			return;
		}
		ElementContainer elContainer = this.billForm.getElementContainer();
		if (null != elContainer) {
			JBillFormGrid grid = null;
			for (int i = 0; i < elContainer.getGridCount(); i++) {
				ControlGrid2 gridCtrl = (ControlGrid2) elContainer.getGrid(i);
				grid = gridCtrl.getInnerGrid();
				// 排序时允许编辑的表格不改变其编辑状态
				boolean allowEditWhenSort = allowEditWhenSort(i);
				// Grids allowed to edit while sorted keep their editing state. The read-only flag
				// is stored even when there is no form yet.
				if (!allowEditWhenSort) {
					grid.setGridEditing(!readOnly);
				}
			}
		}
	}

	private boolean allowEditWhenSort(int gridIndex) {
		BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex);

		boolean allowEditWhenSort = false;
		// The global profile setting overrides the per-grid EditWhenSort setting.
		if (BillUIProfile.getEditWhenSort()) {
			allowEditWhenSort = true;
		} else if (metaGrid.EditWhenSort) {
			allowEditWhenSort = true;
		}
		return allowEditWhenSort;
	}

	public boolean isReadOnly() {
		return this._readOnly;
	}

	public void gotoPage(int gridIndex, int pageIndex, int pageCount) {
		IContext context = ContextUtil.get();
		int nOldActiveGrid = billViewer.getActiveGrid();
		try {
			if(context != null){
				// The flag is set only for the duration of the load; finally removes it and
				// re-enables the NeedData event even when loading fails. The old active grid is
				// restored only on success.
				context.setAttribute("IGNORE_RESETPAGEMODEL", true);
			}
			BillMetaLinkedTable oTable = billViewer.getMetaTable();
			String sPageLoad = oTable.MetaGrids.Item(gridIndex).PageLoad;
			billViewer.setActiveGrid(gridIndex);
			// A PageLoad formula replaces the default loading; otherwise reports load with
			// LoadReport and other tables with LoadObject, after which the bill is expanded again
			// and the grid refreshed.
			if (!StringUtil.isBlankOrNull(sPageLoad)) {
				billViewer.getUIExp().evaluate(sPageLoad, "");
			} else {
				RefBillDocumentInBillViewer refDoc = new RefBillDocumentInBillViewer(
						billViewer);
				if (oTable.TableType == EBillTableType.ebttReport) {
					BillMidLib.MBillContext_MidSubOperation(
							refDoc,
							"LoadReport(," + gridIndex + "," + pageIndex + ","
									+ pageCount + " ,false)",
									App.getEnv(billViewer));
				} else {
					BillMidLib.MBillContext_MidSubOperation(
							refDoc,
							"LoadObject(," + gridIndex + "," + pageIndex + ","
									+ pageCount + ",false)",
									App.getEnv(billViewer));
				}
				billViewer.expandBill = new ExpandBill();
				billViewer.expandBill.expandBill(billViewer);
				gridRefresh(false, false);	
			}
			billViewer.setActiveGrid(nOldActiveGrid);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			if(context != null){
				context.removeAttribute("IGNORE_RESETPAGEMODEL");
			}
			billForm.setEnableNeedDataEvent(gridIndex, true);
		}
	}

	private void pCltDblClick(String name) {
		try {
			GridRowColIndex newIndex = GridRowColIndex.getGridRowColIndex(name);
			if (newIndex == null) {
				return;
			}
			// Negative columns and row 0 are ignored.
			if (newIndex.columnIndex < 0 || newIndex.rowIndex < 1) {
				return;
			}

			synchronized (billViewer) {
				setActiveGridRow(newIndex.gridIndex, newIndex.rowIndex);
				BillMetaField oFld = pGetGridField(newIndex.columnIndex);
				EBillFieldType eFldType = EBillFieldType.ebftUnknown;
				if (oFld != null) {
					eFldType = oFld.FieldType;
				}
				// 字段设置了双击触发点时执行之。
				if (oFld != null
						&& !StringUtil.isBlankOrNull(oFld.dblClick)) {
					String[] trgs = StringUtil.split(oFld.dblClick, ";");
					BillMetaField oldCurFld = billViewer.SetCurFld(oFld);
					for (int i = 0; i < trgs.length; i++) {
						billViewer.getUIExp().evaluate(trgs[i], "");
					}
					billViewer.RestoreCurFld(oldCurFld);
					return;
				}

				// 物料扩展属性字段或可编辑的单元格不再继续处理
				if (eFldType == EBillFieldType.ebftMtlExProp
						&& newIndex.rowIndex >= 1
						|| getBillForm().getCellEnable(newIndex.gridIndex,
								newIndex.rowIndex, newIndex.columnIndex)) {
					return;
				}
				boolean bHasRowEvent = false;
				/* 触发行的双击事件 */
				bHasRowEvent = pRowDBLClick(newIndex.gridIndex, newIndex.rowIndex);
				if (!bHasRowEvent && eFldType != EBillFieldType.ebftGTree) {
					/* 显示单元格关联的单据 */
					pCellDblClickShowBill(newIndex.columnIndex);
				}
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * 分页/分页显示更多数据
	 * 
	 */
	@SuppressWarnings("unused")
	public void gotoPageForMultiPages(int gridIndex, int pageIndex,
			int pageCount) {
		try {
			BillMetaLinkedTable oTable = billViewer.getMetaTable();
			BillMetaUIGrid oGrid = oTable.MetaGrids
					.Item(gridIndex);
			String sPageLoad = oGrid.PageLoad;
			// The document is sent as a string through the middle-layer operation and the returned
			// string is loaded back before refreshing.
			if (oTable.TableType == EBillTableType.ebttReport) {
				String sDoc = billViewer.getBillDoc().saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,
						"LoadReport(," + gridIndex + "," + pageIndex + ","
								+ pageCount + " ,false)",
								App.getEnv(billViewer));
				billViewer.getBillDoc().loadFromStr(
						oTable.getParentMetaData(), sDoc);
				gridRefresh(false, false);
				
			} else {
				String sDoc = billViewer.getBillDoc().saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,
						"LoadObject(," + gridIndex + "," + pageIndex + ","
								+ pageCount + ",false)",
								App.getEnv(billViewer));
				billViewer.getBillDoc().loadFromStr(
						oTable.getParentMetaData(), sDoc);
				gridRefresh(false, false);	
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			billForm.setEnableNeedDataEvent(gridIndex, true);
		}
	}
	
	/**
	 * 动态加载数据
	 */
	public void fillDynamicData(int grid){
		if(this.billForm == null){
			return;
		}
		CellSpan2 visibleSpan = this.billForm.getVisibleSpan(grid);
		if(visibleSpan == null || !visibleSpan.rowValid){
			return;
		}
		
		final int top = visibleSpan.top;
		final int bottom = visibleSpan.bottom;
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		boolean isNeedLoadData = false;
		// This only checks whether any visible row still needs data; the loading itself runs on
		// the debug thread.
		for(int rowIndex = top;rowIndex <= bottom; rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isVisible() && row.isNeedLoadData()){
				isNeedLoadData = true;
				break;
			}
		}
		
		if(isNeedLoadData){
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("fillDynamicData:" + grid, this.getBillViewer()) {
				@Override
				public void runNoThrows() {
					fillDynamicData_(grid);
				}
			});
		}

	}
	
	private void fillDynamicData_(int grid){
		if(this.billForm == null){
			return;
		}
		// The visible span is read again because it may have changed before the debug thread runs.
		CellSpan2 visibleSpan = this.billForm.getVisibleSpan(grid);
		if(visibleSpan == null || !visibleSpan.rowValid){
			return;
		}
		
		final int top = visibleSpan.top;
		final int bottom = visibleSpan.bottom;
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		for(int rowIndex = top;rowIndex <= bottom; rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isVisible() && row.isNeedLoadData()){
				// Each row is loaded with the current row saved and restored around it; a failing
				// row is logged and the rest still load. The grid is redrawn once after the loop.
				try {
					int oldRowIndex = this.getCurrentRow(-1);
					this.showDtlLineByRow(grid, model, rowIndex);
					this.pSetActiveRow(oldRowIndex);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
		gridCtrl.redraw();
	}
	
	public void fillAllDynamicData(int grid){
		if(this.billForm == null){
			return;
		}
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		// Unlike fillDynamicData_, this loads every row that needs data, visible or not, and does
		// not redraw.
		for(int rowIndex = 0; rowIndex < model.getRowCount();rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isNeedLoadData()){
				try {
					int oldRowIndex = this.getCurrentRow(-1);
					this.showDtlLineByRow(grid, model, rowIndex);
					this.pSetActiveRow(oldRowIndex);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
	}
	
	@Deprecated
	public String getDictFldFilter(BillMetaField oFld) throws Throwable{
		return dicFieldFilterWhereClause.getFilter(oFld);
	}
	
	public String getDictFldFilter(BillMetaField oFld, int rowIndex) throws Throwable{
		return dicFieldFilterWhereClause.getFilter(oFld, rowIndex);
	}
	
	public String getDictFldWhereClause(BillMetaField oFld, int rowIndex) throws Throwable{
		return dicFieldFilterWhereClause.getWhereClause(oFld, rowIndex);
	}
	
	public void clearDictFldFilterWhereClause(){
		dicFieldFilterWhereClause.clearFilterWhereClause();
	}
	

	@Override
	public Component crateMenuItem(int idnex, Component button) {
		// Popup main buttons give no menu item; arrow buttons become a submenu; any other
		// component gives null.
		if(button instanceof JUIOptButton){
			JUIOptButton uiOptButton = (JUIOptButton)button;
			if(uiOptButton.isPopupMainButton()){
				return null;
			}
			return uiOptButton.createMenuItem();
		}else if(button instanceof JArrowButton){
			JArrowButton btnDropDown = (JArrowButton)button;
			return createMenu(btnDropDown);
		}
		return null;
	}
	
	private JMenu createMenu(JArrowButton dropdown){
		JMenu menu = new JMenu(dropdown.getRefText());
		JPopupMenu popup = dropdown.getRefPopupMenu();
		// The submenu takes the enabled state of the drop-down button.
		menu.setEnabled(dropdown.isEnabled());
		if(popup != null){
			int nMenuItemCount = popup.getComponentCount();
			for(int i = 0; i < nMenuItemCount; i++){
				Component item = popup.getComponent(i);
				if(item instanceof JUIOptMenuItem){
					JUIOptMenuItem menuItem = (JUIOptMenuItem)item;
					// Items are cloned because a Swing component can belong to only one parent;
					// adding the original would take it out of its popup. Only option menu items
					// and option check box items are copied.
					menu.add(menuItem.clone());
				}else if(item instanceof JUIOptCheckBoxMenuItem){
					JUIOptCheckBoxMenuItem menuItem = (JUIOptCheckBoxMenuItem)item;
					menu.add(menuItem.clone());
				}
			}
		}
		return menu;
	}

	public void updateRow(boolean bBkmkCheck) throws Throwable {
		// Expanded bills skip line updates entirely.
		if(this.billViewer.getBillDoc().getMetaTable().BeExpanded){
			return;
		}
		int mlActiveRow = getActiveRow();
		// With bBkmkCheck set, only rows that have a bookmark are updated.
		if (bBkmkCheck) {
			if (getRowBookMark(mlActiveGrid, mlActiveRow) != null) {
				pUpdateGridLine(mlActiveGrid, mlActiveRow);
			}
		} else {
			pUpdateGridLine(mlActiveGrid, mlActiveRow);
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}
    
    /**
     * Head fields use row 0. Grid fields use the row returned by getRowIndex.
     */
    public void setFieldEnable(BillMetaField oFld , boolean bEnable) throws Throwable{
    	int nRow  = 0 ;
    	if(oFld.getUILocation()  != EBillFieldLocation.ebflHead)
    	{
    		nRow = this.getRowIndex(oFld);
    	}
    	this.setFieldEnable(oFld, nRow,bEnable);
    }
    
    public boolean getFieldEnable(BillMetaField metaFld,int nRow) throws Throwable
    {
    	String key = metaFld.Key;
    	// A negative GridIndex marks a head field.
    	if(metaFld.GridIndex < 0)
    	{
    		return billForm.getHeadEnable(key);
    	}
    	return billForm.getCellEnable(metaFld.GridIndex, nRow, metaFld.getColIndexInExpandedGrid());
    }
    
    public void setFieldEnable(BillMetaField oFld , int nRow, boolean bEnable) throws Throwable {
    	doWillSetUIStatus() ;
    	
        setFieldEnable(oFld, -1, nRow, -1, bEnable);
    }
    
    /**
     * A negative lRow applies to the whole column. Head fields are addressed by key and ignore
     * lGrid, lRow and lCol.
     */
    private void setFieldEnable(BillMetaField metaFld,
    		int lGrid,int lRow, int lCol, boolean bEnable) throws Throwable {
        boolean bIsHead = (metaFld.GridIndex < 0);
        
        if (!bIsHead) {
    		if(metaFld != null)
    		{
    			lGrid = metaFld.GridIndex;
    		}
            if (lCol < 0) {
                lCol = pGetGridCol(metaFld);
            }
            if (lRow < 0) {
                billForm.setColumnEnable(lGrid , lCol , bEnable);
            } else {
            	billForm.setCellEnable(lGrid , lRow , lCol , bEnable);
            }
        } else {
        	billForm.setHeadEnable(metaFld.Key, bEnable);
        }
    	
        BillMetaData metaData = metaFld.getParentMetaData();
        // Check rules are rerun only when the bill checks rules on visible and enabled fields
        // alone, because a change in enabled state changes which fields count.
        if (!metaData.checkRuleOnlyVisibleEnable) {
        	return;
        }
        
        // A column-wide change rechecks every row that holds this field key.
        if (lRow < 0 && !bIsHead) {
        	int[] rows =  billForm.getGrid(lGrid).getModel().getRowIndexesByKey(metaFld.Key);
        	if (rows != null) {
        		for (int i : rows) {
        			Object vUIValue = getUIValue(lGrid, i,metaFld);
                    cellStatusManager.checkCell(lGrid,i, metaFld, vUIValue);
        		}
        	} 
        } else {
            Object vUIValue = getUIValue(lGrid,lRow, metaFld);
            cellStatusManager.checkCell(lGrid,lRow, metaFld, vUIValue);
        }
    }
    
    /**
     * Reruns check rules for a panel's head fields that have a CheckRule and for every grid placed
     * on that panel. Panel keys are compared case-insensitively.
     */
    public void changePanelVisible(String sPanelKey) throws Throwable{
    	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		BillMetaData billMetaData = metaTable.getParentMetaData();
		if (!billMetaData.checkRuleOnlyVisibleEnable) {
			return;
		}

		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			// 检查头字段
			if (oFld.getUILocation() != EBillFieldLocation.ebflHead) {
				continue;
			}
			
			if(!sPanelKey.equalsIgnoreCase(oFld.getUICommon().PanelKey))
			{
				continue;
			}

			String sCheckRule = oFld.CheckRule;
			if (sCheckRule == null || sCheckRule.length() <= 0) {
				continue;
			}
			
            Object vValue = getValue(oFld);
            checkCell(oFld, vValue);
		}

		for (int i = 0; i < metaTable.GetGridCount(); i++) {
			// 明细行
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(i);
			if(!sPanelKey.equalsIgnoreCase(metaGrid.PanelKey))
			{
				continue;
			}
			
			int nRowCount =this.getGridRows(i);
			// Detail rows are checked from row 1, so row 0 is not checked.
			for (int j = 1; j < nRowCount; j++) {
				pCheckDtlFldCheckRule(i, j);
			}
		}
    }
    
    public void setFieldVisible(BillMetaField metaFld, boolean bVisible)throws Throwable 
    {
    	this.setFieldVisible(metaFld, bVisible,false );
    }
    
    /**
     * Returns the grid index for a grid field, and -1 for a head field, a null field or a field
     * with no UI location.
     */
    public int setFieldVisible(BillMetaField metaFld, boolean bVisible,boolean bNeedResize) throws Throwable {
    	if(metaFld == null)
    	{
    		return -1 ;
    	}
    	
    	doWillSetUIStatus();
    	
    	EBillFieldLocation fldLoc = metaFld.getUILocation();
        if (fldLoc == EBillFieldLocation.ebflNone) {
        	return -1 ;
        }
        if (metaFld.getUILocation() != EBillFieldLocation.ebflHead) {
            int lGrid = metaFld.GridIndex;
            int lCol = pGetGridCol(metaFld);
            this.billForm.setColumnVisible(lGrid , lCol , bVisible,bNeedResize);
            
            // A shown field is enabled only if its EnableWhen expression, the panel right and the
            // field right all allow it. Each check runs only when the previous one passed. A
            // hidden field is always disabled.
            if (bVisible) {
            	boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(metaFld, null);
            	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
            	BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(lGrid);
            	
                if (bEnable) {
                    Env env = App.getEnv(billViewer);
                    BillMetaData metaData = BillUIHelp.getBillMetaData();
                    MetaRight oRights = App.getMetaRight(env, metaData.MergeRoleRights);
                    bEnable = CRights.hasPanelRight(env, oRights, 
                    		metaTable.Key, metaGrid.PanelKey,billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                    if (bEnable) {
                        bEnable = CRights.hasFieldRight(env, oRights, 
                        		billViewer.getMetaTable().Key, metaFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                    }
                }
                
            	this.setFieldEnable(metaFld, lGrid, -1, lCol, bEnable);
            	
            }else {
                this.setFieldEnable(metaFld, lGrid,-1,lCol, false);
            }
            return lGrid ;
        }

        this.billForm.setHeadVisible(metaFld.Key, bVisible);
        
        if (bVisible) {
        	boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(metaFld, null);
        	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
            if (bEnable) {
                Env env = App.getEnv(billViewer);
                BillMetaData metaData = BillUIHelp.getBillMetaData();
                MetaRight oRights = App.getMetaRight(env, metaData.MergeRoleRights);
                bEnable = CRights.hasPanelRight(env, oRights, 
                		metaTable.Key, metaFld.getPanelKey(),billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                if (bEnable) {
                    bEnable = CRights.hasFieldRight(env, oRights, 
                    		billViewer.getMetaTable().Key, metaFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                }
            }
            this.setFieldEnable(metaFld, -1, -1, -1, bEnable);
        }else {
            this.setFieldEnable(metaFld, -1, -1, -1, false);
        }
        
        return -1;
    }
    
    public boolean getFieldVisible(BillMetaField metaFld){
    	boolean visible = false;
    	if (metaFld.getUILocation() != EBillFieldLocation.ebflHead) {
            int lGrid = metaFld.GridIndex;
            int lCol = pGetGridCol(metaFld);
            visible = billForm.getColumnVisible(lGrid , lCol);
        }else 
        {
        	 visible = billForm.getHeadVisible(metaFld.Key);
        }
    	return visible;
    }
    
	@Override
	public boolean hasChild() {
		return billViewer.getBillChild()!=null;
	}

	@Override
	public void doPostCloseOperation() throws Throwable {
		this.doPostCloseOperation(billViewer.getInstanceViewerMgr(), false);
	}

	@Override
	public void doPostCloseOperation(IBillViewerManager billViewerMgr, boolean bCheckUIClose) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		String sCloseUIOptKey = metaTable.CloseUIOptKey;
		// Without an explicit close key, the preferred close key is used. If the UI operation keys
		// do not contain it (case-insensitive substring match), the method throws only when
		// bCheckUIClose is set, and otherwise still runs it.
		if (sCloseUIOptKey == null || sCloseUIOptKey.isEmpty()) {
			sCloseUIOptKey = metaTable.getPrefCloseUIOptKey();
			if (!metaTable.sUIOptKey.toLowerCase()
					.contains(sCloseUIOptKey.toLowerCase())) {
				if(bCheckUIClose)
				{
					throw new RuntimeException("未定义UICLOSE");
				}
			}
		}
		// Editing is ended before the close operation runs.
		if (billForm != null) {
			billForm.endEdit();
		}
		billViewer.runUIOpt(sCloseUIOptKey);
	}
    
    @Override
    public void onClose() throws Throwable {
    	BillFormCache formCache = BillFormCache.getInstance();
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
        if (billForm != null) {
            // A form going back to the cache is first detached from its listener and reset.
            // Otherwise it is cleared. billForm is set to null either way, so a second onClose
            // leaves the form alone.
            if (metaTable.isCacheUI && formCache.isUseCache()) {
            	billForm.setBillFormListener(null);
            	billForm.reset();
            	formCache.callback(metaTable.Key, billForm);
            } else {
                billForm.clear(false);
            }
            billForm = null;
        }
    }

    @Deprecated
    public BillViewer getController() {
        return billViewer;
    }
    
    @Override
    public BillViewer getBillViewer() {
        return billViewer;
    }
    
	private BillDocument getBillDoc() {
		return (this.billViewer == null) ? null : this.billViewer.getBillDoc();
	}
	
	/**
	 * Null when there is no viewer or no bill document.
	 */
	private BillMetaLinkedTable getMetaTable() {
		return (this.getBillDoc() == null) ? null : this.getBillDoc().getMetaTable();
	}
	
    /**
     * Swaps the bookmarks of two rows in the active grid. Both rows are marked unloaded so the
     * redraw below reloads them from their new bookmarks.
     */
    public void exchangeRow(int srcRow, int descRow) {
        getBillDoc();
        BillFormRow2 srcDf = getRow(mlActiveGrid, srcRow);
        BillFormRow2 descDf = getRow(mlActiveGrid, descRow);
        BKBookmark srcBmk = srcDf.bookmark;
        BKBookmark descBmk = descDf.bookmark;
        srcDf.setDataLoaded(false);
        descDf.setDataLoaded(false);
        
        srcDf.bookmark =descBmk;
        descDf.bookmark =srcBmk;
        // A row that receives a null bookmark has its cells cleared.
        if(srcBmk == null)
        {
        	descDf.setCells(null);
        }
        if(descBmk == null)
        {
        	srcDf.setCells(null);
        }

        // Drop items may depend on row data, so both rows' combos are marked for rebuilding before
        // the redraw.
        this.clearComboDorpItem(mlActiveGrid, srcRow);
        this.clearComboDorpItem(mlActiveGrid, descRow);
        try {
			this.showDtlLineByRow(mlActiveGrid, null, srcRow);
			this.showDtlLineByRow(mlActiveGrid, null, descRow);
		} catch (Throwable e) {
			// Checked exceptions from the redraw are rethrown through BKException.dealEx.
			throw BKException.dealEx(e);
		}
		
    }

    /**
     * Marks every combo and check-list combo cell in the row as uninitialised, so its drop items
     * are rebuilt when next used.
     */
    private void clearComboDorpItem(int gridIndex, int rowIndex) {
    	BillFormTableModel2 model = billForm.getGrid(mlActiveGrid).getModel();
    	int count = model.getColumnCount();
    	for (int columnIndex=0;columnIndex < count;columnIndex++) {
    		BillFormCell2 cell = model.getCell(rowIndex, columnIndex);
    		if (cell != null) {	    		
	    		IUnitType unitType = model.getCellInternalUnitType(rowIndex, columnIndex);
	    		if (unitType != null) {
	    			int unitTypeCode = unitType.getTypeEnumValue();
	    			// 5: combo box, 20: check-list combo box
	    			if (unitTypeCode == 5) {
	    				((IUnitCombobox) unitType).setDropItemsInited(false);
	    			} else if (unitTypeCode == 20) {			    				
	    				((IUnitCheckListComboBox) unitType).setDropItemsInited(false);
	    			}
	    		} 
    		}
    	}
    }
    
	@Override
	public JDialog getDialog() {
		return this._dialog;
	}

	@Override
	public void setDialog(JDialog dailog) {
		this._dialog = dailog;
	}

	@Override
	public IChildForm getParentForm(IBillViewerManager BillViewerManager) {
		BillViewer parentBillViewer = billViewer.getBillParent();
		// Walks up the parent chain and returns the first parent whose inner viewer manager is
		// this same instance, compared by reference.
		while (parentBillViewer != null) {
			if (parentBillViewer.getInnerViewerMgr() == BillViewerManager) {
				return parentBillViewer.getBillUIForm();
			}
			
			parentBillViewer = parentBillViewer.getBillParent();
		}
		
		return null;
	}
	
	/**
	 * 获取当前组件grid上配置的字段标识为BillID的选中的单据ID
	 * @return ArrayList - 返回BillID集合 <Integer>
	 */
	public ArrayList<Integer> getMultiBillIDs() throws Throwable {
		// With no active grid, grid 0 is activated first.
		if (mlActiveGrid < 0) {
			this.activeGrid(0);
		}
		
		BillMetaLinkedTable metaTable = this.getMetaTable();
		int nTableIndex = metaTable.GetTableIndexByGridIndex(mlActiveGrid);
		BillMetaField oBillIDField = metaTable.PropItems.Item(nTableIndex).getBillIDField();
		// Throws if the grid's table has no BillID field, or if the grid has no column for it.
		if(oBillIDField == null){
	    	throw new RuntimeException( "配置["+metaTable.Key+"] 表"+nTableIndex+"中未配置字段类型为BillID的字段。");
	    }
		
		int nBillCol = metaTable.getUIGrid(mlActiveGrid).getColFields().indexOf(oBillIDField);
		
		if (nBillCol < 0) {
    		 throw new RuntimeException("配置["+metaTable.Key+"] 第"+mlActiveGrid+"表格中未添加字段类型为BillID的字段。");
		} 
		
		return this.getMultiBillIDs(nBillCol);
	}
	
	/**
	 * 获取当前组件grid上配置的选中的单据ID
	 * @param nBillCol - BillID字段所在的列 <Integer>
	 * @return ArrayList - 返回BillID集合 <Integer>
	 */
    public ArrayList<Integer> getMultiBillIDs(int nBillCol) throws Throwable {
    	BillMetaLinkedTable metaTable = this.getMetaTable();
    	if (mlActiveGrid < 0) {
			this.activeGrid(0);
		}
    	BillMetaField oFld = metaTable.getDtlFields(mlActiveGrid).Item("Select");
    	int nRows = billForm.getGridRowCount(mlActiveGrid);
    	
    	int nBillID;
    	ArrayList<Integer> aSelectIDs = new ArrayList<Integer>();    	
    	
		BillFormTableModel2 model = billForm.getGrid(mlActiveGrid).getModel();
    	
   	    // Starts at the viewer's first data row, not row 0.
   	    for (int i = this.billViewer.getFirstDataRow(); i < nRows; i++) {
            
   	    	// Only an Integer 1 counts as selected, because equals(1) compares against a boxed
   	    	// Integer.
   	    	if (getCellData(mlActiveGrid, i, oFld).equals(1)) {
   	    		// Shows the row before its BillID column is read.
   	    		showDtlLineByRow(mlActiveGrid, model, i);
   	    		nBillID = VarUtil.toInt(this.getCellDataByCol(mlActiveGrid, i, nBillCol));
	    		// Zero IDs are skipped and duplicates are kept once, in order of first appearance.
	    		if (nBillID != 0 && !aSelectIDs.contains(nBillID)) {
	    			aSelectIDs.add(nBillID);
	    		}
   	    	}
        }

    	return aSelectIDs;
    }
    
	/**
	 * Parameters: [0] field key, [1] drop value string, [2] optional separator. Rebuilds the combo
	 * items of the whole column and marks the field's drop items as dynamic.
	 */
	public void setColumnDropItems(Object[] colSetDropItemsPara) throws Throwable {
		String sFldKey = VarUtil.toString(colSetDropItemsPara[0]);
		String sDropValue = VarUtil.toString(colSetDropItemsPara[1]);
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();
		String sSeparator = "";
		if (colSetDropItemsPara.length > 2) {
			sSeparator = VarUtil.toString(colSetDropItemsPara[2]);
		}
		BillMetaLinkedTable metaTable = this.getBillViewer().getMetaTable();

		BillMetaField fld = metaTable.MetaFields.ItemNotNull(sFldKey);
		EBillFieldType fldType = fld.FieldType;

		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue,
				asCaption, avValue, fldType, sSeparator);

		if (fld != null) {
			int col = fld.GridIndex;
			int lCol = pGetGridCol(fld);
			fld.IsDymamicDropItem = true;

			BillForm billForm = this.getBillForm();
			billForm.clearColumnCmb(col, lCol);
			Object oValue;
			for (int i = 0; i < lCount; i++) {
				// Non-varchar values go through an int conversion before being stored as strings.
				if (fldType == EBillFieldType.ebftVarchar) {
					oValue = avValue.get(i);
				} else {
					oValue = VarUtil.toInt(avValue.get(i));
				}
				billForm.appendColumnCmbItem(col, lCol, asCaption.get(i),
						oValue.toString(), this.getExpEvaluate());
			}
			billForm.setColumnCmbInited(col, lCol, true);
		}
	}
	
	/**
	 * Same as setDropItems.
	 */
	public void SetDropItems(Object[] setDropItemsPara) throws Throwable { 
		setDropItems(setDropItemsPara);
		return;
	}

	/**
	 * Parameter layout: [0] field key, [1] drop value string, [2] retain flag (always read, so the
	 * array needs at least three items), [3] optional has-default flag, [4] optional preferred
	 * value, [5] optional separator. Head fields rebuild the head combo, while grid fields rebuild
	 * only the current row's combo.
	 */
	public void setDropItems(Object[] setDropItemsPara) throws Throwable { 
		String sFldKey = VarUtil.toString(setDropItemsPara[0]);
		String sDropValue = VarUtil.toString(setDropItemsPara[1]);
		boolean bRetainDropItems = VarUtil.toBoolean(setDropItemsPara[2]);
		boolean bHasDftValue = false;
		if (setDropItemsPara.length >= 4) {
			bHasDftValue = VarUtil.toBoolean(setDropItemsPara[3]);
		}
		boolean bHasBeforeDropItemChangeByDropValue = false;
		Object vBeforeDropItemChangeByDropValue = null;
		if (setDropItemsPara.length >= 5) {
			bHasBeforeDropItemChangeByDropValue = true;
			vBeforeDropItemChangeByDropValue = setDropItemsPara[4];
		}
		String sSeparator = "";
		if (setDropItemsPara.length >= 6) {
			sSeparator = VarUtil.toString(setDropItemsPara[5]);
		}
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();
		BillMetaLinkedTable metaTable = this.getBillViewer().getMetaTable();
		BillMetaField metaFld = metaTable.MetaFields.ItemNotNull(sFldKey);
		// Read before the items are cleared, so the old value can be put back if it is still among
		// the new items.
		Object vOldValue = getValue(metaFld);
		boolean bNeedSetValue = false;
		EBillFieldType eDropFieldType = metaFld.FieldType;
		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue,asCaption, avValue, eDropFieldType, sSeparator);
		boolean bDropItemFound = false;
		Object vBeforeDropItemChangeByDropValue2;
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead) {
			this.getBillForm().clearCmb(sFldKey);
			for (int i = 0; i < lCount; i++) {
				vBeforeDropItemChangeByDropValue2 = (eDropFieldType == EBillFieldType.ebftVarchar) ? avValue.get(i) : VarUtil.toInt(avValue.get(i));
				getBillForm().appendCmbItem(sFldKey, vBeforeDropItemChangeByDropValue2.toString(),
						asCaption.get(i), false);
				if (bHasBeforeDropItemChangeByDropValue
						&& VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vBeforeDropItemChangeByDropValue)) {
					bDropItemFound = true;
				}
				if (VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vOldValue)) {
					bNeedSetValue = true;
				}
			}
			this.billForm.setCmbInited(sFldKey, true);
		} else {
			int lGrid = metaFld.GridIndex;
			int lRow = this.getCurrentRow(lGrid);
			int lCol = pGetGridCol(metaFld);
			metaFld.IsDymamicDropItem = true;
			BillForm billForm = this.getBillForm();
			billForm.clearCmb(lGrid, lRow, lCol);
			for (int i = 0; i < lCount; i++) {
				vBeforeDropItemChangeByDropValue2 = (eDropFieldType == EBillFieldType.ebftVarchar) ? avValue.get(i) : VarUtil.toInt(avValue.get(i));
				this.getBillForm().appendCmbItem(lGrid, lRow, lCol, asCaption.get(i),
						vBeforeDropItemChangeByDropValue2.toString(),
						this.getExpEvaluate(), true);
				if (bHasBeforeDropItemChangeByDropValue
						&& VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vBeforeDropItemChangeByDropValue)) {
					bDropItemFound = true;
				}
				if (VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vOldValue)) {
					bNeedSetValue = true;
				}
			}
			billForm.setCmbInited(lGrid, lRow, lCol, true, true);
		}
		// When no preferred value was passed or it is not among the items, the first item's raw
		// value string is used. With no items and no preferred value it stays null.
		if (!bDropItemFound && avValue.size() > 0) {
			vBeforeDropItemChangeByDropValue = avValue.get(0);
		}

		// Without a default, the old value is kept only if it is still a valid item, otherwise the
		// field is blanked. With a default, the preferred or fallback value is written.
		if (!bHasDftValue) {
            if (bNeedSetValue) {
                SetAdvancedUIValue(metaFld.Key, vOldValue);
                // DB location 0: main table
                if (metaFld.getDBLocation() == 0
                		|| metaFld.GridIndex == -1) {
                	// Expanded fields are not written straight into the head value map.
                	if (!metaFld.Expand) {
                		BillDocument billDoc = getBillDoc();
        				billDoc.getHeadValue().put(metaFld.Key,vOldValue);
                	} 
                }
            } else {
            	SetAdvancedUIValue(metaFld.Key, "");
            }
        } else {
            setValue(metaFld, false,false,false, vBeforeDropItemChangeByDropValue);
        }
        
        // The drop string is stored with ";" as the separator, so a custom separator such as "|"
        // is replaced by ";" before saving.
        if (bRetainDropItems) {
        	if (sSeparator.length() > 0 && sDropValue.length() > 0) {
	    		sDropValue = StringUtil.replaceAll(sDropValue, sSeparator, ";"); 
	    	}
    		
            pSetFldDropValue(sFldKey, sDropValue);
        }
    }

	/**
	 * Rebuilds the drop list of a head field (GridIndex < 0) or of one grid cell. The previous
	 * value is kept only if it is still among the new items; otherwise the field is set to "".
	 */
	public void setDropItems(BillMetaField metaFld, int rowIndex, String sDropValue) throws Throwable
	{
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();

		BillMetaLinkedTable metaTable = getBillViewer().getMetaTable();
		Object oldValue = getValue(metaFld);
		boolean oldValueInList = false;

		EBillFieldType eDropFieldType = metaFld.FieldType;
		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue, asCaption, avValue, eDropFieldType, "");

		int gridIndex = metaFld.GridIndex;
		if (gridIndex < 0) {
			String fieldKey = metaFld.Key;
			getBillForm().clearCmb(fieldKey);
			for (int l = 0; l < lCount; l++) {
				// Non-varchar items are converted to int, so the comparison with the old value is
				// numeric.
				Object value = (eDropFieldType == EBillFieldType.ebftVarchar) ?
								avValue.get(l) : VarUtil.toInt(avValue.get(l));
				getBillForm().appendCmbItem(fieldKey, value.toString(), asCaption.get(l), false);
				if (VarUtil.isEquals(value, oldValue)) {
					oldValueInList = true;
				}
			}
			billForm.setCmbInited(fieldKey, true);
		} else {
			int lCol = metaFld.getColIndexInExpandedGrid();
			metaFld.IsDymamicDropItem = true;

			BillForm billForm = getBillForm();
			billForm.clearCmb(gridIndex, rowIndex, lCol);
			for (int l = 0; l < lCount; l++) {
				Object value = (eDropFieldType == EBillFieldType.ebftVarchar) ?
								avValue.get(l) : VarUtil.toInt(avValue.get(l));
				getBillForm().appendCmbItem(gridIndex, rowIndex, lCol, asCaption.get(l), value.toString(), getExpEvaluate(),
						true);
				if (VarUtil.isEquals(value, oldValue)) {
					oldValueInList = true;
				}
			}
			billForm.setCmbInited(gridIndex, rowIndex, lCol, true, true);
		}
		if (oldValueInList) {
			pSetUIValue(gridIndex, rowIndex, metaFld, oldValue);
			// The kept value is also written to the head values, but only for head-located fields
			// that are not Expand.
			if ((metaFld.getDBLocation() == 0) || (gridIndex == -1)) {
				if (!metaFld.Expand) {
					getBillDoc().getHeadValue().put(metaFld.Key, oldValue);
				}
			}
		} else {
			pSetUIValue(gridIndex, rowIndex, metaFld, "");
		}
	}

	/**
	 * Any earlier entry for the key is removed first, so only the latest drop value is kept.
	 */
	private void pSetFldDropValue(String sFldKey, String sDropValue)
	{
		if (moColFldDropValue == null) {
			moColFldDropValue = new ParaCollection();
		}
		if (moColFldDropValue.exists(sFldKey)) {
			moColFldDropValue.remove(sFldKey);
		}

		moColFldDropValue.put(sFldKey, sDropValue);
	}

	@Override
	public void initFocus()
	{
		billForm.initFocus();

		int gridCount = billForm.getGridCount();
		// If the active grid cannot take focus, the first focusable grid becomes active. If none
		// can, the active grid is kept.
		if (gridCount > 0) {
			ControlGrid2 grid = billForm.getGridControl(billViewer.getActiveGrid());
			if ((grid != null) && (!grid.isFocusable())) {
				for (int i = 0; i < gridCount; i++) {
					ControlGrid2 gridNew = billForm.getGridControl(i);
					if (gridNew.isFocusable()) {
						billViewer.setActiveGrid(gridNew.getGridIndex());
						return;
					}
				}
				return;
			}
		}
	}

	public void downToLastFocus()
	{
		billForm.downToLastFocus();
	}

	/**
	 * paras[0] is the field key. The optional paras[1] is an expression giving the row; without
	 * it, the grid's active row is used.
	 */
	public void setFieldFocus(Object[] paras) throws Throwable {

        int nCount = paras.length;
        BillMetaField oFld = getMetaTable().MetaFields.Item(paras[0].toString());

        if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {
            this.billForm.setHeadFocus(paras[0].toString());
        } else {
            int gridIndex = oFld.GridIndex;
            int nRow;
            if (nCount < 2) {
                nRow = getActiveRow(gridIndex);
            } else {
                nRow = this.billViewer.getUIExp().evaluateInt(paras[1].toString(), "");
            }
            
            int nCol = pGetGridCol(oFld);

            // The active grid and row are set before the focus cell, so both refer to the same
            // row.
            this.setActiveGridAndRow(gridIndex, nRow);

            this.billForm.setFocusCell(gridIndex, nRow, nCol, false);

            BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
            grid.fireResize();
            grid.ensureVisible(nRow, nCol);
            grid.requestFocus();
        }
	}

	@Override
	public void onActivate()
	{
	}

	@Override
	public void setBillFormFocusManager(IBillFormFocusManager focusManager)
	{
	}

	@Override
	public void setParentForm(IChildForm parentForm)
	{
	}

	@Override
	public boolean isOnTaskbar()
	{
		return this.onTaskbar;
	}

	public void setOnTaskbar(boolean onTaskbar)
	{
		this.onTaskbar = onTaskbar;
	}

	/**
	 * The bookmark's getI() is only a starting hint. The search runs from the hint to the last
	 * row, then wraps from the first data row up to the hint. With hint 5 and 10 rows it checks
	 * 5..9, then firstDataRow..4. Returns -1 when no row matches.
	 */
	public int getRowByBookmark(int idxGrid, BKBookmark vBKmark) {
		// Grid data is loaded before scanning, and load failures are rethrown through
		// BKException.dealEx. A negative grid index skips loading.
		if (idxGrid > -1) {
			try {
				ensureGridLoadData(idxGrid);
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
		int lFirstFindRow = vBKmark.getI();
		// A hint of zero or below starts the search at row 1.
		if (lFirstFindRow <= 0) {
			lFirstFindRow = 1;
		}
		int nRows = billForm.getGridRowCount(idxGrid);
		for (int i = lFirstFindRow; i < nRows; i++) {
			if (getRowBookMark(idxGrid, i) != null && getRowBookMark(idxGrid, i).equals(vBKmark)) {
				return i;
			}
		}
		for (int i = billViewer.getFirstDataRow(); i < lFirstFindRow; i++) {
			if (getRowBookMark(idxGrid, i) != null && getRowBookMark(idxGrid, i).equals(vBKmark)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The result of getRst is not used. The call is made for the expand table before
	 * SetFieldValueByObject, which takes no table index.
	 */
	private void pUpdateExpandFld(BillMetaField metaFld, Object vValue, int nGrid, int rowIndex) throws Throwable {
		BillMetaUIGrid oUIGrid = getMetaTable().MetaGrids.Item(nGrid);
		int lVirtualTblIndex = oUIGrid.ExpandTblIndex;
		BillDocument billDoc = getBillDoc();
		billDoc.getRst(lVirtualTblIndex);
		billDoc.SetFieldValueByObject(metaFld, vValue);
		updateAllFixValueForExpandDataField(metaFld, rowIndex);
	}

	/**
	 * A head field is enabled only if its enable-when expression, panel right and field right all
	 * allow it, and it is not a map-fixed field of either kind.
	 */
	public void setMapFixedFldEnable() throws Throwable
	{
		doWillSetUIStatus();
		BillMetaLinkedTable metaTable = getBillViewer().getMetaTable();
		for(BillMetaField oFld : metaTable.HeadFields.values()) {
			boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(oFld, null);
			if(bEnable) {
				BillMetaData metaData = BillUIHelp.getBillMetaData();
                Env env = (App.getEnv(billViewer));
				MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
				
				//表格面板权限
				bEnable = CRights.hasPanelRight(env, metaRight, metaTable.Key, oFld.getPanelKey(), billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
				if(bEnable) {
					bEnable = CRights.hasFieldRight(env, metaRight, metaTable.Key, oFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
				}
			}
			if(bEnable) {
				// 自带影射字段
				bEnable = !getBillViewer().getBillDoc().isMapFixedFld(oFld) && !getBillDoc().isMapFixedFld_NewMap(oFld);
			}
			billForm.getHeadCtrl(oFld.Key).setEnable(bEnable);
		}

	}

	/**
	 * -1 is treated as column 0. The first visible column at or right of lCol wins, then one to
	 * its left. If none is visible, lCol itself is returned. With lCol 3, columns 3 and up hidden
	 * and column 2 visible, the result is 2.
	 */
	private int pShowSubtotalLine_GetVisibleCol(Integer lGrid, int lCol) {
		if (lCol == -1) {
			lCol = 0;
		}
		int ret;
		for (ret = lCol; ret < billForm.getGridColumnCount(lGrid); ret++) {
			if (billForm.getColumnVisible(lGrid, ret)) {
				return ret;
			}
		}

		for (ret = lCol - 1; ret > 0; ret--) {
			if (billForm.getColumnVisible(lGrid, ret)) {
				return ret;
			}
		}
		return lCol;
	}

	/**
	 * 来源 末位行列到上下两行求取
	 */
	private Object pShowSubtotalLine_GetSubtotalValue(Integer lGrid, int lCol, int lRow, boolean GroupUp) {
		return pShowSubtotalLine_GetSubtotalValue(lGrid, lCol, lRow, GroupUp, true);
	}

	/**
	 * With GroupUp, rows after lRow through the last data row are scanned, and the first non-empty
	 * caption (or that cell's value) is returned. Otherwise rows before lRow are scanned down to
	 * row 1, and the first non-null result is taken. As a caption, it gets the translated subtotal
	 * suffix.
	 */
	private Object pShowSubtotalLine_GetSubtotalValue(Integer lGrid, int lCol, int lRow, boolean GroupUp,
			boolean bGetCaption) {
		String sCaption;
		Object s = null;
		BillFormTableModel2 model = billForm.getGrid(lGrid).getModel();
		if (GroupUp) {
			for (int i = lRow + 1; i < getBillViewer().getLastDataRow(lGrid) + 1; i++) {

				// Each row is materialised before it is read. A failure is only logged, and the
				// scan goes on to the next row.
				try {
					showDtlLineByRow(lGrid, model, i);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
				sCaption = billForm.getCellCaption(lGrid, i, lCol);
				if (sCaption != null && sCaption.length() > 0) {
					if (!bGetCaption) {
						s = billForm.getCellValue(lGrid, i, lCol);
					} else {
						s = sCaption;
					}
					return s;
				}
			}
			// 向后找一个不为空行
		} else {
			for (int i = lRow - 1; i > 0; i--) {

				try {
					showDtlLineByRow(lGrid, model, i);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
				if (bGetCaption) {
					s = billForm.getCellCaption(lGrid, i, lCol);
				} else {
					s = billForm.getCellValue(lGrid, i, lCol);
				}
				if (s != null) {
					break; // 向前找一个不为空行
				}
			}
			if (bGetCaption) {
				s = s + App.t(getMetaKey(),"小计");
			}
		}
		return s;
	}

	public void setBillEditStatus(boolean status)
	{
		this.BillModified = status;
		billForm.restoreFocus();
	}

	public void restoreFocus()
	{
		if (billForm != null) {
			billForm.restoreFocus();
		}
	}

	public void uiTransferFocus()
	{
		if (billForm != null) {
			billForm.transferFocus();
		}
	}

	/**
	 * Returns null for fields of another linked table, or for anything whose unit type is not
	 * UnitDict.
	 */
	private IDictionary getUIDictionary(BillMetaField metaField, int rowIndex, boolean dicPrepareEnv) throws Throwable {

		if (!metaField.getParentLinkedTable().equals(billViewer.getMetaTable())) {
			return null;
		}

		IUnitType unitType = getUnitType(metaField, rowIndex);
		if (unitType != null && unitType instanceof UnitDict) {
			UnitDict unitDict = (UnitDict)unitType; 
			// Before the dictionary is read, its environment is prepared: the grid cell for the
			// given row (the active row when -1), or the head control as listener.
			if (dicPrepareEnv) {
				int gridIndex = metaField.GridIndex;
				if (gridIndex >= 0) {
					if (rowIndex == -1) {
						rowIndex = getActiveRow(gridIndex) ;
					}
					int colIndex = metaField.getColIndexInExpandedGrid();
					BillFormGrid2 grid = billForm.getGrid(gridIndex);
					BillFormTableModel2 gridModel = grid.getModel();
					gridModel.prepareNormalEnv(rowIndex, colIndex);
				} else {
					IUnitListener listener = billForm.getHeadCtrl(metaField.Key);
					unitDict.prepareEnv(listener);
				}				
			}
			IDictionary dictionary = unitDict.getDictionary();
			if (dictionary != null) {
				return dictionary;
			}
		}		
		return null;
    }
	
    public IDictionary getUIDictionary(BillMetaField metaField) throws Throwable {
    	return getUIDictionary(metaField, -1, false);
    }

    public IDictionary getUIDictionary(BillMetaField metaField, int rowIndex) throws Throwable {
    	return getUIDictionary(metaField, rowIndex, false);
    }
    
	public IDictionary getUIDictionary(BillMetaField metaField, boolean dicPrepareEnv) throws Throwable {
    	return getUIDictionary(metaField, -1, dicPrepareEnv);
    }

	private void setUIDictionary(BillMetaField metaField, int rowIndex, IDictionary dictionary) throws Throwable {

		IUnitType unitType = getUnitType(metaField, rowIndex);
		if (unitType != null && unitType instanceof UnitDict) {
			UnitDict unitDict = (UnitDict)unitType; 
			unitDict.setDictionary(dictionary);
		}
    }

    private void setUIDictionary(BillMetaField metaField, IDictionary dictionary) throws Throwable {
    	setUIDictionary(metaField, -1, dictionary);
    }
    
    /**
     * Returns null when the field is neither in the head nor in a grid, or when no form exists for
     * a grid field. Row -1 is resolved through getRowIndex.
     */
    private IUnitType getUnitType(BillMetaField metaField, int rowIndex) {
		IUnitType unitType = null;
		if (metaField.getUILocation() == EBillFieldLocation.ebflHead) {
			unitType = getBillForm().getHeadUnitType(metaField.Key);
		} else if (metaField.GridIndex >= 0){
			if (rowIndex == -1) {
				rowIndex = getRowIndex(metaField);
			}
			if(billForm != null) {
				unitType = billForm.getCellUnitType(metaField.GridIndex, rowIndex, metaField.getColIndexInExpandedGrid());
			}
		}
		return unitType;
    }

	public boolean RefreshGridControl(int nGrid) throws Throwable
	{

		// Cell status, rows and columns are all cleared before the columns are rebuilt from
		// metadata. Always returns true.
		getCellStatusManager().clearGrid(nGrid);

		BillForm BFUI = this.billViewer.getBillForm();

		BFUI.setGridRowCount(nGrid, 0);

		// 清空所有列信息
		BFUI.setGridColumnCount(nGrid, 0);

		BillMetaLinkedTable metaTable = getMetaTable();
		BillFormGrid2 formGrid = BFUI.getGrid(nGrid);
		BillFormTableModel2 tm = formGrid.getModel();
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(nGrid);

		int nColumnIndex = -1;

		ArrayList<BillMetaField> colFormulaFlds = null;
		if (!metaGrid.FormulaColKeys.isEmpty()) {
			String sFormulaColKeys = metaGrid.FormulaColKeys;

			if (BillNormal.IsFormula(sFormulaColKeys)) {
				String sColKeys = VarUtil.toString(this.billViewer.evaluateUIExp(StringUtil.mid(sFormulaColKeys, 1)));
				if (!sColKeys.isEmpty()) {

					colFormulaFlds = new ArrayList<BillMetaField>();
					// 转为Fields，增加新的Field Element
					BillHelper.GetFieldArrayFromStr(sColKeys, metaTable.MetaFields, colFormulaFlds);
				}
			}
		}

		ArrayList<BillMetaField> colFields = new ArrayList<BillMetaField>();

		// Column sources in priority order: formula-evaluated keys, then the data row of a
		// non-expanded grid, otherwise the expand bill's default fields. The later fallbacks apply
		// only while the list is still empty.
		if (colFormulaFlds == null) {
			if (metaGrid.getMetaDataRow() != null && !metaGrid.isExpand()) {
				colFields = metaGrid.getMetaDataRow().getColFields();

			} else {
				colFields = billViewer.expandBill.getColDefaultFields(nGrid);
			}
		} else {
			colFields = colFormulaFlds;
		}

		if (colFields == null) {
			colFields = new ArrayList<BillMetaField>();
		}
		if (colFields == null) {
			colFields = new ArrayList<BillMetaField>();
		}

		if (colFields.isEmpty()) {
			BillMetaUIGridExpandRow expandRow = metaGrid.getExpandRow();
			if (expandRow != null && !metaTable.BeExpanded) { // 非展开单据时应优先显示展开行，因此这里判断非展开时再处理
				colFields = expandRow.getColFields();
			}
		}

		// With no columns from any source, adding and deleting rows is denied. The first fixed row
		// that has columns supplies them.
		if (colFields.isEmpty()) {
			// 没有列时禁止增删行，取固定行的列
			billViewer.getGridBehavior().setDenyGridAddnew(nGrid,true);
			billViewer.getGridBehavior().setDenyGridDelete(nGrid,true);
			for(BillMetaUIGridRow row : metaGrid.rows) {
				if(row.isFixedRow()) {
					colFields = row.getColFields();
					if(colFields != null && !colFields.isEmpty()){
						break;
					}
				}
			}
		}

		if (colFields != null && !colFields.isEmpty()) {
			for (BillMetaField metaFld : colFields) {
				if (metaFld != null) {
					BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaFld.ControlObj;
					EControlType controlType = ModBillFormFunction.getEControlTypeFromEGridColType(metaCell.CellType);
					tm.insertColumn(-1,
							    new BillFormColInfo(metaFld.Key, metaFld.Caption,
								controlType, metaFld.FieldType, metaFld));

					// insertColumn(-1, ...) is relied on to append, since the new column is read
					// back as the last index.
					nColumnIndex = tm.getColumnCount() - 1;
					BillFormColumn2 col = tm.getColumnByIndex(nColumnIndex);
					if (metaGrid.PanelKey.equalsIgnoreCase("dic") || metaGrid.GridTreeField == metaFld) {
						col.setIsTreeColumn(true);
						// 字典树列显示图标
						if (col.getInternalType() instanceof UnitDict) {
							((UnitDict) col.getInternalType()).setRenderHasIcon(true);
						}
					}
                    IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
					archive.loadGridColumnProp(billViewer, metaTable, metaGrid, BFUI, tm, nGrid,
							nColumnIndex, -1, metaFld, billViewer);
					archive = null;
				} else { // 添加空列，用于占位
					EControlType controlType = EGridColType.getEControlTypeFromEGridColType(EGridColType.eGCT_LABEL);
					tm.insertColumn(-1,
								    new BillFormColInfo("", "",
									controlType, EBillFieldType.ebftVarchar, null));
					nColumnIndex = tm.getColumnCount() - 1;
                    IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
					archive.configGridColumn(BFUI, tm, nGrid,
								    nColumnIndex, -1, metaFld, billViewer);
				}
			}
			// -1 means no locked columns are configured, and the model's fixed column count is
			// left as it is.
			if (metaGrid.LockColumnCount != -1) {
				tm.setFixedColumnCount(metaGrid.LockColumnCount);
			}
		}

		if (metaGrid.GridTreeField != null) {
			int nGridTreeColIndex = ModBillFormFunction.getColTreeIndex(metaGrid, formGrid);
			billForm.getGrid(nGrid).setTreeColumn(nGridTreeColIndex);
			formGrid.setAutoscrolls(true);
			formGrid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		} else {
			formGrid.setAutoscrolls(false);
			formGrid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		
		pSetGridFreeze(metaGrid.FreezeKeys, tm);

		setWillSetUIStatus();

		return true;
	}

	/**
	 * freezeKeys is read as "top:left:bottom" with optional further parts. More than four parts
	 * turns on follow for the bottom rows. The left count is reduced by 2, so "1:3:0" freezes 1
	 * top row, 1 left column and 0 bottom rows. Fewer than three parts would index past the array;
	 * an empty string leaves freezing untouched.
	 */
	private void pSetGridFreeze(String freezeKeys, BillFormTableModel2 tm) {
		if(!"".equals(freezeKeys)) {
			String[] freeze = freezeKeys.split(":");
			boolean follow = freeze.length>4;
			tm.setFreezeTopRowCount(VarUtil.toInt(freeze[0]));
			tm.setFreezeLeftColumnCount(VarUtil.toInt(freeze[1])-2);
			tm.setFreezeBottomRowCount(VarUtil.toInt(freeze[2]), follow);
		}
	}

	public void SetUIOptEnable(String sUIOptKey) throws Throwable {

		BillMetaUIOpt oUIOpt = getBillViewer().getMetaTable().getUIOpt(sUIOptKey);
		boolean RSH = VarUtil.toBoolean(this.billViewer.evaluateUIExp(oUIOpt.PreCondition));
		setOptEnabled(sUIOptKey, RSH);
	}

	/**
	 * Does nothing when there is no toolbar.
	 */
	public void setOptEnabled(String optKey, boolean enabled) {
		if (toolBar != null) {
			toolBar.setButtonEnable(optKey, enabled);
		}
	}

	private int getActiveRow() {
		return getActiveRow(mlActiveGrid);
	}

	/**
	 * Returns -1 for a grid index outside activeRows.
	 */
	private int getActiveRow(int gridIndex) {
		if ((gridIndex >= 0) && (gridIndex < activeRows.length)) {
			return activeRows[gridIndex];
		}
		return -1;
	}

	/**
	 * Returns lRow even when the active grid is out of range and nothing was stored.
	 */
	private int pSetActiveRow(int lRow) {
		if ((mlActiveGrid >= 0) && (mlActiveGrid < activeRows.length)) {
			activeRows[mlActiveGrid] = lRow;
		}
		return lRow;
	}

	/**
	 * 设置当前表格及当前行
	 */
	public void setActiveGridRow(int gridIndex, int rowIndex) {
		// A negative grid index is ignored. An index past activeRows still becomes the active
		// grid, but no row is stored.
		if (gridIndex < 0) {
			return;
		}
		mlActiveGrid = gridIndex;
		if ((gridIndex >= 0) && (gridIndex < activeRows.length)) {
			activeRows[gridIndex] = rowIndex;
		}
	}

	public GridAndRows setActiveGridAndRow(int gridIndex, int rowIndex) {
		// The state is captured before the change, so callers get the previous grid and rows back.
		GridAndRows result = getActiveGridAndRows();
		setActiveGridRow(gridIndex, rowIndex);
		return result;
	}

	public GridAndRows getActiveGridAndRows() {
		return new GridAndRows(mlActiveGrid, activeRows);
	}

	public void restoreActiveGridAndRows(GridAndRows oldGridAndRow) {
		if (oldGridAndRow == null) {
			return;
		}
		mlActiveGrid = oldGridAndRow.gridIndex;
		// A null argument is a no-op. The grid index is assigned before the length check, and the
		// saved array replaces the current one as is.
		if (activeRows.length != oldGridAndRow.rowIndexes.length) {
			throw new BKError("表格的个数据不一致,不应该出现的错误.");
		}
		activeRows = oldGridAndRow.rowIndexes;
	}

	public boolean isWillSetUIStatus() {
		return willSetUIStatus;
	}

	public void setWillSetUIStatus() {
		this.willSetUIStatus = true;
	}

	public void doWillSetUIStatus() throws Throwable {
		if (isWillSetUIStatus()) {
			// The flag is cleared before the work runs. If setUIStatus throws, the pending request
			// is dropped rather than retried.
			willSetUIStatus = false;
			this.setUIStatus();
		}
	}

	public boolean isWillAddNewRow() {
		return willAddNewRow;
	}

	public void setWillAddNewRow() {
		this.willAddNewRow = true;
	}

	public void doWillAddNewRow() throws Throwable {
		if (isWillAddNewRow()) {
			// The flag is cleared first, so a failing ensureAddNewRow is not repeated by the next
			// call.
			willAddNewRow = false;
			this.ensureAddNewRow();
		}
	}

	private void pUpdateExpandGridLine(int nGrid, int lRow, BillMetaField oFld, Object vValue) throws Throwable {
		BKBookmark bkmk;
		billViewer.setActiveGrid(nGrid);
		bkmk = getRowBookMark(nGrid, lRow);
		BillDocument doc = getBillDoc();
		// A line without a bookmark gets a new detail record. The virtual rowset then points its
		// "fieldMatrixRow__" at the matrix row, which updateAllFixValueForExpandDataField reads
		// back later.
		if (bkmk == null) {
			bkmk = doc.addNewDtl(nGrid);
			setRowBookMark(nGrid, lRow, bkmk);
			// set row data ptr
			BKRowSet virturalRst = doc.getRst(doc.getMetaTable().getUIGrid(nGrid).ExpandTblIndex);
			virturalRst.bkUpdateObject("fieldMatrixRow__", billViewer.expandBill.getDataRow(nGrid));

		} else {
			// refresh()后从新new数据如果未指向新的Row会导致扩展字段链不通赋值异常
			// 添加单元格赋值单元格梢息
			showDtlLineByRow(nGrid, null, lRow);
			// The bookmark is read again because re-showing the line can replace it.
			bkmk = getRowBookMark(nGrid, lRow);
			doc.setBookmarkAndGridIndex(nGrid, bkmk);
		}
		doc.SetFieldValueByObject(oFld, vValue);

		// 表格各行同时赋值,开始.
		this.updateAllFixValueForExpandDataField(oFld, lRow);
	}

	/**
	 * 对于列和列_行、行格式表格，如果其他的行中存在于新赋值的字段相同的列，则默认的业务逻辑是同一列的数据是相同的。
	 * 参照销售订单子表一中表格与子表二中表格的变更储运分录。
	 */
	private void updateAllFixValueForExpandDataField(BillMetaField expandDataField, int rowIndex) throws Throwable {
		// 把变更的数据刷到其它行,列固定
		int gridIndex = expandDataField.GridIndex;
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);

		getRowBookMark(gridIndex, rowIndex);
		BillDocument doc = getBillDoc();

		BKRowSet virturalRst = doc.getRst(metaGrid.ExpandTblIndex);
		Row row = (Row) virturalRst.bkGetObject("fieldMatrixRow__");
		// Expanded fields and fields stored in dimension or column-row tables map to exactly one
		// data row. Fields in other tables may be stored in several tables, so every bookmark
		// recorded for the row is updated instead.
		if (expandDataField.Expand || metaTable.isDimensionOrColumnRowTable(expandDataField.getDBLocation())) {
			// 只更新转换列,由于普通字段不跨行表存在,因此可以特殊处理,避免性能损耗.
			TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks) virturalRst
					.bkGetObject(expandDataField.getColIndexInExpandedGrid() + 1);
			// 只会更新一行,因此只会有一个位置的Bookmark
			if (tblIdxBkmks != null) {
				if (tblIdxBkmks.size() > 1) {
					throw new RuntimeException("有多个Bookmark,取不到唯一的Bookmark.");
				}
				int tableIndex = tblIdxBkmks.getTableIndex(0);
				BKRowSet dataRst = doc.getRst(tableIndex);
				dataRst.setBookMark(tblIdxBkmks.getBookmark(0));
				this.updateAllFixValueDataRst(gridIndex, rowIndex, expandDataField, dataRst, row, tableIndex);
			}
		} else {
			// 更新非转换列
			TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks) virturalRst
					.bkGetObject("fieldMatrixTableIndexBookmarks__");

			// A row with no recorded bookmarks gives a count of 0, so no table is updated.
			int count = tblIdxBkmks == null ? 0 : tblIdxBkmks.size();
			for (int i = 0; i < count; i++) {
				int tableIndex = tblIdxBkmks.getTableIndex(i);
				BKRowSet dataRst = doc.getRst(tableIndex);
				dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
				this.updateAllFixValueDataRst(gridIndex, rowIndex, expandDataField, dataRst, row, tableIndex);
			}
		}

	}

	private void updateAllFixValueDataRst(int gridIndex, int rowIndex, BillMetaField expandDataField, BKRowSet dataRst,
			Row row, int tableIndex) throws Throwable, Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		FieldMatrix matrix = billViewer.expandBill.getMatrix(gridIndex);

		if (metaTable.isColumnRowTable(tableIndex)) {
			// columnIndex,rowIndex,fieldKey
			dataRst.bkUpdateInt("columnIndex", expandDataField.getColIndexInExpandedGrid() + 1);
			int rowIndexMatrix = rowIndex - 1;
			dataRst.bkUpdateInt("rowIndex", rowIndexMatrix);
			dataRst.bkUpdateString("fieldKey", expandDataField.getKey());
		} else if (metaTable.isDimensionTable(tableIndex)) {
			// 多维表
			metaTable.getTableName(tableIndex);
			// 多维表不支持行不等长的,设值时也只处理一行,因此行索引只需要减一即可.
			int rowIndexMatrix = rowIndex - 1;
			KeyValueMap fixValue = matrix.getFixValue(rowIndexMatrix, expandDataField);

			DimensionDataLoader loader = this.billViewer.expandBill.getDimensionDataLoader(tableIndex, this.billViewer);
			String[] keys = loader.getKeys();
			boolean[] isStringTypeKeys = loader.isStringTypeKeys();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				Object value = fixValue.getValue(key);
				// Each dimension key is converted to a string or an int according to the loader
				// flag at the same position. The flag array must be at least as long as the key
				// array.
				value = isStringTypeKeys[i] ? VariantConvertor.toString(value) : VariantConvertor.toInt(value);
				dataRst.bkUpdateObject(key, value);
			}

		} else {
			int colCount = row.size();

			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				// Columns with fixed values are never copied into other tables' rows.
				FixValue fixValue = matrix.getCol(colIndex).fixValue;
				if (fixValue != null && fixValue.size() != 0) {
					// skip fix columns
					// 由于单元格中允许输入'@列名'来引用,这样就导致了不同表的同一列相互引用时右走弯路
					continue;
				}
				BillMetaField field = row.get(colIndex).getField();
				if (field != null) {
					// non sum formual field
					if (field.IsExpandSumField) {
						// skip
						continue;
					}

					if (field.getLinkDataFld() != null) {
						assert false;// 应该是走不到这儿的.
						field = field.getLinkDataFld();
					}
					// A column is written only when its field belongs to this table and the rowset
					// actually has that column. Other columns are left untouched.
					if (field.getDBLocation() == tableIndex) {
						// 否则一列在多个表中的处理有问题.
						if (!dataRst.existColumn(field.DBColumnName)) {
							continue;
						}
						Object value = this.getCellData(gridIndex, rowIndex, colIndex, field);
						dataRst.bkUpdateObject(field.DBColumnName, value);

						// 选择同一张商品时动态ItemId也会保持一致.
						if (field.FieldType == EBillFieldType.ebftDynamicItemID) {
							Object itemKey = billViewer.evaluate(field.getItemKey(), "");
							dataRst.bkUpdateObject(field.Key + "_ItemKey", itemKey);
						}
					} // ..if belong to same db table
				}
			}

			// 设置多数据源扩展字段，多个数据源对应到一列
			// 由于新增的扩展字段没有对应的源字段, 因此在数据源中找不到相应列,因此,在这儿临时增加缩展字段
			ArrayList<String> keys = this.billViewer.expandBill.getExpandSrcKeys(expandDataField, gridIndex, rowIndex);
			for (String key : keys) {
				dataRst.bkUpdateObject(key,
						this.billViewer.expandBill.getExpandSrcValue(expandDataField, gridIndex, rowIndex, key));
			}
		}
	}

	protected void unstallFocusTraversalPolicy() {
	}

	@Override
	public void preClose() {
		this.stopTimerTask();
		unstallFocusTraversalPolicy();

		// The form is flagged as deleted before endEdit runs.
		if (this.billForm != null) {
			this.billForm.setDeletedFlag(true);
			this.billForm.endEdit();
		}
	}

	public IExpEvaluate getExpEvaluate() {
		return this.getBillViewer().getUIExp();
	}

	@Override
	public void setShowFlag(boolean b) {
		this.billViewer.setMbShowed(b);
	}

	public BillMetaField getCellField(int gridIndex, int rowIndex, int columnIndex) {
		BKBookmark bkmk = getRowBookMark(gridIndex, rowIndex);
		BillMetaField oFld = null;
		// Fixed rows resolve the field cell by cell. All other rows resolve it by column.
		if (bkmk != null && bkmk.isFixRow()) {
			oFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);
		} else {
			oFld = pGetGridField(gridIndex, columnIndex);
		}
		return oFld;
	}

	// 动态表格，没有记录则没有书签，会导致回车保存报错
	public BillMetaField getGridCellField(int gridIndex, int rowIndex, int columnIndex) {
		getRowBookMark(gridIndex, rowIndex);
		BillMetaField oFld = null;
		// This always resolves the field per cell, whatever the row's bookmark.
		oFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);
		return oFld;
	}

	public boolean isCommitCltDblClick4Web(int gridIndex, int rowIndex, int columnIndex) throws Throwable {
		// 网格
		BillMetaField oFld = getCellField(gridIndex, rowIndex, columnIndex);
		if (oFld == null) {
			return false;
		}
		EBillFieldType eFldType = oFld.FieldType;
		// A field with a double-click script commits only on data rows.
		if (rowIndex >= this.billViewer.getFirstDataRow(gridIndex)) {
			// 选中的Field有Dclick
			if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
				return true;
			}
		}
		boolean isCellEnabled = true;
		// In web mode, a failure while reading the enabled state is logged and the cell is treated
		// as disabled. Elsewhere the exception propagates.
		if (App.isWebMid()) {
			try {
				isCellEnabled = this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex);
			} catch (Throwable e) {
				DebugUtil.error(e);
				isCellEnabled = false;
			}
		} else {
			isCellEnabled = this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex);
		}

		// Material extended-property cells at row 1 or below never commit a double click.
		if ((eFldType == EBillFieldType.ebftMtlExProp) && (rowIndex >= 1)) {
			return false;
		}
		if (!isCellEnabled) {
			BillMetaLinkedTable oTable = this.getMetaTable();
			BillMetaUIGrid oUIGrid = oTable.MetaGrids.Item(gridIndex);
			if (oUIGrid.EventDBlClick != null && oUIGrid.EventDBlClick.length() > 0) {
				// 网格有双击事件
				return true;
			}

			if (eFldType != EBillFieldType.ebftGTree) {
				if (rowIndex < 0) {
					return false;
				}
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				// Row indexes past the end are clamped to the last row before the loaded check.
				if (rowIndex >= grid.getModel().getRowCount()) {
					rowIndex = grid.getModel().getRowCount() - 1;
				}
				if (!grid.getModel().getRowByIndex(rowIndex).isDataLoaded()) {
					return false;
				}
				BKBookmark rowBkmk = getRowBookMark(gridIndex, rowIndex);
				if (rowBkmk == null || rowBkmk.isSubTotal() || rowBkmk.isFixRow()) {
					return false;
				}
				if (oTable.TableType == EBillTableType.ebttDetail) {
					return false;
				}
				BillMetaField fld = this.billViewer.GetCurFld();
				// oFld becomes the current field while the check runs. The finally block restores
				// the previous field even when evaluation throws.
				try {
					this.billViewer.RestoreCurFld(oFld);
					if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
						return true;
					}
					// 判断是否需要提交网格的行数据
					if (!this.isCommitAscend(oFld)) {
						return false;
					}
					return true;
				} finally {
					this.billViewer.RestoreCurFld(fld);
				}

			}
		}
		return false;
	}

	public boolean isCommitCltDblClick(int gridIndex, int rowIndex, int columnIndex) throws Throwable {

		// 网格
		BillMetaField oFld = getCellField(gridIndex, rowIndex, columnIndex);
		if (oFld == null) {
			return false;
		}
		EBillFieldType eFldType = oFld.FieldType;
		if (rowIndex >= this.billViewer.getFirstDataRow()) {
			// 选中的Field有Dclick
			if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
				return true;
			}
		}

		if ((eFldType == EBillFieldType.ebftMtlExProp) && (rowIndex >= 1)) {
			return false;
		}
		if (!this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex)) {
			BillMetaLinkedTable oTable = this.getMetaTable();
			BillMetaUIGrid oUIGrid = oTable.MetaGrids.Item(gridIndex);
			if (oUIGrid.EventDBlClick != null && oUIGrid.EventDBlClick.length() > 0) {
				// 网格有双击事件
				return true;
			}
			if (eFldType != EBillFieldType.ebftGTree) {
				BKBookmark rowBkmk = getRowBookMark(gridIndex, rowIndex);
				if (rowBkmk == null || rowBkmk.isSubTotal() || rowBkmk.isFixRow()) {
					return false;
				}
				if (oTable.TableType == EBillTableType.ebttDetail) {
					return false;
				}
				// 判断是否需要提交网格的行数据
				if (isCommitAscend(oFld)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when there are no ascends, when the default ascend's EnableWhen evaluates
	 * false, or when the table is a detail table.
	 */
	private boolean isCommitAscend(BillMetaField oFld) throws Throwable {
		BillMetaAscends oAscends = this.getAscends(oFld);
		if ((oAscends == null) || (oAscends.Count() == 0)) {
			return false;
		}
		BillMetaAscend oAscend = oAscends.getDefault();
		if (oAscend != null) {
			if (!this.billViewer.getUIExp().evaluateBoolean(oAscend.EnableWhen,
					"计算" + oAscend.EnableWhen)) {
				return false;
			}
		}
		if (this.billViewer.getMetaTable().TableType == EBillTableType.ebttDetail) {
			return false;
		}
		return true;
	}

	public boolean hasDtlCltRClick(BillMetaField oFld) {
		if (oFld == null) {
			return false;
		}
		BillMetaAscends oAscends = this.getAscends(oFld);
		if (oAscends != null && oAscends.Count() != 0) {
			return true;
		}
		return false;
	}

	public BillMetaAscends getAscends(BillMetaField oFld) {
		BillMetaAscends oAscends = this.getBillViewer().getMetaTable().MetaAscends;
		if (oAscends == null) {
			return null;
		}

		// An expanded field that has a linked data field is looked up through the linked field.
		// oFld must not be null.
		if (oFld.Expand && oFld.getLinkDataFld() != null) {
			oAscends = oAscends.selectAscends(oFld.getLinkDataFld());
		} else {
			oAscends = oAscends.selectAscends(oFld);
		}
		return oAscends;

	}

	public void cltDblClick(int gridIndex, int rowIndex, int colIndex) {
		String name = GridRowColIndex.getGridKey(gridIndex, rowIndex, colIndex);
		if (!StringUtil.isBlankOrNull(name)) {
			pCltDblClick(name);
		}
	}

	public void dtlCltRClick(int gridIndex, int rowIndex, int colIndex, String ascendName) throws Throwable {
		billViewer.setActiveGridRow(gridIndex, rowIndex);
		BillUIForm oUIForm = billViewer.getBillUIForm();
		BillMetaField oFld = oUIForm.getCellField(gridIndex, rowIndex, colIndex);
		if (oFld != null) {
			if (oFld.FieldType == EBillFieldType.ebftSelect) {
				// If ascendName is not a number, the option falls back to 4. selectAll ignores 4,
				// so no value changes.
				int selectOpt = 4;
				try {
					selectOpt = Integer.parseInt(ascendName);
				} catch (Throwable e) {
					selectOpt = 4;
					DebugUtil.error(e);
				}
				selectAll(oFld, selectOpt);
			} else {
				pDoCltRClick(oFld, ascendName);
			}
		}
	}

	/**
	 * Option 1 sets every enabled data row to 1, option 2 toggles between 0 and 1, and option 3
	 * sets it to 0. Fixed and subtotal rows are skipped.
	 */
	public void selectAll(BillMetaField metaField, int selectOpt) {

		BKBookmark bkmk = null;
		int oldActiveRow = billViewer.getActiveRow();
		int columnIndex = this.pGetGridCol(metaField);
		// The upper bound is inclusive. Rows without a bookmark are still processed.
		for (int i = billViewer.getFirstDataRow(); i <= billViewer.getActiveGridRows(); i++) {
			billViewer.setActiveRow(i);
			bkmk = billViewer.getBookMark(billViewer.getActiveGrid(), i);
			if (bkmk == null || (!(bkmk.isFixRow()) && !(bkmk.isSubTotal()))) {
				if (billForm.getCellEnable(mlActiveGrid, i, columnIndex)) {
					try {
						int value;
						switch (selectOpt) {
						case 1:// select
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(1));
							break;
						case 2:// revert
							value = VarUtil.toInt(billViewer.getValue(metaField));
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(value == 1 ? 0 : 1));
							break;
						case 3:// cancel
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(0));
							break;
						default:
							break;
						}
					} catch (Throwable e) {
						// A failure on one row is logged and the loop moves on to the next row.
						DebugUtil.error(e);
					}

				}
			}
		}
		// The row that was active before the loop is restored after it ends.
		billViewer.setActiveRow(oldActiveRow);
		billViewer.getBillForm().repaint();
	}

	private void pDoCltRClick(BillMetaField oFld, String ascendName) throws Throwable {

		BillMetaAscends oAscends = getAscends(oFld);

		if (oAscends != null) {
			if (oAscends.Count() == 0) {
				return;
			}
			// An unknown ascend name does nothing.
			BillMetaAscend oAscend = oAscends.Item(ascendName);
			if (oAscend == null) {
				return;
			}
			// Triggers are separated by semicolons and evaluated in order, with oFld as the
			// current field.
			String[] asTrigger = BillHelper.SplitSemicolonParse(oAscend.Trigger);
			BillMetaField oldField = getBillViewer().SetCurFld(oFld);
			for (int l = 0; l < asTrigger.length; l++) {
				getBillViewer().getUIExp().evaluate(asTrigger[l], "计算" + asTrigger[l]);
			}
			getBillViewer().RestoreCurFld(oldField);
		}
	}

	public int getSelectedDtl(LinkedList<BKBookmark> aDtlBkmk, int gridIndex, String formula, boolean selectAll,
			ArrayList<Integer> arrRow, int tableIndex) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		ArrayList<Integer> arrGrid = new ArrayList<Integer>();
		// A table index other than -1 takes precedence over gridIndex. A gridIndex of -1 selects
		// every grid.
		if (tableIndex != -1) {
			metaTable.GetGridIndexArrayByTableIndex(tableIndex, arrGrid);
		} else {
			if (gridIndex == -1) {
				for (int i = 0; i < metaTable.GetGridCount(); i++) {
					arrGrid.add(i);
				}
			} else {
				if (gridIndex >= metaTable.GetGridCount()) {
					// An out-of-range grid returns 0 without adding any bookmark.
					return 0;
				}
				arrGrid.add(gridIndex);
			}
		}
		return pGetSelectedDtl(aDtlBkmk, arrGrid, formula, selectAll, arrRow);
	}

   /**
    * Appends to arrRow and aDtlBkmk in step, one entry per accepted row, and returns how many were
    * added. Grids without a select field add nothing. The active grid and row are moved while
    * scanning and restored before returning.
    */
   private int pGetSelectedDtl(LinkedList<BKBookmark> aDtlBkmk, ArrayList<Integer> arrGrid, String formula, boolean selectAll, ArrayList<Integer> arrRow) throws Throwable {

      if (arrGrid.isEmpty()) {
         return 0;
      }

      boolean nullSelected = false;
      int selectedCount = 0;
      BillMetaLinkedTable metaTable = billViewer.getMetaTable();

      ArrayList<BillMetaField> arrSelectFld = new ArrayList<BillMetaField>();
      boolean formulaResult = false;
      boolean hasSelect = false;
      BillMetaField oFld = null;
      int i;

      // arrSelectFld holds the first select-type field of each grid, or null, at the same index as
      // arrGrid.
      for (i = 0; i < arrGrid.size(); i++) {
         int nGrid = arrGrid.get(i);
         arrSelectFld.add(null);
         hasSelect = false;
         //遍历明细字段
         BillMetaFieldCollection dtlFields = metaTable.getDtlFields(nGrid);
         for (int j = 0; j < dtlFields.Count(); j++) {
            oFld = dtlFields.Item(j);
            if (oFld.FieldType == EBillFieldType.ebftSelect) {
               hasSelect = true;
               arrSelectFld.set(i, oFld);
               break;
            }
         }
      }
      GridAndRows old = getActiveGridAndRows();
      BKBookmark bkmk = null;
      int rowCount = 0;
      BillFormRow2 row = null;
      BillFormTableModel2 model = null;
      // 在全选时判断该表是否需要将未加载的数据给加载
      for (i = 0; i < arrGrid.size(); i++) {
         int nGrid = arrGrid.get(i);
         model = billForm.getGrid(nGrid).getModel();
         oFld = arrSelectFld.get(i);
         if (oFld != null) {
            billViewer.setActiveGrid(nGrid);
            int rowIndex = -1;
            if (selectAll) {
               nullSelected = true;
               rowCount = billViewer.getActiveGridRows();
               for (rowIndex = billViewer.getFirstDataRow(); rowIndex < rowCount; rowIndex++) {
                  row = model.getRowByIndex(rowIndex);
                  if (row.isDataHasLoaded() && VarUtil.toBoolean(billViewer.getValue(oFld))) {
                     nullSelected = false;
                     break;
                  }
               }
               if (nullSelected) {
                  // 没有已选中行，那么所有未加载数据行都应被加载
                  break;
               }
            }
         }
      }

      for (i = 0; i < arrGrid.size(); i++) {
         int nGrid = arrGrid.get(i);
         model = billForm.getGrid(nGrid).getModel();
         oFld = arrSelectFld.get(i);
         if (oFld != null) {
            billViewer.setActiveGrid(nGrid);
            // 循环明细，收集所有选中且满足条件的行
            model = billForm.getGrid(nGrid).getModel();
            rowCount = billViewer.getActiveGridRows();
            for (int rowIndex = billViewer.getFirstDataRow(); rowIndex <= rowCount; rowIndex++) {
               billViewer.setActiveRow(rowIndex);
               row = model.getRowByIndex(rowIndex);
               bkmk = billViewer.getBookMark();
               boolean selected = nullSelected;
               if (!selected && row.isDataHasLoaded()) {
                  selected = VarUtil.toBoolean(billViewer.getValue(oFld));
               }
               if (selected) {
                  // Loads the row first so its bookmark and the formula both see the loaded data.
                  if (!row.isDataHasLoaded()) {
                     showDtlLineByRow(nGrid, model, rowIndex);
                     bkmk = billViewer.getBookMark();
                  }
                  // A null or empty formula accepts every selected row.
                  if (formula != null && !formula.isEmpty()) {
                     formulaResult = billViewer.evaluateBooleanExp(formula, "在GetSelectedDtl方法中计算用户设置的选择行条件", false);
                  } else {
                     formulaResult = true;
                  }
                  if (formulaResult) {
                     arrRow.add(rowIndex);
                     aDtlBkmk.add(bkmk);
                     selectedCount++;
                  }
               }
            }
         }
      }
      // Puts back the active grid and row moved by setActiveGrid and setActiveRow above.
      restoreActiveGridAndRows(old);
      return selectedCount;
   }

   /**
    * Copies the value just edited in a cell to the other selected detail rows of the active grid.
    * This happens only when the edited row is itself selected, the form is not read-only, the
    * table is a bill or multi-bill, and the column maps to a non-select field.
    */
   private void pSetOtherDtlSame(int gridIndex, int rowIndex, int columnIndex) throws Throwable {
      
      Object vUIValue = null;
      Object vTempValue = null;
      BillMetaField oFld = null;
      BillMetaUIGridCell metaGridCell = null;
      BillMetaLinkedTable metaTable = billViewer.getMetaTable();
      //只适应单据模式
      if (isReadOnly()) {
         return;
      }
      if (!(metaTable.TableType == EBillTableType.ebttBill || metaTable.TableType == EBillTableType.ebttMultiBill))
         return;

      oFld = pGetGridField(columnIndex);
      String sCaption = null;
      if (oFld != null) {
         //选择字段不做处理
         if (oFld.FieldType == EBillFieldType.ebftSelect)
            return;
         vUIValue = billForm.getCellValue(gridIndex, rowIndex, columnIndex);
         metaGridCell = (BillMetaUIGridCell) oFld.ControlObj;

         //如果是代码字段，则特殊处理
         int nIndex = -1;
         // For an item-prop combo, the caption is kept so each target row can look its data up by
         // caption. A value that is in the list but has an empty caption stops the copy. A value
         // not found in the list leaves sCaption null, and the raw UI value is copied instead.
         if (oFld.FieldType == EBillFieldType.ebftItemProp) {
            vTempValue = getValue(oFld);
            //如果是下拉列表框，则取出标题进行处理
            if (metaGridCell.CellType == EGridColType.eGCT_COMBOLIST) {
               nIndex = billForm.findComboIndexByData(gridIndex, rowIndex, columnIndex, vUIValue);
               if (nIndex != -1) {
                  sCaption = billForm.getComboItemCapation(gridIndex, rowIndex, columnIndex, nIndex);
                  if ((sCaption == null) || sCaption.isEmpty()) {
                     return;
                  }
               }

            }
         }
      } else {
         return;
      }

      //循环明细，对所有的选择为真的都设置相同的值
      if (oFld != null) {
         LinkedList<BKBookmark> aBkmk = new LinkedList<BKBookmark>();
         ArrayList<Integer> aRow = new ArrayList<Integer>();

         int nCount = 0;
         boolean selCurDtl = false;
         GridAndRows old = this.getActiveGridAndRows();

         int oldActiveGrid = mlActiveGrid;
         int oldActiveRow = getActiveRow();
         boolean hasSelect = false;

         BillMetaFieldCollection dtlFields = metaTable.getDtlFields(oldActiveGrid);
         BillMetaField oDtlFld = null;
         for (int i = 0; i < dtlFields.Count(); i++) {
            oDtlFld = dtlFields.Item(i);
            if (oDtlFld.FieldType == EBillFieldType.ebftSelect) {
               hasSelect = true;
               break;
            }
         }
         if (hasSelect) {
            nCount = this.getSelectedDtl(aBkmk, oldActiveGrid, "", false, aRow, -1);
         }
         if (nCount > 0) {
            selCurDtl = false;
            for (Iterator<Integer> itRow = aRow.iterator(); itRow.hasNext();) {
               Integer row = itRow.next();
               // If the edited row is not among the selected rows, nothing is copied.
               if (row.equals(oldActiveRow)) {
                  selCurDtl = true;
                  break;
               }
            }
            if (selCurDtl) {
               for (Iterator<Integer> itRow = aRow.iterator(); itRow.hasNext();) {
                  Integer row = itRow.next();
                  if (row.equals(oldActiveRow)) {
                     continue;
                  }
                  billViewer.setActiveRow(row);

                  // Disabled cells in target rows are left unchanged.
                  if (billForm.getCellEnable(mlActiveGrid, row, columnIndex)) {
                     // The caption is read from the edited row, not the target row.
                     sCaption = billForm.getCellCaption(mlActiveGrid, oldActiveRow, columnIndex);
                     if (oFld.FieldType == EBillFieldType.ebftItemProp) {

                     }
                     //如果当前处理的是CODE字段，则直接处理
                     if ("CODE".equalsIgnoreCase(oFld.getItemPropKey())) {
                        setValue(oFld, true, true, false, vTempValue);
                     } else {

                        if (metaGridCell.CellType == EGridColType.eGCT_COMBOLIST && sCaption != null && !sCaption.isEmpty()) {

                           // The data is resolved in the edited row's combo list; if the caption
                           // is not found there, the target row is left unchanged.
                           String data = billForm.findComboDataByCaption(mlActiveGrid, oldActiveRow, columnIndex, sCaption);
                           if (data != null) {
                              setValue(oFld, true, true, false, data);
                           }

                        } else {
                           setValue(oFld, true, true, false, vUIValue);
                        }
                     }
                  }

               }
            }
         }
         this.restoreActiveGridAndRows(old);
      }
   }

	/**
	 * Grows the active grid by one row per bookmark and binds each bookmark to a row before
	 * showing it. Row indexes start at nRows - 1. For example, with nRows = 5 and two bookmarks,
	 * the grid becomes 7 rows, rows 4 and 5 get the bookmarks, and defaults are applied to row 6.
	 */
	public void fPasteLines(Vector<BKBookmark> avBkmk) throws Throwable {
		int nRows = getBillForm().getGridRowCount(mlActiveGrid);
		getBillForm().setGridRowCount(mlActiveGrid, nRows + avBkmk.size());
		BKBookmark bkmk = null;
		BillFormTableModel2 model = billForm.getGrid(mlActiveGrid).getModel();
		BillFormRow2 row = null;

		for (int i = 0; i < avBkmk.size(); i++) {
			row = model.getRowByIndex(nRows + i - 1);
			// Marked not loaded so the row is filled from its new bookmark when shown.
			row.setDataLoaded(false);

			bkmk = avBkmk.get(i);
			row.bookmark = bkmk;

			setRowBookMark(mlActiveGrid, nRows + i - 1, bkmk);
			showDtlLineByRow(mlActiveGrid, model, nRows + i - 1);

		}
		fSetRowDefault(mlActiveGrid, nRows + avBkmk.size() - 1);

	}

   /**
    * @param ui 单据UI
    * @param sValue 查找条件
    * @throws Throwable 
    */
   public void UIFindValue(BillViewer ui, String sValue) throws Throwable {        
      UIFindValue(ui, sValue, true, "", 0, false);
   }

   /**
    * @param ui 单据UI
    * @param sValue 查找条件
    * @param bFindHead 是否查找表头
    * @throws Throwable 
    */
   public void UIFindValue(BillViewer ui, String sValue, boolean bFindHead) throws Throwable {   
      UIFindValue(ui, sValue, bFindHead, "", 0, false);
   }

   /**
    * @param ui 单据UI
    * @param sValue 查找条件
    * @param bFindHead 是否查找表头
    * @param completeMatched 是否精确匹配
    * @throws Throwable 
    */
   public void UIFindValue(BillViewer ui, String sValue, boolean bFindHead, boolean completeMatched) throws Throwable {
      UIFindValue(ui, sValue, bFindHead, "", 0, completeMatched);
   }

   /**
    * @param ui 单据UI
    * @param sValue 查找条件
    * @param bFindHead 是否查找表头
    * @param sFindFldKey 所有还需要查找的字段，逗号","分隔
    * @param lStartGrid 表格查找时有效，从哪一个表格开始查找
    * @param completeMatched 是否精确匹配
    * @return 是否找到
    * @throws Throwable 
    */
   public boolean UIFindValue(BillViewer ui, String sValue, boolean bFindHead, String sFindFldKey, int lStartGrid,
         boolean completeMatched) throws Throwable {
      return this.UIFindValue(ui, sValue, bFindHead, sFindFldKey, lStartGrid, completeMatched, false);
   }

   /**
    * @param ui 单据UI
    * @param sValue 查找条件
    * @param bFindHead 是否查找表头
    * @param sFindFldKey 所有还需要查找的字段，逗号","分隔
    * @param lStartGrid 表格查找时有效，从哪一个表格开始查找
    * @param completeMatched 是否精确匹配
    * @param focusRow 找到后是否定位到行
    * @return 是否找到
    * @throws Throwable 
    */
   public boolean UIFindValue(BillViewer ui, String sValue, boolean bFindHead, String sFindFldKey, int lStartGrid,
         boolean completeMatched, boolean focusRow) throws Throwable {
      BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
      BillMetaField oFld = null;
      String sFldValue = "";
      String[] aFindFldKey = StringUtil.split(sFindFldKey, ",");

      // Empty search text returns false without moving focus.
      if (sValue.length() == 0) {
         return false;
      }

      if (bFindHead) {
         for (int i = 0; i < aFindFldKey.length; i++) {
            if ((aFindFldKey[i].length() != 0) && oTable.HeadFields.exists(aFindFldKey[i])) {
               oFld = oTable.HeadFields.Item(aFindFldKey[i]);
               sFldValue = ui.getBillForm().getHeadCaption(oFld.Key);

               // Matching ignores case: substring unless completeMatched, equality when
               // completeMatched.
               if ((!completeMatched && (sFldValue.toUpperCase().indexOf(sValue.toUpperCase()) != -1))
                     || (completeMatched && (sFldValue.equalsIgnoreCase(sValue)))) {
                  ui.getBillForm().setHeadFocus(aFindFldKey[i]);
                  return true;
               }
            } else if (aFindFldKey[i].length() == 0) {
               for (BillMetaField field : oTable.HeadFields.values()) {

                  sFldValue = ui.getBillForm().getHeadCaption(field.Key);

                  if ((!completeMatched && (sFldValue.toUpperCase().indexOf(sValue.toUpperCase()) != -1))
                        || (completeMatched && (sFldValue.equalsIgnoreCase(sValue)))) {
                     ui.getBillForm().setHeadFocus(field.Key);
                     return true;
                  }
               }
            }
         }

      } else {
         int iGridCount = oTable.GetGridCount();
         int iColCount = 0;
         int iRows = 0;
         int iOldActiveGrid = ui.getActiveGrid();
         int iOldActiveRow = ui.getActiveRow();
         int iStartRow = 0;

         // Grids before lStartGrid are never searched. In the previously active grid the search
         // begins after the active row and then wraps round to rows 2 up to that row. For example,
         // with active row 5 of 10 rows it checks rows 6 to 9, then 2 to 5. Other grids, or no
         // active row (-1), are searched from row 2. The active grid and row are left where the
         // search stopped.
         for (int i = lStartGrid; i < iGridCount; i++) {
            ui.setActiveGrid(i);
            if (i == iOldActiveGrid) {
               if (iOldActiveRow == -1) {
                  iStartRow = 1;
               } else {
                  iStartRow = iOldActiveRow;
               }
            } else {
               iStartRow = 1;
            }
            iColCount = ui.getBillForm().getGridColumnCount(i);
            iRows = ui.getBillForm().getGridRowCount(i);

            for (int iRow = iStartRow + 1; iRow < iRows; iRow++) {
               if (pFindGridUIValue(ui, oTable, iColCount, i, iRow, sValue, sFindFldKey, completeMatched, focusRow)) {
                  return true;
               }
            }

            for (int iRow = 2; iRow <= iStartRow; iRow++) {
               if (pFindGridUIValue(ui, oTable, iColCount, i, iRow, sValue, sFindFldKey, completeMatched, focusRow)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Loads the row if needed so the captions reflect its data. Without keys, only visible columns
    * bound to a field with a control are compared. With keys, the listed columns are compared
    * whether visible or not, and keys with no column are skipped. A hit expands tree ancestors,
    * focuses the row or cell and scrolls it into view.
    */
   private boolean pFindGridUIValue(BillViewer ui, BillMetaLinkedTable oTable, int iColCount, int iGrid, int iRow,
         String sValue, String sFindFldKey, boolean completeMatched, boolean focusRow) throws Throwable {
      String sFldValue = "";
      ui.setActiveRow(iRow);
      BillFormRow2 row = this.getRow(iGrid, iRow);
      if (row.isNeedLoadData()) {
         showDtlLineByRow(iGrid, null, iRow);
      }
      BillFormGrid2 grid = ui.getBillForm().getGrid(iGrid);

      if (sFindFldKey.length() == 0) {

         for (int iCol = 0; iCol < iColCount; iCol++) {
            if (ui.getBillForm().getColumnVisible(iGrid, iCol)) {
               String sColKey = ui.getBillForm().getGridColumnKey(iGrid, iCol);

               if (oTable.MetaFields.exists(sColKey)) {
                  if (oTable.MetaFields.Item(sColKey).ControlObj != null) {
                     sFldValue = ui.getBillForm().getCellCaption(iGrid, iRow, iCol);

                     if ((!completeMatched && (sFldValue.toUpperCase().indexOf(sValue.toUpperCase()) != -1))
                           || (completeMatched && (sFldValue.equalsIgnoreCase(sValue)))) {
                        gridTreeExpandParentRow(ui, iGrid, iRow);
                        if (focusRow) {
                           ui.getBillForm().setFocusRow(iGrid, iRow);
                        } else {
                           ui.getBillForm().setFocusCell(iGrid, iRow, iCol, false);
                        }
                        grid.fireResize();
                        grid.ensureVisible(iRow, iCol);
                        return true;
                     }
                  }

               }
            }

         }
      } else {
         String[] aFindFldKey = StringUtil.split(sFindFldKey, ",");

         for (int i = 0; i < aFindFldKey.length; i++) {
            // 获得字段所在列
            int iCol = ui.getBillForm().getColumnIndexByKey(iGrid, aFindFldKey[i]);

            if (iCol >= 0) {
               sFldValue = ui.getBillForm().getCellCaption(iGrid, iRow, iCol);

               if ((!completeMatched && (VarUtil.toString(sFldValue).toUpperCase().indexOf(sValue.toUpperCase()) != -1))
                     || (completeMatched && (sFldValue.equalsIgnoreCase(sValue)))) {
                  gridTreeExpandParentRow(ui, iGrid, iRow);
                  if (focusRow) {
                     ui.getBillForm().setFocusRow(iGrid, iRow);
                  } else {
                     ui.getBillForm().setFocusCell(iGrid, iRow, iCol, false);
                  }
                  grid.fireResize();
                  grid.ensureVisible(iRow, iCol);
                  return true;
               }
            }
         }
      }

      return false;
   }
   
   /**
    * Expands each ancestor in turn until the parent index is 0 or less; grids without a tree field
    * are untouched.
    */
   private void gridTreeExpandParentRow(BillViewer ui, int gridIndex, int parentRow) {
      BillMetaField treeField = ui.getMetaTable().getUIGrid(gridIndex).GridTreeField;
      if(treeField != null) {
         BillFormGrid2 treeGrid = ui.BFUI().getGrid(gridIndex);
         while (parentRow > 0) {
            treeGrid.expandRow(parentRow);
            parentRow = treeGrid.getParentRowIndex(parentRow);
         }
      }
   }
   
	public void resetBillForm() {
		try {
			billForm.reset();
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

   /**
    * The live map, null before timers start and after they stop.
    */
   public HashMap<Integer, BillUITimerAction> getMapTimerAction() {
      return this.mapTimerAction;
   }

   /**
    * Runs only while no map exists. Only tasks whose AutoStart expression is true are added, keyed
    * by task key. In web-mid mode the action is recorded but no timer is registered, so its timer
    * ID stays 0. With no tasks the map stays null.
    */
   public void startTimerTask() {
      BillViewer viewer = this.getBillViewer();
      BillMetaLinkedTable metaTable = viewer.getMetaTable();
      BillMetaTimerTasks tasks = metaTable.MetaTimerTasks;
      if (tasks != null && (this.mapTimerAction == null)) {
         int count = tasks.Count();
         if (count > 0) {
            this.mapTimerAction = new HashMap<Integer, BillUITimerAction>();
            BillMetaTimerTask task = null;
            BillUITimerAction timerAction = null;
            for (int i = 0; i < count; i++) {
               task = tasks.Item(i);
               boolean autoStart = viewer.evaluateBooleanExp(task.AutoStart, "calc auto start", false);
               if (autoStart) {
                  timerAction = new BillUITimerAction(this, task.Action, task.TaskKey);
                  if (!App.isWebMid()) {
                     int timerID = TimerMgr.INSTANCE.addTimerTask(task.Period, timerAction, true);
                     timerAction.setTimerID(timerID);
                  }
                  this.mapTimerAction.put(task.TaskKey, timerAction);
               }
            }
         }

      }
   }

   /**
    * Unregisters every timer and drops the map so a later start rebuilds it from the metadata.
    */
   public void stopTimerTask() {
      if (this.mapTimerAction != null) {
         if (!App.isWebMid()) {
            Iterator<BillUITimerAction> it = mapTimerAction.values().iterator();
            BillUITimerAction timerAction = null;
            while (it.hasNext()) {
               timerAction = it.next();
               TimerMgr.INSTANCE.removeTimerTask(timerAction.getTimerID());
            }
         }
         this.mapTimerAction.clear();
         this.mapTimerAction = null;
      }
   }

   /**
    * A task key already in the map is left alone, so repeated calls register one timer.
    */
   public void startTimeTask(int taskKey) {
      if (this.mapTimerAction == null) {
         startTimerTask();
      }
      BillUITimerAction action = this.mapTimerAction.get(taskKey);
      if (action == null) {

         BillMetaLinkedTable metaTable = billViewer.getMetaTable();
         BillMetaTimerTask task = metaTable.MetaTimerTasks.getTaskByKey(taskKey);
         if (task != null) {
            BillUITimerAction timerAction = new BillUITimerAction(this, task.Action, task.TaskKey);
            if (!App.isWebMid()) {
               int timerID = TimerMgr.INSTANCE.addTimerTask(task.Period, timerAction, true);
               timerAction.setTimerID(timerID);
            }
            this.mapTimerAction.put(task.TaskKey, timerAction);
         }

      }
   }

   public void stopTimerTask(int taskKey) {

      BillUITimerAction timerAction = this.mapTimerAction.get(taskKey);
      if (timerAction != null) {
         if (!App.isWebMid()) {
            TimerMgr.INSTANCE.removeTimerTask(timerAction.getTimerID());
         }
         // Removed by the action's own task key, which equals the key it was stored under.
         this.mapTimerAction.remove(timerAction.getTaskKey());
      }
   }

   public void redrawGrid(int gridIndex) {
      BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
      grid.redraw();
   }
   
   @Override
	public String getMetaKey() {
		return this.billViewer.getMetaKey();
	}

   @Override
	public void setViewerMgr(IBillViewerManager viewerMgr) {
		this._viewerMgr = (IBillViewerMgr) viewerMgr;
	}

   @Override
	public  IBillViewerMgr getViewerMgr() {
		return this._viewerMgr;
	}

	@Override
	public boolean isOpenOnce() {
		return false;
	}

	@Override
	public int getToolGroupIndex() {
		return 0;
	}
	@Override
	public void showToolBar(boolean b) {
		if(this.toolBar != null) {
			this.toolBar.setVisible(b);
			// Lays the container out again so the space of the shown or hidden toolbar is updated.
			this.revalidate();
		}
	}
	@Override
	public boolean isToolBarVisible() {
		if(this.toolBar != null)
			return this.toolBar.isVisible();
		return false;
	}
	
	/**
	 * 清除引用和对象，协助垃圾回收器进行回收
	 */
	public void clear() {
		if(this.billForm != null ) {
			this.billForm.clear(false);
			this.billForm = null;
		}
		setBillViewer(null);
		this.getCellStatusManager().setBillViewer(null);
		this.cellStatusManager = null;
		// 清空自己的相关变量
		removeAll();
	}
	
	/**
	 * 子类需要释放的变量，在这里释放
	 */
	protected void removeAll() {
		;
	}
	@Override
	public boolean isDenyClose() { // 单据模板上是否设置禁止关闭
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		return metaTable.DenyClose;
	}
	
	public static void doSetTabVisible(BillViewer ui,PanelContainer container,String panelKey,boolean visible)throws Throwable{
		IBillFormPanel cp = container.getPanel(panelKey);
		if(cp!=null){
			IBillFormPanel parentPanel = cp.getParentPanel();
			if(parentPanel!=null){
				// The panel change is reported and the tab panel laid out again only when
				// setPanelVisible returns true. A key with no panel, or a panel with no parent, is
				// ignored.
				if(cp.setPanelVisible(visible)){
					ui.getBillUIForm().changePanelVisible(panelKey);
					parentPanel.layoutTabPanel();
				}
			}
		}
	}
	
	public static void doSetFocusTab(BillViewer ui,String panelKey,int index,boolean refVisible){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp!=null){
			IBillFormPanel parentPanel = cp.getParentPanel();
			if(parentPanel!=null){
				IBillFormPanel focusPanel = null;
				// With refVisible the index counts only visible tabs, so hidden tabs are skipped
				// when finding the panel.
				if(refVisible){
					focusPanel = parentPanel.getVisiblePanelAt(index);
				}else{
					focusPanel = parentPanel.getPanelAt(index);
				}
				if(focusPanel!=null){
					parentPanel.setFocusPanel(focusPanel);
				}
			}
		}
	}
	
	/**
	 * Throws BKError for an unknown key. The parent focuses the wrapper panel, not the panel
	 * itself.
	 */
	public static void doSetFocusTab(BillViewer ui,String panelKey){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp==null){
			throw new BKError("PanelKey:"+panelKey+"不存在.");
		}
		IBillFormPanel parentPanel = cp.getParentPanel();
		if(parentPanel!=null){
			parentPanel.setFocusPanel(cp.getWrapperPanel());
		}
	}	
	
	public static boolean isFocusTab(BillViewer ui,String panelKey){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp==null){
			throw new BKError("PanelKey:"+panelKey+"不存在.");
		}
		// A panel with no parent is never the focused tab. Any parent is cast to BillFormTabPanel,
		// and names are compared ignoring case.
		IBillFormPanel parentPanel = cp.getParentPanel();
		if(parentPanel!=null){
			BillFormTabPanel tabPanel = (BillFormTabPanel)parentPanel;
			//板块内也有TabPanel;
			IBillFormPanel selTabPanel = tabPanel.getPanelAt(tabPanel.getSelectedIndex());
			return panelKey.equalsIgnoreCase(selTabPanel.getPanelName());
		}
		return false;
	}
	
	/**
	 *  检查字段是否有效
	 * */
	public boolean existField(int gridIndex,int rowIndex ,BillMetaField metaFld  ,BKBookmark bookmark) throws Throwable{
		// A field exists in a grid cell only for its own row kind: data-row fields on ordinary
		// rows, group-row fields on subtotal rows, fix-row fields on fix rows. Head fields and
		// fields with no location never match, and a null bookmark is looked up from the grid and
		// row.
		EBillFieldLocation location = metaFld.getUILocation();
		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone){
			return false;
		}
		if(bookmark ==null){
			bookmark = getRowBookMark(gridIndex, rowIndex);
		}

		if (location == EBillFieldLocation.ebflUIDataRow){			
			// With no bookmark to inspect, a data-row field is taken to exist.
			if(bookmark  == null){
				return true;
			}
			return (!(bookmark.isFixRow() || bookmark.isSubTotal())) ;
		} else if (location == EBillFieldLocation.ebflUIGroupRow){			
			return bookmark.isSubTotal();				
		} else if ((location == EBillFieldLocation.ebflUIFixRow)){						
			BillDocument doc = getBillDoc();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
			// When fix rows carry bookmarks, the answer comes from the expanded row set rather
			// than from the row index.
			if(metaGrid.isFixRowHasBookmark()){
				BKRowSet virtualRst = doc.getRst(metaGrid.ExpandTblIndex);
				String rstStatus = virtualRst.getRowSetStatus(); 
				// Moving the expanded row set to the bookmark changes its status, so the status is
				// saved first and put back once the row matrix entry has been read.
				virtualRst.setBookMark(bookmark);
				Row row = (Row)virtualRst.bkGetObject("fieldMatrixRow__");
				virtualRst.setRowSetStatus(rstStatus); // 恢复原状.
				// This compares references, so it holds only when the cell's field is this same
				// meta field object.
				return (metaFld ==row.get(metaFld.getColIndexInExpandedGrid()).getField());
			}else{			
				if(!bookmark.isFixRow()) return false;
				int metaFixRowIndex = rowIndex;				
				// Fix rows after the data rows are mapped back to a metadata fix-row index by
				// removing the data row count. With 2 leading fix rows and 10 data rows, row 13
				// becomes 3. An index equal to the leading count is not shifted.
				if (metaFixRowIndex> metaGrid.rows.preFixRowCount()){
					metaFixRowIndex = metaFixRowIndex - getGridRows(gridIndex);
				}
				BillMetaUIGridFixRow fixRow = metaGrid.rows.getFixRowByRow(metaFixRowIndex);
				return fixRow.getColFields().contains(metaFld);
			}			
		} 
		
		return false;
	}
	/****
	 * 获取单据类型
	 */
	public int getBillID(){
		int billID = -1;
		try {
			billID =  this.getBillDoc().getBillID();
			return billID;
		} catch (Throwable e) {
			// Any failure while reading the document is rethrown through BKException.dealEx, so
			// callers never get the -1 default.
			throw BKException.dealEx(e);
		}
		
	}
	@Override
	public FocusTraversalPolicy getFocusTraversalPolicy(){
		if(billForm!=null)
			return this.billForm.getFocusTraversalPolicy();
		return null;
	}
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
	    return false;
	}
	public void setVisible(boolean b){
		_visible = b;
	}
	
	@Override
	public boolean isFormVisible() {
		return _visible;
	}
	/**
	 * These component-style methods do nothing. Painting, sizing and layout belong to the host
	 * component, and toHostComponent returns null here.
	 */
	public Font getFont(){ return null; }
	public void add(Component co,CellConstraints c){}
	public void setSize(Dimension d){}
	public void setPreferredSize(Dimension d){}
	public void updateUI(){}
	public void paint(Graphics g){}
	
	public void repaint(long tm,int x,int y,int width,int height){}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getMetaKey()).append(":");
		sb.append(super.toString());
		return sb.toString();
	}
	
	public void repaint(){
		
	}
	public void validate(){
		
	}
	public void revalidate(){
		
	}
	/**
	 * WEB下布局
	 * */
	public void doBrowserLayout() {
		if (this.billForm==null) return;
		boolean doBrowser = false;
		
		for (IBillFormPanel panel : (Collection<IBillFormPanel>) this.billForm.getPanelContainer().getAllPanel().values()) {
			if (panel instanceof BillFormPanel) {
				doBrowser = ((BillFormPanel)panel).doBrowserLayout();
				// This flag is sticky. Once any BillFormPanel reports true it stays true, though
				// every panel is still laid out.
				if (!this.doBrowserLayout)
					this.doBrowserLayout = doBrowser; // 缓存
			}
		}
	}
	
	@Override
	public JComponent toHostComponent() {
		return null;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	//
	// 事件响应类 Handle
	// 
	// ////////////////////////////////////////////////////////////////////////////////////////
	class Handle implements BillFormListener{
		@Override
		public void buttonClicked(final String name) {
	    	try {
	    		// Handlers run through the debug thread manager. If its class cannot be loaded,
	    		// the error is only logged and the click is dropped.
	    		DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " buttonClicked", getBillViewer()) {					
					@Override
					public void runNoThrows() {
						buttonClicked_(name);						
					}
				});				
	    	}catch(java.lang.NoClassDefFoundError e){
	    		DebugUtil.error(e);
	    	}
	    }		
		public void buttonClicked_(final String name) {
			try{
                BillMetaField metaFld = null;
                // A name that parses as a grid cell index makes that grid, row and column active
                // before the field is taken. Any other name is looked up as a head field.
                GridRowColIndex index= GridRowColIndex.getGridRowColIndex(name);
                
                // Holding the viewer lock keeps activation and the trigger together, so other
                // locked handlers cannot change the active grid or row in between.
                synchronized (billViewer) {
    				if(index!=null){
        		        activeGrid(index.gridIndex);
        		        pSetActiveRow(index.rowIndex);
        		        metaFld = pGetGridField(index.columnIndex);
    				}else{
    					metaFld = billViewer.getMetaTable().MetaFields.Item(name);			
    				}
    				ModUITrigger.processButtonClickTrigger(billViewer, metaFld);        				
				}
			}catch(Throwable e){
				App.showErrorBox(e);
			}
		}
		
		@Override
		public void unitChanged(final String name) {
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " unitChanged", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					unitChanged_(name);						
				}
			});	
		}
		
		private void unitChanged_(String name) {
			DebugUtil.debug("unitChanged:"+name);
			// Changes are ignored while the form is absent or loading. Otherwise the head input is
			// committed before UI status and new-row checks run, so both see the committed value.
			if(billForm==null||mbLoading) return;
			eventLog.fine("BillUIForm unitChanged:" + name);
			try {
				pCommitLastInputHead(name);
	    		doWillSetUIStatus();
	    		doWillAddNewRow();
			}catch(Throwable e){
				App.showErrorBox(e);
			}			
		}	
		@Override
		public void unitChanging(String name) {
			
		}
		
		@Override
		public void keyEnter(final String name) {	
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("keyEnter", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					keyEnter_(name);						
				}
			});				
		}		
		public void keyEnter_(String name) {
			try{
				DebugUtil.debug(">BillUIForm.keyEnter");
				boolean bExit=false;
				GridRowColIndex newIndex=GridRowColIndex.getGridRowColIndex(name);
				BillMetaField oFld=null;
				IDictionary oDic=null;
				if (newIndex!=null){					

					Object vCurValue=billForm.getCellValue(newIndex.gridIndex, newIndex.rowIndex, newIndex.columnIndex);
					// A null cell value is treated as empty text.
					if(vCurValue==null) vCurValue="";
					synchronized (billViewer) {
						Env env=App.getEnv(billViewer);						
						activeGrid(newIndex.gridIndex);
						pSetActiveRow(newIndex.rowIndex);
						oFld = pGetGridField(newIndex.columnIndex);			
						if (oFld != null){
							BillMetaUIGridCell oGridCol=(BillMetaUIGridCell)oFld.ControlObj;
							// Lookup on Enter applies only to item-property fields with an item
							// field key, and only when the cell is enabled and is an edit or
							// edit-button cell.
							if(oFld.FieldType==EBillFieldType.ebftItemProp&&oFld.getItemFieldKey().length()>0){
							 	String sTips = "计算 " + billViewer.getBillDoc().getMetaTable().Caption + " "+ oFld.Caption +"字段的可编辑属性";
								if(billViewer.getUIExp().evaluateBoolean(oGridCol.EnabledWhen,sTips)&&(oGridCol.CellType==EGridColType.eGCT_EDIT||oGridCol.CellType==EGridColType.eGCT_EDITBUTTON)){
									 int itemID = VarUtil.toInt(getValue(oFld.getItemFieldKey()));
									 String sDicFlt=getDictFldFilter(oFld.getItemField(),newIndex.rowIndex);
									 String sCurValue=(String)vCurValue;
														
									 boolean fNodeExist= BillUIItemFormula.fCheckNodeExist(billViewer, oFld, itemID, sCurValue);
									 // When no node matches the typed text, a dictionary search by
									 // that text is tried only for code-like keys or NAME
									 // properties. Otherwise lookup stops.
									 if (!fNodeExist){
									 	if((oFld.Key.toUpperCase().indexOf("CODE")>-1||oFld.getItemPropKey().equalsIgnoreCase("NAME"))){
									 		oDic=BKDictionarys.getDictInstance(env, oFld.getItemKey(), "", sDicFlt, false);
									 		IFilterData filter = oDic.newFilter(sDicFlt);
									 		itemID = oDic.locate( sCurValue,oFld.getItemPropKey(), filter, oFld.getItemMatchMask());
									 	}else{
									 		bExit=true;
										}
									 }
									 else{
									 	bExit=true;
									 }
									 if(!bExit&&itemID>0){
										int curItemID=(Integer) getValue(oFld.getItemFieldKey());
										// The same item found again only refreshes the shown
										// property. A different item is stored as the new item ID
										// and may add a new row.
										if(curItemID==itemID){
								 			//更新显示属性的内容
											oDic=BKDictionarys.getDictInstance(env, oFld.getItemKey(), "", sDicFlt, false);
											IFilterData filter = oDic.newFilter(sDicFlt);
									 		Object v = oDic.getFieldValue(curItemID, oFld.getItemPropKey(), filter);
									 		setValue(oFld.Key, false,true,true,v);
										}else{
									 		setValue(oFld.getItemFieldKey(), true,true,true, Integer.valueOf(itemID));
									 		addNewRow(mlActiveGrid,  BillUIForm.this.getActiveRow());
										}
									}
								}								
							}
						}					
					}
					// KeyEnter holds several triggers separated by ";", evaluated in order after
					// the lookup. Afterwards the other detail rows are synced from this cell.
					if(oFld!=null&&oFld.KeyEnter!=null&&!oFld.KeyEnter.isEmpty()){
						String[] asTrig = oFld.KeyEnter.split(";");
						for(int i=0;i<asTrig.length;i++){
							billViewer.getUIExp().evaluate(oFld, EControlProperty.epKeyEnter,asTrig[i],"");
						}
					}
					pSetOtherDtlSame(newIndex.gridIndex,newIndex.rowIndex,newIndex.columnIndex);
				}
				else{//表头
					oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(name);
					if(oFld!=null&&!oFld.KeyEnter.isEmpty()){
						String[] aTrig=StringUtil.split(oFld.KeyEnter, ";");
						for(int i=0;i<aTrig.length;i++){
							billViewer.getUIExp().evaluate(oFld, EControlProperty.epKeyEnter, aTrig[i], "");
						}
					}
				}
			}catch(Throwable e){
				App.showErrorBox(e);			
			}
		}
	
		@Override
		public void transferFocus(String name) {
			uiTransferFocus();
		}
		
		@Override
		public void cltDblClick(final String name) {
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " controlDoubleClick", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					pCltDblClick(name);						
				}
			});				
		}

		@Override
		public void cltRClick(String name) {
			// A right-click on a head field goes straight to the grid right-click handling. In a
			// grid, select fields get the selection menu instead.
			try{
	            GridRowColIndex newIndex=GridRowColIndex.getGridRowColIndex(name);
	            if (newIndex==null){
	            	BillMetaField oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(name);
	            	if (oFld!=null){
	            		BillUIAscend.GridRightClick(billViewer.getBillUIForm(),billViewer, oFld);							
	            	}
	                return;
	            }
	            synchronized (billViewer) {					
	            	BillMetaField oFld = pGetGridField(newIndex.columnIndex);
					if (oFld!=null){
						if (oFld.FieldType==EBillFieldType.ebftSelect){
							pSelPopMenu(billViewer,oFld);
						} else {
				            BillUIAscend.GridRightClick(billViewer.getBillUIForm(),billViewer, oFld);
						}
					}				
				}
			}catch(Throwable e){
				App.showErrorBox(e);
			}
			
		}
		
		class EMenuItems extends AbstractEnum{
			/**
			 * These values are passed to selectAll to choose the action.
			 */
			public static final int menuSelectAll = 1;
			public static final int menuReSelect = 2;
			public static final int menuDeSelectAll = 3;
			public static final int menuCancelSelect = 4;
		}
		
		class MenuActionListener implements ActionListener{
			int _selectedItem;
			BillViewer _ui = null;
			BillMetaField _field = null;
			public MenuActionListener(BillViewer ui,BillMetaField fld,int selectedItem){
				_ui = ui;
				_selectedItem = selectedItem;
				_field = fld;
			}
			@Override
			public void actionPerformed(ActionEvent arg) {
				selectAll(_field,_selectedItem);
			}
			
		}
		
        private void pSelPopMenu(BillViewer ui,BillMetaField oFld){
        	JPopupMenu popupMenu = new JPopupMenu();
        	JMenuItem selectAllMenu = new JMenuItem(App.t(getMetaKey(), "全选"));
        	JMenuItem reSelectMenu = new JMenuItem(App.t(getMetaKey(), "反选"));
        	JMenuItem deSelectAllMenu = new JMenuItem(App.t(getMetaKey(), "全不选"));
        	JMenuItem cancelSelectMenu = new JMenuItem(App.t(getMetaKey(), "取消"));
        	popupMenu.add(selectAllMenu);
        	popupMenu.add(reSelectMenu);
        	popupMenu.add(deSelectAllMenu);
        	popupMenu.add(cancelSelectMenu);
        	selectAllMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuSelectAll));
        	reSelectMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuReSelect));
        	deSelectAllMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuDeSelectAll));
        	cancelSelectMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuCancelSelect));
        	
        	popupMenu.setEnabled(true);      	
        	BillFormGrid2 grid = ui.getBillForm().getGrid(ui.getActiveGrid());  
        	// The menu is shown at the mouse position over the active grid. Nothing is shown if
        	// that grid is missing or the mouse is outside it.
        	if(grid==null||grid.getMousePosition()==null) return;
        	if(grid.getMousePosition()!=null) popupMenu.show(grid.toHostComponent(),grid.getMousePosition().x,grid.getMousePosition().y);
        }
		
		@Override
		public void dicBrowseButtonClick(int grid, int row, int col,RefParameter<Integer> result) {
			
			
		}
		@Override
		public void dicBrowseButtonClick(String name,RefParameter<Integer> result) {
			try {
				synchronized (billViewer) {					
					// On failure the error is shown and result is left unchanged.
					result.setValue(pDicBrowse(name,false,false));
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
		
		@Override
		public Object popupDicBrowse(int grid, int row, int col,
				Integer[] ids, String sFilter, String sBlurInput) {
			throw new RuntimeException("TODO billuiform popupDicBrowse grid");
		}
		@Override
		public Object popupDicBrowse(String name,Integer[] ids, String sFilter, String sBlurInput) {
			try {
				synchronized (billViewer) {					
					return pPopupDicBrowse(name,ids, sFilter, sBlurInput,false);	
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
				// Errors are shown to the user, and callers get null here and an empty array from
				// blurQuery, never an exception.
				return null;
			}
		}
		@Override
		public Integer[] blurQuery(int grid, int row, int col,
				IBlurQuery queryExecutor, String blurInput) {
			throw new RuntimeException("TODO billuiform blurQuery grid");
		}
		@Override
		public Integer[] blurQuery(String name,IBlurQuery queryExecutor, String blurInput) {
			try {				
				return pBlurQuery(name,queryExecutor,blurInput);	
			} catch (Throwable e) {
				App.showErrorBox(e);
				return new Integer[0];
			}
		}
		@Override
		public void editButtonClick(int grid, int row, int col) {
			
		}
		
		@Override
		public void editButtonClick(String name) {
			try {
				
				synchronized(billViewer){
				
				pDicBrowse(name);
				
				}
			
			} catch (Throwable e) {
				App.showErrorBox(e);

			}
		}

		@Override
		public void editPicButtonClick(String name) {
			
			try{
				uploadPictrue(name);
			}
			catch(Throwable e){
				App.showErrorBox(e);
			}
		}
		
		private Upload uploadOpt = new Upload();
		
		// 网格中 图片添加
		void uploadPicture(int gridIndex,int rowIndex,int columnIndex) throws Throwable{
			int maxWidth = -1;
			int maxHeight = -1;
		
			BillMetaField metaFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);		 
			BillMetaUIGridCell metaCell = metaFld.getMetaUIGridCell();
			maxWidth = metaCell.MaxWidth;
			maxHeight = metaCell.MaxHeight;
		
			String fileName = null;
			String sep = File.separator;
			if("\\".equals(sep)){
				sep += File.separator;
			}
					
			String diffPath = billViewer.getBillDoc().getMetaTable().Key + sep +  billViewer.getBillDoc().getBillID();
			String maxCfgLen = App.getLoginUIIni("Image", "MaxFileLength"); 	
			if(!StringUtil.isBlankOrNull(maxCfgLen) && StringUtil.isNumeric(maxCfgLen))
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath,Double.valueOf(maxCfgLen).intValue(),maxWidth,maxHeight);
			else
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath, 1024*1024L,maxWidth, maxHeight);
			
			// 上传取消
			if(fileName == null)
				return ;
				
			billViewer.setValue(gridIndex,rowIndex,metaFld,true,false,true, diffPath + sep + fileName);
		}
		
		
		// 非网格中 图片添加
		void uploadPictrue(String key) throws Throwable{
			int maxWidth = -1;
			int maxHeight = -1;
			
			BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(key);		 
			BillMetaUIPicButton metaPic = metaFld.getMetaUIPictureButton();
			maxWidth = metaPic.MaxWidth;
			maxHeight = metaPic.MaxHeight;
			
			String fileName = null;
			String sep = File.separator;
			if("\\".equals(sep)){
				sep += File.separator;
			}
				
			String diffPath = billViewer.getBillDoc().getMetaTable().Key + sep +  billViewer.getBillDoc().getBillID();
			String maxCfgLen = App.getLoginUIIni("Image", "MaxFileLength"); 	
			if(!StringUtil.isBlankOrNull(maxCfgLen) && StringUtil.isNumeric(maxCfgLen))
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath,Double.valueOf(maxCfgLen).intValue(),maxWidth,maxHeight);
			else
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath, 1024*1024L,maxWidth, maxHeight);
				
			// 上传取消
			if(fileName == null)
				return ;
				
			billViewer.setValue(key, diffPath + sep + fileName, true, true, true);
		}
		
		/** 字典模糊查询
		 */
		private Integer[] pBlurQuery(String fldKey,IBlurQuery s,String sBlurInput) throws Throwable {
			
			String sDicBrowseFilter = "";
			GridRowColIndex oGridRowColIndex = GridRowColIndex.getGridRowColIndex(fldKey);
			BillMetaField metaFld = null;
			if (oGridRowColIndex != null) {
				//是网格的字典
				Object oExtendedData = billForm.getGrid(oGridRowColIndex.gridIndex).getExtendedData(oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				if(oExtendedData != null && oExtendedData instanceof BillMetaField){
					metaFld = (BillMetaField) oExtendedData;
				}
				if(metaFld == null){
					metaFld = pGetGridField(oGridRowColIndex.gridIndex, oGridRowColIndex.columnIndex);
				}
				
			}else{
				metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
			}

			if (metaFld == null) {
				return new Integer[0];
			} else if(!(metaFld.FieldType==EBillFieldType.ebftItemID
					||metaFld.FieldType==EBillFieldType.ebftMultiItemID
					||metaFld.FieldType==EBillFieldType.ebftDynamicItemID)){
				throw new RuntimeException("这个类型的控件不可能有这种操作");
			}
					
			sDicBrowseFilter = getDictFldFilter(metaFld);
			String sItemKey = "";
			if(metaFld.isHasFormulaItemKey()){
				sItemKey = (String)getBillViewer().getUIExp().evaluate(metaFld.getItemKey(), "计算动态ItemKey");
			}else{
				sItemKey = metaFld.getItemKey();
			}
			Integer ids[] = s.blurQuery(sBlurInput,BillUIHandle.getBlurQueryKeys(App.getEnv(billViewer), sItemKey), "", sDicBrowseFilter, null);
			return ids;
		}
		/** 弹出字典浏览界面
		 * @param fldKey   字段Key
		 * @param ids      模糊查询后的结果id集合
		 * @param sFilter
		 * @param sBlurInput 模糊查询条件
		 * @param flushImm 是否立即向字段写值
		 * @return 弹出字典浏览界面的返回id，网页中间层下为-1
		 */
		
		private Object pPopupDicBrowse(String fldKey,Integer[] ids,String sFilter,String sBlurInput,boolean flushImm) throws Throwable {
			
			billForm .endEdit();
			GridRowColIndex oGridRowColIndex = GridRowColIndex.getGridRowColIndex(fldKey);
			BillMetaField metaFld=null;
			boolean bHeadDic = false;//是否是表头字典
			BillMetaField oFld = null;
			String sDicBrowseFilter;
			String sDicBrowseWhereClause;
			EnumItemMatchMask eMask;
			String webShellCmd = "";
			if (oGridRowColIndex != null) {
				//是网格的字典
				Object oExtendedData = billForm.getGrid(oGridRowColIndex.gridIndex).getExtendedData(oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				if(oExtendedData != null && oExtendedData instanceof BillMetaField){
					metaFld = (BillMetaField) oExtendedData;
				}
				
				oFld = pGetGridField(oGridRowColIndex.gridIndex, oGridRowColIndex.columnIndex);
				if(metaFld == null){
					metaFld = oFld;
				}
				
				sDicBrowseFilter = billForm.getCellDicFilter(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				sDicBrowseWhereClause  = billForm.getCellDicWhereClause(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				eMask = billForm.getCellDicMask(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				//浏览后将焦点转回该单元格
				activeGrid(oGridRowColIndex.gridIndex);
				pSetActiveRow(oGridRowColIndex.rowIndex);
				webShellCmd = "+WebShellCommand({javascript:"
	    				+ "MAP_UIFocus.doFocus('grid_" + oGridRowColIndex.gridIndex + billViewer.getViewID() + "',"+oGridRowColIndex.rowIndex+","+oGridRowColIndex.columnIndex +")"
	    				+ "})";
			}else{
				bHeadDic = true;
				metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
				oFld = metaFld;
				sDicBrowseFilter = billForm.getHeadDicFilter(fldKey);
				sDicBrowseWhereClause = billForm.getHeadDicWhereClause(fldKey);
				eMask=billForm.getHeadDicMask(fldKey);
				webShellCmd = "+WebShellCommand({javascript:MAP_UIFocus.doFocus('HC_"+metaFld.Key.toLowerCase()+billViewer.getViewID()+"')})";
			}
			if (metaFld == null) {
				return null;
			}else if(!(metaFld.FieldType==EBillFieldType.ebftItemID
					||metaFld.FieldType==EBillFieldType.ebftMultiItemID
					||metaFld.FieldType==EBillFieldType.ebftDynamicItemID)){
						throw new RuntimeException("这个类型的控件不可能有这种操作");
					}

			BillUIExp uiExp = getBillViewer().getUIExp();
			String sItemKey;
			if(metaFld.isHasFormulaItemKey()){
				sItemKey = uiExp.evaluateString(metaFld,
						EControlProperty.epItemKey, metaFld.getItemKey(),
						"计算动态ItemKey");
			}else{
				sItemKey = metaFld.getItemKey();
			}

			uiExp.evaluate("AddVariable(DicTreeItemKey," + sItemKey + ")", "设置字典Key");
			uiExp.evaluate("AddVariable(DicTreeFieldKey," + metaFld.Key + ")", "设置字段Key");
			uiExp.evaluate("AddVariable(DicTreeFieldKey1," + oFld.Key + ")", "设置字段Key");
			uiExp.evaluate("AddVariable(DicTreeIsHeadDic," + bHeadDic + ")", "是否是头上字段");
			uiExp.evaluate("AddVariable(DicTreeBlurID,{" + StringUtil.join(ids, ",") + "})","设置字典模糊查询结果ID值");
			uiExp.evaluate("AddVariable(DicTreeFilter,{" + sDicBrowseFilter + "})", "设置字典过滤条件");
			uiExp.evaluate("AddVariable(DicTreeMask,{" + eMask + "})", "设置字典Mask");
			uiExp.evaluate("AddVariable(DicTreeBlurInput,{" + sBlurInput + "})", "设置字典模糊查询条件");
			BillMetaLinkedTable dicTable = BillUIHelp.getMetaTable(sItemKey);
			BillMetaLinkedTable dicBlurMetaTable = null;
			String sPopCfg = dicTable.DictPopupBlurCfg;//字典弹出框模糊查询界面设置（即左侧树的模糊查询）
			//需要设置DictPopupBlurCfg才可以控制弹出框中字段的
			if (StringUtil.isBlankOrNull(dicTable.DictPopupBlurCfg)) {
				if (dicTable.isNewChainItem()) {
					sPopCfg = "NewDicChainDataBlur";
				} else if (dicTable.DicChainDataItem) {
					sPopCfg = "DicChainDataBlur";
				} else {
					sPopCfg = "DicTreeBlur";
				}
			}
			
			Env env = App.getEnv(billViewer);
			
			if(App.isWebMid()){
				ModUIHelper.showModalMulti(env,billViewer,billViewer,billViewer.getInstanceViewerMgr(),new String[]{sPopCfg},false,new ModUIHelper.ICallback(){
					@Override
					public void dealBeforeLoad(BillViewer ui) {
						ui.setDicBrowseItemKey(sItemKey);
						ui.setDicBrowseFilter(sDicBrowseFilter);
						ui.setDicBrowseWhereClause(sDicBrowseWhereClause);
						ui.setDicBrowseMatchMask(eMask);
						ui.setMbModal(true);
						ui.setMbShowInnerParent(false);
						if (dicTable.isNewChainItem()) {
							try {
								initMetaGrid(ui, ui.getUIExp(), sBlurInput);
							} catch (Throwable e) {
								DebugUtil.error(e);
								throw BKException.dealBKEx(e);
							}
						}
					}
					@Override
					 public void dealAfterLoad(BillViewer newUI) throws Throwable{
				    	 
				     }
				});
				//弹出框关闭后，通过延迟表达式把返回值写入字段
				Node oNodeMobile = Exp.getParseNode("if(GetVariable({DicTreeReturnID})=-1,false,SetValue("+"{"+oFld.Key+"},GetVariable({DicTreeReturnID}),{true}))+"+webShellCmd);
			   	DelayExp delayExpMobile = new DelayExp(billViewer,oNodeMobile);
			   	delayExpMobile.setDelayExp();
				return -1;
			}
			
			dicBlurMetaTable = BillUIHelp.getBillMetaData().MetaTables.ItemNotNull(sPopCfg).getLinkedTable();		
			BillDocument dicDoc = new BillDocument(App.getEnv(billViewer), dicBlurMetaTable);
			BillViewer dicBrowserUI = new BillViewer(billViewer.getInstanceViewerMgr(), dicDoc);
			dicBrowserUI.setDicBrowseItemKey(sItemKey);
			dicBrowserUI.setDicBrowseFilter(sDicBrowseFilter);
			dicBrowserUI.setDicBrowseWhereClause(sDicBrowseWhereClause);
			dicBrowserUI.setDicBrowseMatchMask(eMask);
			dicBrowserUI.setMbModal(true);
			dicBrowserUI.setMbShowInnerParent(false);
			dicBrowserUI.setBillParent(billViewer);	
			
			
			if (dicTable.isNewChainItem()) {
				initMetaGrid(dicBrowserUI, uiExp, sBlurInput);
				if (!StringUtil.isBlankOrNull(dicTable.DictPopupBlurCfg)) {
					if (dicTable.PropItems.Count() > 0) {//表示有条件应用，这时候在后台应该对单据数据有个条件过滤，过滤出来的就是界面上除了数据的内容了
						// 数据表单做后台过滤
						dicDoc.setTableFilter(0, sDicBrowseFilter);
					}
				}
			}
			dicBrowserUI.doEntryUIOperation();// ui基本操作
			dicDoc = dicBrowserUI.getBillDoc();
			
			
			
			
			Integer nID = uiExp.evaluateInt("GetVariable({DicTreeReturnID})", "取得字典浏览的返回值");
			nID = nID == 0 ? -1 : nID;
			if (flushImm) {					
				if(nID!=null && !nID.equals(-1)){
					if(oGridRowColIndex!=null){
						billViewer.setValue(oGridRowColIndex.gridIndex, oGridRowColIndex.rowIndex, oFld, true, false, true,nID);
					}else{
						billViewer.setValue(oFld.Key, true,false, true,nID);
					}			
				}				
			}
			return nID;
		}
		
		
		/**
		 * 根据不同的字典类型，设置不同的浏览数据
		 * @param dicBrowserUI 字典浏览界面
		 * @param uiExp
		 * @param sBlurInput
		 * @throws Throwable
		 */
		private void initMetaGrid(BillViewer dicBrowserUI, BillUIExp uiExp, String sBlurInput) throws Throwable {
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(dicBrowserUI.getDicBrowseItemKey());//表头
			BillMetaLinkedTable browserMetaTable = dicBrowserUI.getBillDoc().getMetaTable();//表头
			String sSelect = "id,status";//第一列为id，第二列为status，
			BillMetaUIGrid browserMetaGrid = browserMetaTable.MetaGrids.Item(0);//取第一个网格
			BillMetaField metaField = null;
			BillMetaUIGrid metaGrid = null;
			for (BillMetaUIGrid uiGrid : metaTable.MetaGrids.values()) {
				if (uiGrid.EventExpand.equalsIgnoreCase("expand()")) {				
					metaGrid = uiGrid;
					break;
				}
			}
			if (metaGrid == null) {
				metaGrid = metaTable.MetaGrids.Item(0);
			}
			String[] cols = null;
			String sDictBlurFields = metaTable.DictBlurFields;//字典查询时参与模糊查询产品，如设置了数字类型字段模糊查询
			// 设置此参数后，在弹出框中显示的数据列，由此参数指定
			if (StringUtil.isBlankOrNull(sDictBlurFields)) {
				cols = metaGrid.rows.getDataRow().getColFieldKeys().split(";");//每一个键用；号分开，
			} else {
				cols = sDictBlurFields.split(",");//一个键有多个字段，用，号分开
			}
			int i = 0;
			for (String sKey : cols) {
				metaField = metaTable.MetaFields.Item(sKey);
				if (metaField != null&&!"id".equalsIgnoreCase(metaField.DBColumnName)&&!"status".equalsIgnoreCase(metaField.DBColumnName)) {
					sSelect += "," + metaField.DBColumnName + " as s" + (i++);
				}
			}
			for (; i < 10; i++) {
				sSelect += ",'' as s" + i;
			}
			String sWhereClause = "";
			String sFilter = dicBrowserUI.getDicBrowseFilter();
			EnumItemMatchMask eMask = dicBrowserUI.getDicBrowseMask();
			String sMaskFilter = "";
			if (!StringUtil.isBlankOrStrNull(sFilter)) {
				sWhereClause += "and (" + sFilter + ") ";
			}
			String whereClause = dicBrowserUI.getDicBrowseWhereClause();
			if (!StringUtil.isBlankOrNull(whereClause)) {
				sWhereClause += "and (" + whereClause + ") ";
			}
			// 加上数据权限
			String DBRightFilter = metaTable.getDBRightsFilter();
			if (metaTable.isNewChainItem() && !StringUtil.isBlankOrNull(DBRightFilter)) {
				if (BillNormal.IsFormula(DBRightFilter)) {
					DBRightFilter = uiExp.evaluate(DBRightFilter.substring(1), "计算字典数据权限").toString();
				}
				if (!StringUtil.isBlankOrNull(DBRightFilter)) {
					sWhereClause += "and (" + DBRightFilter + ") ";
				}
			}
			sMaskFilter = getDictMaskFilter(eMask);
			if (!StringUtil.isBlankOrNull(sMaskFilter)) {
				sWhereClause += "and (" + sMaskFilter + ") ";
			}
			
			String innerTableName = metaGrid.GridDBSource;
			//未设置数据源时，以字典主表为基础，关联过滤条件中用到的其它表
			int dictPrimaryTableIndex = metaTable.getDictPrimaryTableIndex();
			String dictPrimaryTableName = metaTable.getTableName(dictPrimaryTableIndex);//字典主表名
			String idField = "";
			if ((innerTableName == null || !innerTableName.contains(" ")) && !dictPrimaryTableName.contains(" ")) {// 分区表等的情况
				idField = dictPrimaryTableName + ".";
			}
			idField += "id";		
			if(innerTableName==null  || innerTableName.length()==0){
				innerTableName = dictPrimaryTableName;
				int tableCount = metaTable.GetTableCount();//数据表数目
				int tableIndex=1;
				String tmpTableName = "";
				boolean validTable=false;
				while(tableIndex <= tableCount){
					if(tableIndex!=dictPrimaryTableIndex && !metaTable.IsSingleTable(tableIndex)){
						tmpTableName = metaTable.getTableName(tableIndex);
						if(StringUtils.containsIgnoreCase(whereClause, tmpTableName))
							validTable = true;
						else
							validTable = false;
						
						if(validTable){
							innerTableName = innerTableName+" left join "+tmpTableName+" on "+idField+"="+tmpTableName+".id ";
						}
					}
					tableIndex++;
				}
			}
			
			
			String tableName = "("+ "select " + sSelect.replace("id", idField) + //此ID,ID有了表名
			" from " + innerTableName + " where " + idField + ">0 " 
			 + sWhereClause + ") h";
			
			browserMetaGrid.GridDBSource = tableName;

		}
		
		private String getDictMaskFilter(EnumItemMatchMask eMask) {
			String sMaskFilter = "";
			String sStatusFitler = "";
			String sNodeTypeFilter = "";

			// 过滤状态筛选条件
			if (!(eMask.get() == EnumItemMatchMask.eimmAll_V || eMask.get() == EnumItemMatchMask.eimmAllStatus_V)) {
				if (eMask.contains(1)) {
					sStatusFitler += " status = -1 or ";
				}
				if (eMask.contains(2)) {
					sStatusFitler += "  status = 0 or ";
				}
				if (eMask.contains(4)) {
					sStatusFitler += "  status = 1 or ";
				}
				if (eMask.contains(8)) {
					sStatusFitler += "  status = 2 or ";
				}
				if (sStatusFitler.length() > 0) {
					sStatusFitler = sStatusFitler.substring(0, sStatusFitler.length() - 3);
					sStatusFitler = "(" + sStatusFitler + ")";
					
					sMaskFilter = sStatusFitler;
				}
			}

			return sMaskFilter;
		}
		
		
		private void pDicBrowse(String fldKey) throws Throwable{
			this.pDicBrowse(fldKey, true, true);
		}

        /**
         * Chain dictionaries use the popup browse. A popup result counts only when it is an
         * Integer, and anything else returns null.
         */
        private Integer pDicBrowse(String strDicFld, boolean bCheckAddNewRight, boolean bFlushImm,
                String sBlurInput) throws Throwable {
            Integer nRet = null;
            // A null result means strDicFld is a header field key, not a grid cell reference.
            GridRowColIndex rowColIdx = GridRowColIndex.getGridRowColIndex(strDicFld);
            BillMetaField pMetaFld = null;
            if (rowColIdx != null) {
                pMetaFld = pGetGridField(rowColIdx.gridIndex, rowColIdx.columnIndex);
            } else {
                pMetaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(strDicFld);
            }
            String sItemKey = "";
            if (pMetaFld.isHasFormulaItemKey()) {
                sItemKey = (String) getBillViewer().getUIExp()
                        .evaluate(pMetaFld.getItemKey(), "计算动态ItemKey");
            } else {
                sItemKey = pMetaFld.getItemKey();
            }

            BillMetaLinkedTable dicTable = BillUIHelp.getMetaTable(sItemKey);
            if (dicTable.DicChainDataItem) {
                // 链式字典使用弹出式浏览
                Object value = pPopupDicBrowse(strDicFld, null, "", sBlurInput, bFlushImm);
                if (value != null && value instanceof Integer) {
                    nRet = (Integer) value;
                }
            } else {
                nRet = pDicBrowse(strDicFld, bCheckAddNewRight, bFlushImm);
            }
            return nRet;
        }

        /**
         * Opens the dictionary browse for a header field or grid cell. It returns null for
         * multi-dictionary controls, -1 in web mode or when nothing is chosen, and otherwise the
         * chosen ID.
         */
        private Integer pDicBrowse(String strDicFld, boolean bCheckAddNewRight,
                boolean bFlushImm) throws Throwable {
            // Ends any edit in progress before the browse opens, so the filter, mask and where
            // clause read below come from committed values.
            billForm.endEdit(true, false);
            String sDicBrowseFilter;
            EnumItemMatchMask eMask;

            Integer nID;
            BillMetaField pMetaFld = null;
            BillMetaField pMetaFldContext = null;
            boolean bHeadDic = false;
            GridRowColIndex rowColIdx = GridRowColIndex.getGridRowColIndex(strDicFld);
            int lRow = -1;

            String sStartUpWebShell = "";

            if (rowColIdx != null) {
                pMetaFld = pGetGridField(rowColIdx.gridIndex, rowColIdx.columnIndex);

                // A grid field's control object is a grid cell.
                BillMetaUIGridCell pMetaGridCell = (BillMetaUIGridCell) pMetaFld.ControlObj;
                if (pMetaGridCell.CellType == EGridColType.eGCT_MULTIDICTIONARY) {
                    return null;
                }
                sDicBrowseFilter = billForm.getCellDicFilter(rowColIdx.gridIndex, rowColIdx.rowIndex,
                        rowColIdx.columnIndex);
                eMask = billForm.getCellDicMask(rowColIdx.gridIndex, rowColIdx.rowIndex,
                        rowColIdx.columnIndex);

                // The grid and row are made active so the where clause below is evaluated for this
                // row.
                activeGrid(rowColIdx.gridIndex);

                pSetActiveRow(rowColIdx.rowIndex);

                // A cell may carry its own field in its extended data. That field then decides the
                // type check, the item key and the where clause, while pMetaFld still gives the
                // key that receives the value.
                Object extendedObject = billForm.getGrid(rowColIdx.gridIndex)
                        .getExtendedData(rowColIdx.rowIndex, rowColIdx.columnIndex);
                if (extendedObject != null && extendedObject instanceof BillMetaField) {
                    pMetaFldContext = (BillMetaField) extendedObject;
                }
                lRow = rowColIdx.rowIndex;
                // This is appended to the delayed web expression so that focus goes back to this
                // cell once the browse closes.
                sStartUpWebShell = "+webShellCommand({javascript:MAP_UIFocus.doFocus('grid_"
                        + rowColIdx.gridIndex + billViewer.getViewID() + "',"
                        + rowColIdx.rowIndex + "," + rowColIdx.columnIndex + ")})";
            } else {
                bHeadDic = true;
                pMetaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(strDicFld);
                if (pMetaFld.ControlType == EControlType.etMULTIDICTIONARY) {
                    return null;
                }
                sDicBrowseFilter = billForm.getHeadDicFilter(strDicFld);
                eMask = billForm.getHeadDicMask(strDicFld);

                sStartUpWebShell = "+webShellCommand({javascript:MAP_UIFocus.doFocus('HC_"
                        + pMetaFld.Key.toLowerCase() + billViewer.getViewID() + "')})";
            }
            if (pMetaFld == null) {
                return null;
            }

            if (pMetaFldContext == null) {
                pMetaFldContext = pMetaFld;
            }

            // Only item-ID, multi-item-ID and dynamic-item-ID fields can be browsed. Any other
            // type throws.
            if (pMetaFldContext.FieldType == EBillFieldType.ebftItemID
                    || pMetaFldContext.FieldType == EBillFieldType.ebftMultiItemID
                    || pMetaFldContext.FieldType == EBillFieldType.ebftDynamicItemID) {

            } else {
                throw new RuntimeException("这个类型的控件不可能有这种操作");
            }
            String sItemKey = "";
            if (pMetaFldContext.isHasFormulaItemKey()) {
                sItemKey = (String) getBillViewer().getUIExp()
                        .evaluate(pMetaFldContext.getItemKey(), "计算动态ItemKey");
            } else {
                sItemKey = pMetaFldContext.getItemKey();
            }
            boolean bDicTreeAddNewRight = true; // 允许新增

            if (bCheckAddNewRight) {
                // New items are allowed only when the filter has no "ID IN". For example, "id in
                // (1,2)" yields false, because the check ignores case.
                bDicTreeAddNewRight = sDicBrowseFilter.toUpperCase().indexOf("ID IN") < 0;
            }

            // DicTreeItemKey is first set from pMetaFld's raw item key and then set again in the
            // combined expression below from the context field's resolved key, so the later value
            // is the one left in place.
            getBillViewer().getUIExp().evaluate(
                    "AddVariable(DicTreeItemKey," + pMetaFld.getItemKey() + ")", "设置字典Key");
            getBillViewer().getUIExp().evaluate("AddVariable(DicTreeFieldKey," + pMetaFld.Key + ")",
                    "设置字段Key");

            getBillViewer().getUIExp().evaluate("AddVariable(DicTreeIsHeadDic," + bHeadDic + ")",
                    "是否是头上字段");

            // Each value is written as literal text inside braces in the expression, and eMask is
            // written through its string form.
            String msVariable = "And(AddVariable({DicTreeItemKey},{%s}),AddVariable({DicTreeWhereClause},{%s}),AddVariable({DicTreeFilter},{%s}),AddVariable({DicTreeMask},{%s}))";
            msVariable = String.format(msVariable, sItemKey,
                    getDictFldWhereClause(pMetaFldContext, lRow), sDicBrowseFilter, eMask);
            getBillViewer().getUIExp().evaluate(msVariable, "设置变量参数");

            getBillViewer().getUIExp().evaluate(
                    "AddVariable(DicTreeAddNewRight," + bDicTreeAddNewRight + ")", "设置字典是否可以新增");
            // The located item is reset to 0 before each browse.
            getBillViewer().getUIExp().evaluate("AddVariable(DicTreeLocateID,0)", "设置当前字典项");

            // The browse form comes from the dictionary's popup config, and a blank config falls
            // back to DicTreeBrowse.
            String sBrowseKey = BillUIHelp.getMetaTable(sItemKey).DictPopupBrowseCfg;

            if (StringUtil.isBlankOrNull(sBrowseKey)) {
                sBrowseKey = "DicTreeBrowse";
            }
            Env env = App.getEnv(billViewer);

            // In web mode the dialog does not block. The choice is applied later by a delayed
            // expression, and this method returns -1 at once.
            if (App.isWebMid()) {
                // Final copies are made for capture by the callback.
                final String sItemKey1 = sItemKey;
                final String sDicBrowseFilter1 = sDicBrowseFilter;
                final EnumItemMatchMask eMask1 = eMask;
                ModUIHelper.showModalMulti(env, billViewer, billViewer,
                        billViewer.getInstanceViewerMgr(), new String[] {sBrowseKey}, false,
                        new ModUIHelper.ICallback() {
                            @Override
                            public void dealBeforeLoad(BillViewer ui) {
                                // 这里赋值
                                ui.setDicBrowseItemKey(sItemKey1);
                                ui.setDicBrowseFilter(sDicBrowseFilter1);
                                ui.setDicBrowseMatchMask(eMask1);
                                ui.setMbModal(true);
                                ui.setMbShowInnerParent(false);
                            }

                            @Override
                            public void dealAfterLoad(BillViewer newUI) throws Throwable {

                            }
                        });

                // When the browse returns -1 nothing is written. Otherwise the returned ID is set
                // into the field named by pMetaFld.Key, and the focus command then runs.
                Node node = Exp.getParseNode("if(GetVariable({DicTreeReturnID})=-1,false,SetValue("
                        + "{" + pMetaFld.Key + "},GetVariable({DicTreeReturnID}),{true}))+"
                        + sStartUpWebShell);
                new DelayExp(billViewer, node).setDelayExp();
                return -1;
            }

            BillMetaLinkedTable pMetaFile = BillUIHelp.getBillMetaData().MetaTables
                    .Item(sBrowseKey).getLinkedTable();

            BillDocument oUIDoc = new BillDocument(env, pMetaFile);

            BillViewer oBrowserUI = new BillViewer(billViewer.getInstanceViewerMgr(), oUIDoc);

            oBrowserUI.setDicBrowseItemKey(sItemKey);
            oBrowserUI.setDicBrowseFilter(sDicBrowseFilter);
            oBrowserUI.setDicBrowseMatchMask(eMask);
            oBrowserUI.setMbModal(true);
            oBrowserUI.setMbShowInnerParent(false);
            oBrowserUI.setBillParent(billViewer);

            // The return variable is read right after this call, which relies on the modal browse
            // having closed by the time the call returns.
            oBrowserUI.doEntryUIOperation();

            nID = billViewer.getUIExp().evaluateInt("GetVariable({DicTreeReturnID})", "取得字典浏览的返回值");
            // A return of 0 is mapped to -1, so callers see -1 for both outcomes and any other
            // value as a chosen item ID.
            nID = nID == 0 ? -1 : nID;

            // The chosen ID is written into the cell or header field right away only when
            // bFlushImm is set and an item was chosen.
            if (bFlushImm && nID != null && nID != -1) {
                if (rowColIdx != null) {
                    billViewer.setValue(rowColIdx.gridIndex, rowColIdx.rowIndex, pMetaFld, true,
                            true, true, nID);
                } else {
                    billViewer.setValue(pMetaFld.Key, true, true, true, nID);
                }
            }
            return nID;
        }

        @Override
        public void gridRowExpand(final int grid, final int row, final int col,
                final boolean undefinedTree) {
            DebugThreadManager.instance
                    .runInDebugThread(new RunnableNoThrow("gridRowExpand", getBillViewer()) {
                        @Override
                        public void runNoThrows() {
                            gridRowExpand_(grid, row, col, undefinedTree);
                        }
                    });
        }

        public void gridRowExpand_(int grid, int row, int col, boolean undefinedTree) {
            // The previous active grid and row are restored in finally, even when the expand event
            // fails.
            GridAndRows old = setActiveGridAndRow(grid, row);
            try {
                BillMetaUIGrid metaGrid = getMetaTable().getUIGrid(grid);
                // The expand event runs only for undefined-tree rows and only when one is
                // configured.
                if (undefinedTree && !StringUtil.isBlankOrNull(metaGrid.EventExpand)) {
                    getBillViewer().getUIExp().evaluate(metaGrid,
                            EControlProperty.epGridEventExpand, metaGrid.EventExpand, "");
                }
            } catch (Throwable e) {
                App.showErrorBox(e);
            } finally {
                restoreActiveGridAndRows(old);
            }
        }

        @Override
        public void needDicWhereClause(String name, RefParameter<String> whereClause) {
            String sWhereClause = "";
            BillMetaField oFld = null;
            oFld = billViewer.getMetaTable().MetaFields.Item(name);
            try {
                sWhereClause = BillUIForm.this.getDictFldWhereClause(oFld, -1);
                whereClause.setValue(sWhereClause);
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        @Override
        public void needDicWhereClause(final int grid, final int row, final int col,
                RefParameter<String> whereClause) {
            GridAndRows old = setActiveGridAndRow(grid, row);
            String sWhereClause = "";
            BillMetaField oFld = null;

            try {
                billViewer.getBookMark(grid, row);

                oFld = pGetGridCellField(grid, row, col);
                sWhereClause = BillUIForm.this.getDictFldWhereClause(oFld, row);
                whereClause.setValue(sWhereClause);
            } catch (Throwable e) {
                App.showErrorBox(e);
            } finally {
                restoreActiveGridAndRows(old);
            }
        }

        @Override
        public void needDicFilter(String name, RefParameter<String> filter) {
            BillMetaField oFld = billViewer.getMetaTable().MetaFields.Item(name);
            String strFilter = "";
            try {
                strFilter = BillUIForm.this.getDictFldFilter(oFld, -1);
                filter.setValue(strFilter);
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        @Override
        public void needDicFilter(final int grid, final int row, final int col,
                RefParameter<String> filter) {
            GridAndRows old = setActiveGridAndRow(grid, row);
            BillMetaField oFld = null;
            billViewer.getBookMark(grid, row);
            oFld = pGetGridCellField(grid, row, col);

            try {
                String dictFilter = BillUIForm.this.getDictFldFilter(oFld, row);
                filter.setValue(dictFilter);
            } catch (Throwable e) {
                App.showErrorBox(e);
            } finally {
                restoreActiveGridAndRows(old);
            }
        }

        @Override
        public void editPicButtonClick(final int grid, final int row, final int col) {
            try {
                uploadPicture(grid, row, col);
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        @Override
        public void cellDblClick(final int grid, final int row, final int col) {
            // 默认不处理
        }

        @Override
        public void checkBoxClicked(final int grid, final int row, final int col,
                final boolean checked, boolean shiftIsDown) {
            DebugUtil.asert(true);
        }

        /**
         * This never triggers a load on its own.
         */
        @Override
        public void needDynamicData(final int grid) {
            if (isGridLoadData.get(grid)) {
                fillDynamicData(grid);
            }
        }

        @Override
        public void needAllDynamicData(final int grid) {
            // Loading is ensured first, because needDynamicData alone skips grids that have not
            // loaded.
            ensureGridLoadData(grid);
            fillAllDynamicData(grid);
        }

        /**
         * 激活动态加载表格
         */
        @Override
        public void activeGridInPanel(final int grid) {
            ensureGridLoadData(grid);
            fillDynamicData(grid);
        }

        /**
         * The grid is refreshed only while its bit is clear. Errors are shown, not rethrown, so
         * the fill that follows still runs.
         */
        private void ensureGridLoadData(final int gridIndex) {
            try {
                if (!isGridLoadData.get(gridIndex)) {
                    DebugThreadManager.instance.runInDebugThread(
                            new RunnableThrow("ensureGridLoadData:" + gridIndex, getBillViewer()) {
                                @Override
                                public void runThrows() throws Throwable {
                                    gridRefresh(gridIndex, false, false);
                                }
                            });
                }
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        /**
         * 处理表格Check状态改变
         */
        @Override
        public void fireRowCheckChanged(int grid, int row, boolean checked) {
            // The restore comes after the catch, so an error in the check event still restores the
            // previous active grid and row.
            GridAndRows old = billViewer.setActiveGridAndRow(grid, row);
            BillMetaLinkedTable metaTable = billViewer.getMetaTable();
            BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(grid);
            if (metaGrid.CheckChangEvent != null && !metaGrid.CheckChangEvent.isEmpty()) {
                try {
                    billViewer.evaluate(metaGrid.CheckChangEvent,
                            "计算行Check状态改变" + metaGrid.CheckChangEvent);
                } catch (Throwable e) {
                    App.showErrorBox(e);
                }
            }
            billViewer.restoreActiveGridAndRows(old);
        }

        @Override
        public void fireTabItemChanged(String oldPanelKey, String newPanelKey) {
            try {
                BillMetaUIPanel oUIPanel = billViewer.getBillDoc().getMetaTable().Panel;

                // 获得标签页
                BillMetaUITab oUITab = ModDictionary.GetUITabByPanelKey(oUIPanel, newPanelKey);

                if (oUITab == null) {
                    return;
                }

                // Triggers run in array order. Empty triggers are skipped, and a trigger with a
                // target key has its result stored in that field.
                TBillFieldTrigger[] asTrigger = oUITab.Triggers;
                if (asTrigger == null) {
                    return;
                }
                int lCount = asTrigger.length;

                if (lCount > 0) {
                    for (int l = 0; l <= lCount - 1; l++) {
                        if (asTrigger[l].Trigger.length() > 0) {
                            if (asTrigger[l].TgtFldKey.length() > 0) {
                                billViewer.setValue(asTrigger[l].TgtFldKey,
                                        billViewer.evaluateUIExp(asTrigger[l].Trigger));
                            } else {
                                billViewer.evaluateUIExp(asTrigger[l].Trigger);
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                App.showErrorBox(e);
                return;
            }
        }

        @Override
        public void fireGridResize(int gridIndex, int width, int height) throws Throwable {
            // A grid index of -1 means there is no grid to resize.
            if (gridIndex == -1) {
                return;
            }
            if (billViewer == null || billViewer.getBillForm() == null) {
                return;
            }
            if (billViewer.getGridFldWidthDic() != null) {
                // The cell width is the grid width less 6. For example, 406 gives 400.
                billViewer.SetCellWidth(gridIndex, width - 6);
            }
        }

        @Override
        public void keyChar(int gridIndex, int row, int col, char keychar) throws Throwable {
            // Only a space or '?' fires the field's help trigger.
            if (keychar == ' ' || keychar == '?') {
                // The active grid and row are set before the field lookup and before the trigger
                // is evaluated.
                billViewer.setActiveGrid(gridIndex);
                billViewer.setActiveRow(row);
                BillMetaField oFld = pGetGridField(col);
                if (oFld == null) {
                    return;
                }
                String sHelpTriggers = oFld.getExtraTriggersStr("HelpTrigger");
                if (sHelpTriggers != null && sHelpTriggers.length() > 0) {
                    // 拿出触发器执行
                    billViewer.getBillForm().endEdit();
                    billViewer.evaluateUIExp(sHelpTriggers);
                    billViewer.getBillForm().repaintGrid(gridIndex);
                }
            }
            return;
        }

        /**
         * 通知拥有者数据
         */
        @Override
        public void fireNeedOwnerData(String name, Object value, RefParameter<String> caption) {
            String sDictOwnerData = null, sRet = "";

            BillMetaField oFld = billViewer.getMetaTable().MetaFields.Item(name);
            // Owner data is read only for the listed control type codes. Any other type leaves it
            // null.
            switch (oFld.ControlType.get()) {
                case EControlType.etConstTEXTBOX:
                case EControlType.etConstNUMTEXTBOX:
                    sDictOwnerData = oFld.getMetaUITextBox().DictOwnerData;
                    break;
                case EControlType.etConstTEXTBTN:
                    sDictOwnerData = oFld.getMetaUITextButton().DictOwnerData;
                    break;
                case EControlType.etConstDICTIONARY:
                    sDictOwnerData = oFld.getMetaUIDictionary().DictOwnerData;
                    break;
                default:
                    break;
            }

            if (BillNormal.IsFormula(sDictOwnerData)) {
                try {
                    // The first character is dropped before the rest is evaluated as a formula.
                    sRet = billViewer.getUIExp().evaluateString(sDictOwnerData.substring(1));
                } catch (Throwable e) {
                    App.showErrorBox(e);
                }
            } else {
                sRet = sDictOwnerData;
            }
            caption.setValue(sRet);
        }

        @Override
        public void fireNeedOwnerData(int gridIndex, int row, int col, Object value,
                RefParameter<String> caption) {
            try {
                GridAndRows old = billViewer.setActiveGridAndRow(gridIndex, row);
                BillMetaField oFld = null;

                BKBookmark oBook = billViewer.getBookMark(gridIndex, row);
                // Fixed rows and subtotal rows take the field of their own cell, and other rows
                // take the field of the column.
                if (oBook != null && (oBook.isFixRow() || oBook.isSubTotal() || billViewer
                        .getMetaTable().getUIGrid(gridIndex).isFixRowHasBookmark())) {
                    // 固定行或小计行
                    oFld = pGetGridCellField(gridIndex, row, col);
                } else {
                    oFld = pGetGridField(gridIndex, col);
                }

                String sDictOwnerData = oFld.getMetaUIGridCell().DictOwnerData;

                String sRet = "";
                if (BillNormal.IsFormula(sDictOwnerData)) {
                    sRet = billViewer.getUIExp().evaluateString(sDictOwnerData.substring(1));
                } else {
                    sRet = sDictOwnerData;
                }
                caption.setValue(sRet);

                billViewer.restoreActiveGridAndRows(old);
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        @Override
        public void fireTrigger(String trigger) {
            try {
                billViewer.getUIExp().evaluate(trigger, "fireTrigger");
            } catch (Throwable e) {
                App.showErrorBox(e);
            }
        }

        @Override
        public JComponent getParentWnd() {
            return (JComponent) billForm.toComponent();
        }


		@Override
		public IDictionary needDictionary(String name,
				RefParameter<Boolean> handled, boolean cacheIt) {
			try {
				if (billForm != null) {
					IUnitType unitType = billForm.getHeadUnitType(name);
					if (!(unitType instanceof IUnitDict)) {
						handled.setValue(false);
						return null;
					}
					IUnitDict unitDict = (IUnitDict) unitType;
					BillMetaField oFld = billViewer.getMetaTable().MetaFields
							.Item(name);
					if (oFld == null) {
						DebugUtil.error("BillUIForm oFld==null");
						handled.setValue(false);
						return null;
					}

					String itemKey = null;
					if (unitDict != null) {
						// itemKey is still null here, so without a formula item key the field's
						// key is always used.
						if (oFld.isHasFormulaItemKey()) {
							itemKey = (String) getExpEvaluate().evaluate(
									oFld.getItemKey(), "动态计算ItemKey");
						} else if (itemKey == null || itemKey.isEmpty()) {
							itemKey = oFld.getItemKey();
						}
					}

					if (StringUtil.isBlankOrNull(itemKey)) {
						DebugUtil.error("BillUIForm itemKey==null");
						handled.setValue(false);
						return null;
					}

					unitDict.setItemKey(itemKey);

					String sFldFilter = getDictFldFilter(oFld, -1);
					String whereClause = getDictFldWhereClause(oFld, -1);
					// The unit's where clause changes only when the new one is non-null and
					// differs ignoring case. A null result keeps the previous clause.
					if ((whereClause != null)
							&& !whereClause
									.equalsIgnoreCase(unitDict.getWhereClause())) {
						unitDict.setWhereClause(whereClause);
					}


					IDictionary dic = BKDictionarys.getDictInstance(App
							.getEnv(billViewer), itemKey,whereClause, sFldFilter, !oFld.useDataFilter, cacheIt);
					unitDict.setDictionary(dic);

					IFilterData filter = dic.newFilter(sFldFilter);

		             unitDict.setFilter(filter);

					// The field's match mask is applied only the first time. A mask that is
					// already initialised is never overwritten.
					if (unitDict.isMaskInited() == false) {
						unitDict.setMask(oFld.getItemMatchMask());
					}

					handled.setValue(true);

					return dic;
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
			handled.setValue(false);
			return null;
		}

		@Override
		public IDictionary needDictionary(int grid, int row, int col,
				RefParameter<Boolean> handled, boolean cacheIt) {
			// Remembers the caller's active grid and rows. The finally block restores them, so
			// moving the active position to this cell lasts only for this lookup, even on an early
			// return or an exception.
			GridAndRows old = getActiveGridAndRows();
			try {
				if (billForm != null) {
					billViewer.setActiveGrid(grid);
					billViewer.setActiveRow(row);
					IUnitType unitType = billForm.getCellUnitType(grid, row, col);
					if (!(unitType instanceof IUnitDict)) {
						handled.setValue(false);
						return null;
					}

					String itemKey = null;
					IUnitDict unitDict = (IUnitDict) unitType;
					if (unitDict != null) {
						itemKey = unitDict.getItemKey();
					}

					BillMetaField oFld = null;

					// Fixed rows, subtotal rows, and grids whose fixed rows carry bookmarks
					// resolve the field per cell. Other rows use the column's field.
					BKBookmark bkmk = billViewer.getBookMark(grid, row);
					if ((bkmk != null)
							&& (bkmk.isFixRow() || bkmk.isSubTotal() || billViewer.getMetaTable().getUIGrid(grid).isFixRowHasBookmark())) {
						oFld = pGetGridCellField(grid, row, col);

					} else {
						oFld = pGetGridField(grid, col);
					}

					if (oFld == null) {
						DebugUtil.error("BillUIForm oFld==null");
						handled.setValue(false);
						return null;
					}

					// A formula item key is always re-evaluated and overrides any key the unit
					// already had. Otherwise the unit's own key is kept, and the field's key is
					// used only when the unit's key is null or empty.
					if (oFld.isHasFormulaItemKey()) {

						Object obj = getExpEvaluate().evaluate(
								oFld.getItemKey(), "计算动态ItemKey");
						itemKey = TypeConvert.getString(obj);
					} else if (itemKey == null || itemKey.isEmpty()) {
						itemKey = oFld.getItemKey();
					}

					if (StringUtil.isBlankOrNull(itemKey)) {
						DebugUtil.error("BillUIForm itemKey==null");
						handled.setValue(false);
						return null;
					}

					unitDict.setItemKey(itemKey);
					
					String sFldFilter = null;
					sFldFilter = getDictFldFilter(oFld, row);
					String whereClause = getDictFldWhereClause(oFld, row);


					if ((whereClause != null)
							&& !whereClause
									.equalsIgnoreCase(unitDict.getWhereClause())) {
						unitDict.setWhereClause(whereClause);
					}
					IDictionary dic = BKDictionarys.getDictInstance(App
							.getEnv(billViewer), itemKey,whereClause, sFldFilter, !oFld.useDataFilter, cacheIt);
					unitDict.setDictionary(dic);

					IFilterData filter = dic.newFilter( sFldFilter);

		           unitDict.setFilter(filter);


					if (unitDict.isMaskInited() == false) {
						unitDict.setMask(oFld.getItemMatchMask());
					}

					handled.setValue(true);

					return dic;
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			} finally {
				restoreActiveGridAndRows(old);
			}
			handled.setValue(false);
			return null;
		}

		@Override
		public IDictionary needMultiDictionary(String name,
				RefParameter<Boolean> handled) {
			try {
				if (billForm != null) {
					IUnitType unitType = billForm.getHeadUnitType(name);
					if (!(unitType instanceof IUnitMultiDict)) {
						handled.setValue(false);
						return null;
					}
					IUnitMultiDict unitDict = (IUnitMultiDict) unitType;
					BillMetaField oFld = billViewer.getMetaTable().MetaFields
							.Item(name);

					if (oFld == null) {
						DebugUtil.error("BillUIForm oFld==null");
						handled.setValue(false);
						return null;
					}

					String itemKey = null;
					if (unitDict != null) {
						if (oFld.isHasFormulaItemKey()) {
							itemKey = (String) getExpEvaluate().evaluate(
									oFld.getItemKey(), "动态计算ItemKey");
						} else if (itemKey == null || itemKey.isEmpty()) {
							itemKey = oFld.getItemKey();
						}
					}

					if (StringUtil.isBlankOrNull(itemKey)) {
						DebugUtil.error("BillUIForm itemKey==null");
						handled.setValue(false);
						return null;
					}
					unitDict.setItemKey(itemKey);

					String sFldFilter = getDictFldFilter(oFld, -1);


					// Multi dictionaries take their where clause from the field's expand-tree
					// filter, evaluated as a string, rather than from getDictFldWhereClause.
					String sWhere = billViewer.getUIExp().getString(oFld.getExpandDicTreeFilter());
					IDictionary  dic = BKDictionarys.INSTANCE.getMultiDictionaryInstance(
							App.getEnv(billViewer), itemKey,sWhere,sFldFilter,false);

					unitDict.setDictionary(dic);

					IFilterData filter = dic.newFilter(sFldFilter);

		              unitDict.setFilter(filter);

					if (unitDict.isMaskInited() == false) {
						unitDict.setMask(oFld.getItemMatchMask());
					}

					handled.setValue(true);

					return dic;
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
			handled.setValue(false);
			return null;
		}

		@Override
		public IDictionary needMultiDictionary(int grid, int row, int col,
				RefParameter<Boolean> handled) {
			GridAndRows old = getActiveGridAndRows();
			try {
				DebugUtil.asert(grid < 0);
				if (billForm != null) {
					billViewer.setActiveGrid(grid);
					billViewer.setActiveRow(row);
					IUnitType unitType = billForm.getCellUnitType(grid, row, col);
					if (!(unitType instanceof IUnitMultiDict)) {
						handled.setValue(false);
						return null;
					}
					String itemKey = null;
					IUnitMultiDict unitDict = (IUnitMultiDict) unitType;
					if (unitDict != null) {
						itemKey = unitDict.getItemKey();
					}
					BillMetaField oFld = null;
					BKBookmark bkmk = billViewer.getBookMark(grid, row);
					if ((bkmk != null)
							&& (bkmk.isFixRow() || bkmk.isSubTotal())) {
						oFld = pGetGridCellField(grid, row, col);
					} else {
						oFld = pGetGridField(grid, col);
					}

					if (oFld == null) {
						DebugUtil.error("BillUIForm oFld==null");handled.setValue(false);
						return null;
					}

					if (oFld.isHasFormulaItemKey()) {
						itemKey = (String) getExpEvaluate().evaluate(
								oFld.getItemKey(), "计算动态ItemKey");
					} else if (itemKey == null || itemKey.isEmpty()) {
						itemKey = oFld.getItemKey();
					}

					if (StringUtil.isBlankOrNull(itemKey)) {
						DebugUtil.error("BillUIForm itemKey==null");
						handled.setValue(false);
						return null;
					}
					unitDict.setItemKey(itemKey);

					String sFldFilter = getDictFldFilter(oFld, row);

					String sWhere = billViewer.getUIExp().getString(oFld.getExpandDicTreeFilter());
					IDictionary dic = BKDictionarys.INSTANCE.getMultiDictionaryInstance(
							App.getEnv(billViewer), itemKey,sWhere,sFldFilter,false);
					unitDict.setDictionary(dic);

					IFilterData filter = dic.newFilter(sFldFilter);

		          unitDict.setFilter(filter);

					if (unitDict.isMaskInited() == false) {
						unitDict.setMask(oFld.getItemMatchMask());
					}
					handled.setValue(true);

					return dic;
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			} finally {
				restoreActiveGridAndRows(old);
			}
			handled.setValue(false);
			return null;
		}

		@Override
		public IExpEvaluate getExpEvaluate() {
			return BillUIForm.this.getExpEvaluate();
		}

		@Override
		public void fireGridColumnResized(int gridIndex, int columnIndex,
				int columnSize) {
			// Grid index -1 and a viewer without a bill form are ignored. Sizes are remembered per
			// table key, grid and column.
			if (gridIndex == -1 || billViewer == null || billViewer.getBillForm() == null) {
				return;
			}
			BillMetaLinkedTable table =  billViewer.getMetaTable();
			if (table != null){
				FavoriteSizeTool.INSTANCE.setFavoritColumnSize(App.getEnv(billViewer), table.Key, gridIndex, columnIndex, columnSize);
			}
			DebugUtil.debug("column resize " + columnIndex + "," + columnSize);
		}

		@Override
		public void fireGridRowResized(int gridIndex, int rowIndex, int rowSize) {
			// Same guard as column resizing. Row sizes are remembered per table key, grid and row.
			if (gridIndex == -1 || billViewer == null || billViewer.getBillForm() == null) {
				return;
			}
			BillMetaLinkedTable table = billViewer.getMetaTable();
			if (table != null){
				FavoriteSizeTool.INSTANCE.setFavoritRowSize(App.getEnv(billViewer), table.Key, gridIndex, rowIndex, rowSize);
			}
			DebugUtil.debug("column resize " + rowIndex + "," + rowSize);
		}

		@Override
		public void fireInternalError(String name, int id, String errorInfo) {
		}

		@Override
	    public void fireInternalError(int gridIndex, int rowIndex, int columnIndex, int id, String errorInfo) {
		}

		@Override
		public void removeInternalError(String name, int id) {
		}

		@Override
		public void removeInternalError(int gridIndex, int rowIndex,
				int columnIndex, int id) {
		}

		@Override
		public void isTransFocusCellAllowed(int gridIndex, int rowIndex,
				int columnIndex, RefParameter<Boolean> allowed) {
			BillMetaField oFld = BillUIForm.this.pGetGridField(gridIndex, columnIndex);
			//平台提供的一些列有特殊控制,直接跳过返回
			if (oFld != null ){
				String isTransFocusCellAllowed = oFld.isTransFocusCellAllowed;
				// An empty setting, a null field or a failed evaluation leaves allowed as the
				// caller passed it. A leading formula marker is stripped before evaluation.
				if (isTransFocusCellAllowed.length() > 0) {
					if (BillNormal.IsFormula(isTransFocusCellAllowed)) {
						isTransFocusCellAllowed = isTransFocusCellAllowed.substring(1);
					}
					try {
						allowed.setValue(billViewer.getUIExp().evaluateBoolean(isTransFocusCellAllowed, ""));
					} catch (Throwable e) {
						App.showErrorBox(e);
					}
				}
			}
		}

		@Override
		public void fireGridColumnHide(int gridIndex, int columnIndex,
				boolean hide) {
			if (gridIndex == -1 || billViewer == null || billViewer.getBillForm() == null) {
				return;
			}
			
			BillMetaLinkedTable table =  billViewer.getMetaTable();
			// A hidden state is stored by column key, while swaps and sizes are stored by column
			// index.
			String columnKey = billViewer.getBillForm().getGrid(gridIndex).getModel().getColumnKeyByIndex(columnIndex);
			Env env  = App.getEnv(billViewer);
			if (table != null){
				FavoriteGridColumnTool.getInstance(table.Key).setFavoritHideColumn(env,gridIndex, columnKey, hide);
			}
			DebugUtil.debug("column Hide " + columnKey + ":" + hide);
		}

		@Override
		public void gotoPage(int gridIndex, int pageIndex, int pageCount) {
			BillUIForm.this.gotoPage(gridIndex, pageIndex, pageCount);
		}

		@Override
		public void fireGridColumnSwap(int gridIndex, int firstColumnIndex,
				int secondColumnIndex) {
			// Swaps are remembered by the two column indices as they were at swap time.
			if (gridIndex == -1 || billViewer == null || billViewer.getBillForm() == null) {
				return;
			}

			Env env = App.getEnv(billViewer);
			BillMetaLinkedTable table = billViewer.getMetaTable();
			if (table != null){
				FavoriteGridColumnTool.getInstance(table.Key).setFavoritColumnSwap(env, gridIndex, firstColumnIndex, secondColumnIndex);
			}
			DebugUtil.debug("column swap " + firstColumnIndex + ","
					+ secondColumnIndex);
		}

		@Override
		public void activeRowChange(final int grid,final int oldRow, final int newRow) {
			// The work runs through the debug thread manager. activeRowChange_ does the actual
			// handling.
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("activeRowChange "+newRow,getBillViewer()) {
				@Override
				public void runNoThrows() {
					activeRowChange_(grid,oldRow,newRow);
				}
			});
			
		}

		public void activeRowChange_(int grid, int oldRow, int newRow) {
			DebugUtil.debug(">BillUIForm.activeRowChange."+billViewer.getMetaTable().Key);
			int lGrid = grid;
			if(billViewer.BFUI()==null) return;
			BillFormGrid2 gridCtrl = billViewer.BFUI().getGrid(lGrid);
			int lNewRow = newRow;
			// Row 0, negative rows and rows at or past the model's row count are ignored, and no
			// click formula runs for them.
			if (lNewRow < 1)
				return;
			if (lNewRow >= gridCtrl.getModel().getRowCount())
				return;
			try {
			{
				// Locking the viewer keeps the active grid, the active row and the click formulas
				// from interleaving with button and unit-change handling, which lock the same
				// object.
				synchronized (billViewer) {
					billViewer.setActiveGrid(lGrid);
					billViewer.setActiveRow(lNewRow);
					// run each ';'-separated click formula of the grid
					BillMetaUIGrid uiGrid = billViewer.getBillDoc().getMetaTable().MetaGrids.Item(lGrid);
					String sEvent = uiGrid.EventClick;
					// An empty EventClick splits into one empty string, and the length check then
					// skips it. For "A;B", formula A runs before B.
					String[] asEvent = sEvent.split(";");
					for(int l=0;l<asEvent.length;l++){
						if ((sEvent!=null)&&(sEvent.length() > 0)) {
							billViewer.getUIExp().evaluate(uiGrid,EControlProperty.epGridEventClick, asEvent[l], "执行公式");
						}
					}
				}
			}
				// Runs after the lock is released. Errors are rethrown through BKException.dealEx
				// instead of being shown in a box.
				billViewer.fireActiveRowChanged(grid, newRow);
			}catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}

		@Override
		public void buttonClicked(final int grid, final int row, final int col) {
			// Runs through the debug thread manager. Errors from the trigger are shown in a box,
			// not rethrown.
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("buttonClicked:"+grid+","+row+","+col,getBillViewer()) {
				@Override
				public void runNoThrows() {
					buttonClicked_(grid,row,col);
				}
			});
		}
		
		public void buttonClicked_(int grid, int row, int col) {
			BillMetaField oFld;
			try {
				{
					// 触发器。
					synchronized (billViewer) {
						// Grid and row are made active before the field lookup and the trigger,
						// which receive no grid or row of their own.
						BillUIForm.this.activeGrid(grid);
						BillUIForm.this.pSetActiveRow(row);
						oFld = BillUIForm.this.pGetGridField(col);
						ModUITrigger.processButtonClickTrigger(billViewer, oFld);
					}
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}

		@Override
		public void fireGridRightClick(int gridIndex, int rowIndex, int colIndex,int x, int y) {
			cltRClick(GridRowColIndex.getGridRowColString(gridIndex,GridRowColIndex.getRowColString(rowIndex,colIndex)));
		}

		@Override
		public void unitChanged(final int grid, final int row, final int col) throws Throwable {
			// Uses the throwing runnable, so a Throwable from unitChanged_ can reach the caller.
			DebugThreadManager.instance.runInDebugThread(new RunnableThrow("UnitChanged:"+grid+","+row+","+col,getBillViewer()) {
				@Override
				public void runThrows() throws Throwable {
					unitChanged_(grid,row,col);
				}
			});
		}
		
		public void unitChanged_(int grid, int row, int col) throws Throwable {
			if (billForm == null) {
				return;
			}
			// Edits reported while mbLoading is set are ignored.
			if(mbLoading)
			{
				return;
			}
			eventLog.fine("BillUIForm unitChanged:"+grid+","+row+","+col);
			try {
				synchronized (billViewer) {
					// The active cell is set before its input is committed, then UI status and
					// new-row handling run, and the grid is repainted last.
					setActiveGridRow(grid, row);
					pCommitLastInputCell(grid, row, col);
					doWillSetUIStatus();
					doWillAddNewRow();
					billForm.repaintGrid(grid);
				}
			} catch (Throwable e) { 
				App.showErrorBox(e);
			}
		}

		@Override
		public void unitChanging(int grid, int row, int col) throws Throwable {
		}

		@Override
		public String fireNeedCustomToolTip(int gridIndex, int rowIndex, int columnIndex,
				BillFormCell2 cell, RefParameter<Boolean> overwrite) {
			BillMetaField metaField = pGetGridCellField(gridIndex, rowIndex, columnIndex);
			// Without a dynamic tooltip formula, null is returned and overwrite is left untouched.
			if (metaField == null || metaField.DynamicToolTipText == null || metaField.DynamicToolTipText.isEmpty()){
				return null;
			}
			
			String tooltip = null;
			GridAndRows old = billViewer.getActiveGridAndRows();
			try{
				// The formula is evaluated with this cell's grid and row active. The previous
				// position is restored in the finally block.
				billViewer.setActiveGridRow(gridIndex, rowIndex);
				tooltip = VarUtil.toString(billViewer.evaluate(metaField.DynamicToolTipText,"计算Tooltip"));
				// overwrite is set only after a successful evaluation. On error, null is returned.
				overwrite.refValue = true;
			}catch(Throwable e){
				DebugUtil.error(e);
			}finally{
				billViewer.restoreActiveGridAndRows(old);
			}
			return tooltip;
		}

		/**
		 * dynamic ToolTip Needed.
		 */
		@Override
		public String fireNeedCustomToolTip(IBillFormControl control, RefParameter<Boolean> refParameter) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(control.getKey());
			if (metaField != null && metaField.DynamicToolTipText != null && !metaField.DynamicToolTipText.isEmpty()) {
				String str = null;
				try {
					str = VarUtil.toString(billViewer.evaluate(metaField.DynamicToolTipText, "计算Tooltip"));
					// The flag is set only after evaluation succeeds. On failure the stack trace
					// is printed, null is returned and the flag is left unchanged.
					refParameter.refValue = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return str;
			}
			return null;
		}

		@Override
		public String getBlurQueryPropKeys(String fieldKey) {
			String sResult = null;
			BillMetaField metaField = billViewer.getMetaTable().MetaFields.Item(fieldKey);
			if (metaField != null) {
				sResult = getBlurQueryPropKeys4Field(metaField);
			}
			return sResult;
		}

		/**
		 * 覆盖BillForm获取 bill form的交互属性keyField
		 */
		@Override
		public String getBlurQueryPropKeys(int gridIndex, int rowIndex, int columnIndex) {
			String sResult = null;
			// The active grid and rows are saved before the cell lookup and put back afterwards,
			// so the user's current grid position is the same once this returns.
			GridAndRows old = billViewer.getActiveGridAndRows();
			
			String sItemKey = billViewer.getBillForm().getCellItemKey(gridIndex, rowIndex, columnIndex);
			sResult = BillUIHandle.getBlurQueryKeys(billViewer.getEnv(), sItemKey);
			
			billViewer.restoreActiveGridAndRows(old);
			return sResult;
		}

		private String getBlurQueryPropKeys4Field(BillMetaField metaField) {
			String sItemKey = "";
			if (metaField.isHasFormulaItemKey()) {
				try {
					// When the item key is itself a formula, it is evaluated first. On failure the
					// error is shown and the lookup goes on with the initial value.
					sItemKey = (String) getBillViewer().getUIExp().evaluate(metaField.getItemKey(), "计算动态ItemKey");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			} else {
				sItemKey = metaField.getItemKey();
			}
			return BillUIHandle.getBlurQueryKeys(billViewer.getEnv(), sItemKey);
		}

		@Override
		public void fireRestoreGridStatus(int iGrid, int iRow) {
			billViewer.setActiveGridRow(iGrid, iRow);
		}

		@Override
		public void dataChanged(int index, int row, int col, Object obj) {
		}

		/**
		 * 当模型节点选中改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireNodeSelChanged(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			// The key must name a field whose ControlObj is a BillMetaUIModelDesignPane, or the
			// cast throws.
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.NodeSelChanged;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 当模型连线选中改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireTransitionSelChanged(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.TransitionSelChanged;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 当选中模型元素改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireDiagramSelected(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.DiagramSelected;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 调用属性改变执行公式
		 * 
		 * @param formula
		 */
		@Override
		public void fireDoPropertyAction(String formula) {
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		@Override
		public void fireCalcDropItems(String fieldKey, List<String> arrKey, List<String> arrCaptions, RefParameter<Boolean> outProcessed) {
			String sDropItems = null;
			BillMetaField metaField = null;

			BillMetaLinkedTable metaTable = billViewer.getBillDoc().getMetaTable();
			// Only combo boxes with a non-empty InitFormula are filled here. In every other case
			// outProcessed is not touched.
			metaField = metaTable.MetaFields.ItemNotNull(fieldKey);
			if (metaField.ControlType == EControlType.etCOMBOBOX) {
				BillMetaUIComboBox metaUIComboBox = metaField.getMetaUIComboBox();
				if (metaUIComboBox != null) {
					String formula = metaUIComboBox.InitFormula;
					if (formula != null && !formula.isEmpty()) {
						try {
							sDropItems = billViewer.evaluateString(formula, "计算下拉项");
							ArrayList<String> arrTmpKey = new ArrayList<String>();
							ArrayList<String> arrTmpCaption = new ArrayList<String>();
							// splitDropValue fills captions and keys as parallel lists. The copy
							// below uses the key count to index both lists.
							BillFormHelp.splitDropValue(metaTable.Key, sDropItems, arrTmpCaption, arrTmpKey, metaField.FieldType, "");
							int iSize = arrTmpKey.size();
							for (int i = 0; i < iSize; ++i) {
								arrKey.add(arrTmpKey.get(i));
								arrCaptions.add(arrTmpCaption.get(i));
							}
							// This is set only when the whole list has been copied. A failed
							// evaluation shows an error and leaves the flag unchanged.
							outProcessed.refValue = true;
						} catch (Throwable e) {
							App.showErrorBox(e);
						}
					}
				}
			}
		}

		@Override
		public Object fireNeedDynamicContent(String key, Object obj) {
			return null;
		}

		@Override
		public IBillViewer getIBillViewer() {
			return getBillViewer();
		}
	}

	/* 以下是UI配置源Handle */
	/**
	 * 处理节点的快捷键操作
	 */
	class OperationAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private IUIOperation uiOperation;
		private String sOptKey;

		OperationAction(String _sOptKey, IUIOperation _uiOperation) {
			uiOperation = _uiOperation;
			sOptKey = _sOptKey;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				IUIOperation uiOpt = uiOperation;

				// 不应该有多余的界面操作
				if (uiOpt == null) {
					DebugUtil.debug(">No attached UI Operation " + sOptKey);
					return;
				}

				// Enable Logic
				if (!toolBar.isButtonEnabled(uiOpt.getUIOptKey())) {
					return;
				}

				// The key is lowercased first, so any case of "uiclose" counts as a close
				// operation, and close operations skip pHandleToolCmd.
				if (sOptKey.toLowerCase().indexOf("uiclose") <= -1) { // 不是关闭
					pHandleToolCmd(sOptKey);
				}
				// The operation's metadata is passed when a component exists for this key,
				// otherwise null.
				IUIOptComponent source = getOptSource(sOptKey);
				if (source != null) {
					internalDoOpt(sOptKey, uiOpt, source.getMetaUIOpt());
				} else {
					internalDoOpt(sOptKey, uiOpt, null);
				}
			} catch (Throwable ex) {
				App.showErrorBox(ex);
			}
		}
	}

	/**
	 * UI操作动作(UI具有决定权)
	 */
	class OperationListener implements ActionListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent event) {
			// In web mode the operation runs on the calling thread. Otherwise it runs in the debug
			// thread, labelled with the operation key.
			if (App.isWebMid()) {
				_actionPerformed(event);
			} else {
				// The event source must be an IUIOptComponent. The cast fails for any other
				// source.
				DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(((IUIOptComponent)event.getSource()).getOptKey() + " 界面操作", getBillViewer()) {
					@Override
					public void runNoThrows() {
						_actionPerformed(event);
					}
				});
			}
		}

		private void _actionPerformed(ActionEvent event) {
			try {
				IUIOptComponent source = (IUIOptComponent)event.getSource();
				IUIOperation uiOpt = source.getUIOperation();

				// 不应该有多余的界面操作
				if (uiOpt == null) {
					DebugUtil.debug(">No attached UI Operation " + source.getOptKey());
					return;
				}
				String uiOptKey = source.getOptKey();
				if (source.isOptEnabled()) {
					// Same case-insensitive close check as the shortcut path: only non-close
					// operations go through pHandleToolCmd before running.
					if (source.getOptKey().toLowerCase().indexOf("uiclose") <= -1) { //	不是关闭
						pHandleToolCmd(source.getOptKey());
					}
					internalDoOpt(uiOptKey, uiOpt, source.getMetaUIOpt());
				}
			} catch (Throwable ex) {
				App.showErrorBox(ex);
			}
		}
	}

}
