/*
 * Coordinates a bill document, its metadata table and an optional BillUIForm, and acts as the
 * controller that UI expressions, operations, export and workflow code go through. Value reads and
 * writes go to the form when one exists and otherwise to the document. UI operations run through a
 * lazily built operation center, and expressions through a lazily created BillUIExp. The expected
 * order is: construct, which sets the document, operation center and IDs; then loadForm or
 * showBill, which loads dictionaries, expands the bill and builds the form; then show or
 * innerShow, which hands the form to a viewer manager; and finally UIClose, which unloads the form
 * and lets the parent run its delayed expression and stacked operation. Parent and child viewers
 * are linked both ways, and delayed expressions and operations wait on per-viewer stacks until the
 * child closes.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.IBillElementPersist;
import com.vellelia.myerp.billform.IBillExportContext;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.BillGridTreeIcon;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaErrDescription;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.ExportToExcel.VirtualCell;
import com.vellelia.myerp.billui.ExportToExcel.VirtualGrid;
import com.vellelia.myerp.billui.container.IBillContainer;
import com.vellelia.myerp.billui.container.QueueBillContainer;
import com.vellelia.myerp.billui.container.UnitBillContainer;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.CommonOperation;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.billui.uiopt.UIOperationCenter;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.htmlcleaner.HtmlCleaner;
import com.vellelia.myerp.common.htmlcleaner.TagNode;
import com.vellelia.myerp.common.intf.IBillDocDatacache;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebCacheIDPolicy;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.ui.IMapViewer;
import com.vellelia.myerp.datamap.ui.MapDataViewer;
import com.vellelia.myerp.dev.ui.IActiveRowChangedListener;
import com.vellelia.myerp.dev.ui.ICustomViewerAction;
import com.vellelia.myerp.dev.ui.IUIValueChangedListener;
import com.vellelia.myerp.dev.ui.UIInVokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.EvalVisitor;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.exp.IEvalDelayExpWithExpEvaluater;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.DicSortComparatorFactory;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.om.BillOmLib.CSort;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;
import com.vellelia.myerp.print2.util.IPrintControl;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.PrintFieldDef;
import com.vellelia.myerp.printvo.PrintFormulaDef;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.Closeable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JDialog;

import net.sf.json.JSONObject;

/**
 * Implementing Closeable means close() switches the context back to auto-commit and then runs
 * UIClose, so a try-with-resources block closes the whole UI and not only this object.
 */
public class BillViewer implements IBillViewer, IFormEnv, IBillElementPersist, IPrintControl, IPrintDataBindingInfo, IBillViewerArchiveContext, IEvalDelayExpWithExpEvaluater, Closeable {

	/**
	 * These four identifiers are filled by init() from the Env of this viewer; viewID comes from
	 * createViewerID, which keeps an existing non-blank ID.
	 */
	private String viewID;
	private String clientID;
	private String contextID;
	private String DSNSessionID;
	
	@Override
	public void setViewID(String viewID) {
		// viewID must not be null, since equals is called on it. Passing the same ID again changes
		// nothing, and replacing a non-blank ID only writes a debug log line.
		if (!viewID.equals(this.viewID)) {
			if (!StringUtil.isBlankOrNull(this.viewID)) {
				DebugUtil.debugLogger("覆盖的viewID赋值");
			}
			this.viewID = viewID;
		}
	}

	@Override
	public String getViewID() {
		return viewID;
	}

	@Override
	public String getDSNSessionID() {
		return DSNSessionID;
	}

	@Override
	public String getClientID() {
		return clientID;
	}

	@Override
	public String getContextID() {
		return contextID;
	}

	@Override
	public void setContextID(String contextID) {
		// Once a context ID is set, a different one (compared without case) is refused with an
		// error log and the old value stays. Setting it for the first time, or to a value
		// differing only in case, stores the new value; for example "ab" then "AB" leaves "AB".
		if (this.contextID != null && !this.contextID.equalsIgnoreCase(contextID)) {
			DebugUtil.error("When BillViewer.setContextID, this.contextID not null.");
			return;
		}
		this.contextID = contextID;
	}	

	@Override
	public void setContextID(String contextID, boolean force) {
		// The force flag is not consulted; this overload always overwrites the context ID,
		// bypassing the check in the one-argument version.
		this.contextID = contextID;
	}

	/**
	 * Handed out by getLock so that callers can serialize their own work on this viewer.
	 */
	private ReentrantLock lock = new ReentrantLock();

	public Lock getLock() {
		return lock;
	}

	/**
	 * JSON snapshot kept for callers through getOrgJson and setOrgJson; doClear drops it.
	 */
	private JSONObject orgJson; 

	@Override
	public JSONObject getOrgJson() {
		return orgJson;
	}

	@Override
	public void setOrgJson(JSONObject orgJson) {
		this.orgJson = orgJson;
	}

	/**
	 * Holds one list of JSON change records per grid. It stays null until initGridChanged runs, so
	 * getGridChanged(int) throws before that, and also for an index at or past the grid count
	 * given there.
	 */
	private List<List<JSONObject>> gridDataChanged; 

	@Override
	public List<List<JSONObject>> getGridChanged() {
		return gridDataChanged;
	}

	@Override
	public List<JSONObject> getGridChanged(int gridIndex) {
		return gridDataChanged.get(gridIndex);
	}

	@Override
	public void clearGridChanged() {
		// Only the inner lists are emptied; the outer list keeps its size, so grid indexes stay
		// valid. The modified flag of every grid model is then reset. With no form, getGridCount
		// is 0 and the second loop does nothing, so callers must clear while the form still
		// exists.
		if (gridDataChanged != null) {
			for (List<JSONObject> gridJSON : gridDataChanged) {
				gridJSON.clear();
			}
		}
		for (int i = 0; i < getGridCount(); i++) {
			BillFormTableModel2 model2 = getGridModel(i);
			model2.setModifiedFlag(false);
		}
	}

	@Override
	public void initGridChanged(int gridCount) {
		// Replaces the whole structure, discarding any earlier records. A count of 0 leaves an
		// empty outer list, and any later getGridChanged(index) then throws.
		this.gridDataChanged = new ArrayList<List<JSONObject>>();
		for (int i = 0; i < gridCount; i++) {
			this.gridDataChanged.add(new ArrayList<JSONObject>());
		}
	}

	/**
	 * Keys registered through addForcedKey; because this is a set, adding the same key twice keeps
	 * a single entry.
	 */
	private Set<String> forcedKeys = new HashSet<String>(); 

	public void addForcedKey(String key) {
		this.forcedKeys.add(key);
	}

	public Set<String> getForcedKeys() {
		return forcedKeys;
	}

	private IBillViewerMgr _instanceViewerMgr = null;

	public void setInstanceViewerMgr(IBillViewerMgr viewerMgr) {
		_instanceViewerMgr = viewerMgr;
	}

	public IBillViewerMgr getInstanceViewerMgr() {
		// A QueueBillContainer manager defers to the parent. The parent call repeats the same
		// check, so the search climbs until it reaches a viewer whose manager is not a queue
		// container or that has no parent.
		IBillViewerMgr result = this.getInnerViewerMgr();
		if (result instanceof QueueBillContainer && this.getBillParent() != null) {
			result = this.getBillParent().getInstanceViewerMgr();
		}
		return result;
	}

	@Override
	public IBillViewerMgr getInnerViewerMgr() {
		// An explicitly assigned manager wins; otherwise the application-wide manager is used.
		if (_instanceViewerMgr != null) {
			return _instanceViewerMgr;
		}
		return App.getGlobalViewerMgr();
	}

	/**
	 * Maps a grid index to the model column indexes visible in that grid, in ascending order. It
	 * is created on the first reset, with null entries for keys 0 up to the model column count
	 * minus one, so the size() checks below treat those keys as present but not yet computed.
	 */
	private Map<Integer, ArrayList<Integer>> gridVisibleCols = null;

	public ArrayList<Integer> resetGridVisibleCols(int gridIndex) {
		// The new list is put in the map before it is filled, so the stored entry and the returned
		// list are the same object. If the form has no such grid, an empty list is returned and
		// the map is not touched.
		ArrayList<Integer> visibleColIndex = new ArrayList<Integer>();
		BillFormGrid2 gridCtrl = this.getBillForm().getGrid(gridIndex);
		if (gridCtrl == null) {
			return visibleColIndex;
		}
		BillFormTableModel2 model2 = gridCtrl.getModel();
		int gridCount = model2.getColumnCount();
		if (gridVisibleCols == null) {
			// The second null check inside the synchronized block stops two threads from each
			// creating and prefilling a map; the puts that follow run outside the lock.
			synchronized (this) {
				if (gridVisibleCols == null) {
					gridVisibleCols = new HashMap<Integer, ArrayList<Integer>>();
					for (int i = 0; i < gridCount; i++) {
						gridVisibleCols.put(i, null);
					}
				}
			}
		}
		gridVisibleCols.put(gridIndex, visibleColIndex);
		// Example: with five columns where columns 1 and 3 are hidden, the list becomes [0, 2, 4].
		for (int j = 0; j < gridCount; j++) {
			if (gridCtrl.isColumnVisible(j)) {
				visibleColIndex.add(j);
			}
		}
		return visibleColIndex;
	}

	/**
	 * Counts the visible columns within the half-open span from colIndex to colIndex plus colSpan.
	 * With visible [0, 2, 4], colIndex 1 and span 3, only 2 falls in 1..3, so the result is 1; an
	 * empty list gives 0.
	 */
	public int getVisibleColSpan(int colIndex, int colSpan, ArrayList<Integer> visibleColIndex) {
		int count = visibleColIndex.size();
		int result = 0;
		for (int i = 0; i < count; i++) {
			int k = visibleColIndex.get(i);
			if (k >= colIndex && k < (colIndex + colSpan)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Treats colIndex as the first visible column of a merge when none of the mergedColumnFlag
	 * columns to its left is visible. With visible [0, 3, 4], colIndex 4 and flag 2, it checks
	 * columns 2 and 3, finds 3 visible and returns false. A flag of 0 always gives true.
	 */
	public boolean isFirstVisibleColumn(int colIndex, int mergedColumnFlag, ArrayList<Integer> visibleColIndex) {
		boolean isFirstVisibleColumn = true;
		for (int i = colIndex - mergedColumnFlag; i < colIndex; i++) {
			if (visibleColIndex.contains(i)) {
				isFirstVisibleColumn = false;
				break;
			}
		}
		return isFirstVisibleColumn;
	}

	/**
	 * Turns a row index relative to a web page into a model row index. Example: first data row 2,
	 * fixed row count 1 and page start 52 give fixedStartRow 2, so page row 2 maps to 52 - 2 + 2 =
	 * 52. Without paging the index is returned unchanged, and a missing form or grid gives 0.
	 */
	public int getRealRowIndex(int gridIndex, int rowIndex, boolean isWebMultiPages) {
		if (this.getBillForm() == null) {
			return 0;
		}
		BillFormGrid2 gridCtrl = this.getBillForm().getGrid(gridIndex);
		if (gridCtrl == null) {
			return 0;
		}
		if (!isWebMultiPages) {
			return rowIndex;
		}
		int firstDataRow = this.getFirstDataRow(gridIndex);
		int fixedDataRow = gridCtrl.getFixedRowCount();
		int webStartRow = gridCtrl.getWebPageStartRow(firstDataRow);
		int fixedStartRow = Math.max(firstDataRow, fixedDataRow);
		int realRow = webStartRow - fixedStartRow + rowIndex;
		return realRow;
	}

	/**
	 * Maps a position among the visible columns to the model column index, computing the visible
	 * list on first use. With [0, 2, 4], position 1 gives 2. A position past the end or a negative
	 * one gives 0, and a missing list returns the position unchanged. Any error is logged and
	 * answered with 0 rather than thrown.
	 */
	public int getRealColIndex(int gridIndex, int visibleColIndex) {
		if (gridVisibleCols == null || gridVisibleCols.size() <= gridIndex || gridVisibleCols.get(gridIndex) == null) {
			this.resetGridVisibleCols(gridIndex);
		}
		if (gridVisibleCols != null && gridVisibleCols.size() > gridIndex) {
			synchronized (gridVisibleCols) {
				try {
					List<Integer> cols = gridVisibleCols.get(gridIndex);
					if (cols == null) {
						return visibleColIndex;
					}
					if (cols.size() <= visibleColIndex || visibleColIndex < 0) {
						return 0;
					}
					return cols.get(visibleColIndex);
				} catch (Throwable e) {
					DebugUtil.error(e);
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * The inverse of getRealColIndex. With [0, 2, 4], model column 4 gives 2. A hidden column such
	 * as 3 is not in the list, so indexOf returns -1 and the model index comes back unchanged.
	 */
	public int getWebColIndex(int gridIndex, int realColIndex) {
		if (gridVisibleCols == null || gridVisibleCols.size() <= gridIndex || gridVisibleCols.get(gridIndex) == null) {
			this.resetGridVisibleCols(gridIndex);
		}
		if (gridVisibleCols != null && gridVisibleCols.size() > gridIndex) {
			synchronized (gridVisibleCols) {
				try {
					List<Integer> cols = gridVisibleCols.get(gridIndex);
					if (cols == null) {
						return realColIndex;
					}
					int result = cols.indexOf(realColIndex);
					return result == -1 ? realColIndex : result;
				} catch (Throwable e) {
					DebugUtil.error(e);
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * These drop-value maps are returned directly by their getters, so callers read and write this
	 * viewer's own instances.
	 */
	private HashMap<String, String> comboDropValues = new HashMap<String, String>();

	private HashMap<String, String> checklistcomboDropValues = new HashMap<String, String>();

	protected BillDocument billDoc;

	/**
	 * Cached metadata table. getMetaTable fills it from the document when it is null, and a reload
	 * of an expandable table replaces it with a deep clone. It has to be cleared before a
	 * different document is installed, otherwise getMetaTable keeps returning the old table.
	 */
	protected BillMetaLinkedTable metaTable; 

	/**
	 * Direct parent and child links, kept consistent by setBillParent and setBillChild. When a
	 * link is null, the getters ask the global viewer manager instead.
	 */
	protected BillViewer BillParent = null;

	protected BillViewer BillChild = null;

	protected BillUIForm uiForm;
	
	/**
	 * Set at the end of the first innerShow; after that, innerShow only refreshes the form and
	 * does not hand it to a manager again.
	 */
	protected boolean mbShowed;

	public HashMap<String, String> getComboDropValues() {
		return comboDropValues;
	}

	public HashMap<String, String> getChecklistComboDropValues() {
		return this.checklistcomboDropValues;
	}

	protected String m_CurUIOptKey = ""; 
	/**
	 * Copied from the parent in setBillParent, so a child viewer continues the parent's current
	 * operation key.
	 */
	protected String m_CurOperationKey = ""; 

	protected boolean bShowUnUpDBGridData = false;

	protected boolean ActiveRowIsLastRow = true; 

	/**
	 * Built by the two-document constructor, by execEntryuiOperation, or lazily by
	 * getUIOperationCenter. showBillEx clears it after switching the bill type so that it is
	 * rebuilt for the new table.
	 */
	protected IUIOperationCenter uiOperationCenter;

	protected BillUIExp uiExp = null;

	/**
	 * UI variables of this viewer. The entries under "P" and "EntryKey" are also appended to the
	 * metadata key by getMetaKey.
	 */
	protected ParaCollection m_DicUIVariable; 

	/**
	 * Per-grid filter overrides, grown on demand by SetGridFilter. Blank entries mean the grid's
	 * configured filter applies.
	 */
	protected ArrayList<String> m_asGridFilter = new ArrayList<String>();

	/**
	 * Per-grid subtotal and sort objects. setBillDoc sizes both arrays to the grid count;
	 * subtotals are then created lazily, and sorts only for grids that pass its serialization
	 * test.
	 */
	protected CSubTotals[] m_aSubTotals;

	protected CSort[] m_aoGridSort;

	/**
	 * Per-grid dictionary tree state built lazily by getDicTreeInfo. setBillDoc always replaces
	 * the array, which discards cached trees.
	 */
	protected DicTreeInfo[] dicTreeBkmks; 

	protected BillUIGridBehavior GridBehavior = new BillUIGridBehavior();

	protected ParaCollection m_oGridFldWidthDic = null;

	protected boolean mbShowInnerParent = false;

	protected boolean mbModal = false;

	protected ArrayList<Integer> PrintRowIndexes = null;

	protected ArrayList<Integer> PrintColIndexes = null;

	public void setPrintRowIndexes(ArrayList<Integer> oList) {
		// The caller's list is copied into a list owned by this viewer, so later changes to the
		// argument do not show here. A null argument throws from addAll.
		if (this.PrintRowIndexes != null)
			this.PrintRowIndexes.clear();
		else
			this.PrintRowIndexes = new ArrayList<Integer>();

		this.PrintRowIndexes.addAll(oList);
	}

	public ArrayList<Integer> getPrintRowIndexes() {
		return this.PrintRowIndexes;
	}

	public void setPrintColIndexes(ArrayList<Integer> oList) {
		if (this.PrintColIndexes != null)
			this.PrintColIndexes.clear();
		else
			this.PrintColIndexes = new ArrayList<Integer>();

		this.PrintColIndexes.addAll(oList);
	}

	public ArrayList<Integer> getPrintColIndexes() {
		return this.PrintColIndexes;
	}

	/**
	 * Cache of custom action objects keyed by class name. setBillDoc, reloadMetaTable, UnloadForm
	 * and doClear reset it so that actions bound to an older state are not reused.
	 */
	public HashMap<String, ICustomViewerAction> dynamicClsInstance = null;

	public BillViewer(IBillViewerMgr viewerMgr, BillDocument doc, boolean serializeAlways) throws Throwable {
		super();
		// The manager is set first, then the document is installed, which also resolves the
		// metadata table through getMetaTable. The operation center is built from that table, and
		// init() runs last to assign the session IDs and the view ID.
		this.setInstanceViewerMgr(viewerMgr);
		setBillDoc(doc, serializeAlways);

		uiOperationCenter = new UIOperationCenter(this, doc.getMetaTable());
		uiOperationCenter.init();

		init();
	}

	public BillViewer(IBillViewerMgr viewerMgr, BillDocument doc) throws Throwable {
		// Same as the three-argument constructor with serializeAlways false, so sorts are prepared
		// only for grids that need them.
		this(viewerMgr, doc, false);
	}

	public BillViewer(IBillViewerMgr viewerMgr, ArrayList<Object> parameters, BillDocument doc, boolean execEntry) throws Throwable {
		// No operation center is built here unless execEntry is true; otherwise
		// getUIOperationCenter creates one on first use. The entry operation runs before init(),
		// so the session, client, context and view IDs are still unset while it executes.
		this.setInstanceViewerMgr(viewerMgr);
		setBillDoc(doc);

		if (execEntry) {
			execEntryuiOperation(parameters, doc);
		}

		init();
	}

	public void init() throws Throwable {
		// When a context exists and it is not flagged for forced inner showing,
		// cancelForceInnerShow is called on it. The setNeedNewTab call itself has no effect,
		// because that setter has an empty body.
		IContext context = ContextUtil.get();
		if (context != null && !ContextUtil.isForceInnerShow(context)) {
			setNeedNewTab(true);
			ContextUtil.cancelForceInnerShow(context);
		}
		Env env = App.getEnv(this);
		this.DSNSessionID = env.getDSNSessionID();
		this.clientID = env.getClientID();
		this.contextID = env.getContextID(false);
		// Runs after the IDs are taken from Env, and keeps any view ID already assigned.
		this.viewID = createViewerID(this);
	}

	/**
	 * Rules in order: a parent with an ID gives "parentID_hash"; else a child with an ID gives
	 * "childID_P"; else a web cache policy from the context creates the ID; else "_V_" plus the
	 * hash plus "_T" for a new tab or "_M" otherwise. Hyphens become underscores, because hashCode
	 * can be negative: -42 non-tab yields "_V__42_M". IDs from the policy are returned without
	 * that replacement.
	 */
	public static String createViewerID(IBillViewer vao) {
		if (StringUtil.isBlankOrNull(vao.getViewID())) {
			String viewID = null;
			if (vao.getBillParent() != null && !StringUtil.isBlankOrNull(vao.getBillParent().getViewID())) {
				viewID = vao.getBillParent().getViewID() + "_" + vao.hashCode();
			} else if (vao.getBillChild() != null && !StringUtil.isBlankOrNull(vao.getBillChild().getViewID())) {
				viewID = vao.getBillChild().getViewID() + "_P";
			} else {
				IContext context = ContextUtil.get();
				if (context != null) {
					IWebCacheIDPolicy policy = (IWebCacheIDPolicy) context.getAttribute("intf.IWebCacheIDPolicy");
					if (policy != null) {
						return policy.createViewerID(context, vao);
					}
				}
				viewID = "_V_" + vao.hashCode() + (vao.isMbNewTab() ? "_T" : "_M");
			}
			return StringUtil.replaceAll(viewID, "-", "_");
		} else {
			return vao.getViewID();
		}
	}

	public IBillViewer execEntryuiOperation(ArrayList<Object> parameters, BillDocument doc) throws Throwable {
		Boolean addNewMode = false;
		Integer nAscendID = 0;
		if (parameters != null) {
			if (parameters.size() > 0) {
				// A numeric first parameter becomes the ascend ID, and a second parameter equal to
				// "addnew" in any case turns on add-new mode. ["15", "AddNew"] stores AddNew
				// "true" and AscendID "15". With null parameters only AddNew is written, as
				// "False", and no AscendID entry is added.
				if (StringUtil.isNumeric(parameters.get(0))) {
					nAscendID = VarUtil.toInt(parameters.get(0));
				}
			}
			if (parameters.size() > 1) {
				String sMode = VarUtil.toString(parameters.get(1), "");
				if (sMode.equalsIgnoreCase("addnew")) {
					addNewMode = true;
				}
			}
			doc.paraDictionary.put("AddNew", addNewMode.toString());
			doc.paraDictionary.put("AscendID", nAscendID.toString());
		} else {
			doc.paraDictionary.put("AddNew", "False");
		}
		// The operation center is always rebuilt here from the cached metadata table, replacing
		// any center built earlier, before the entry operation is looked up and run.
		this.uiOperationCenter = new UIOperationCenter(this, this.metaTable);
		this.uiOperationCenter.init();

		return doEntryUIOperation();
	}

	/**
	 * Looks the operation up by the key of the metadata option and runs it together with that
	 * option's definition.
	 */
	public IBillViewer doInternalUIOpt(BillMetaUIOpt uiOpt) throws Throwable {
		IUIOperationCenter center = getUIOperationCenter();
		IUIOperation uiOperation = center.getUIOperation(uiOpt.Key);
		return getUIOperationCenter().doOpt(uiOperation, uiOpt);
	}

	public IBillViewer doEntryUIOperation() throws Throwable {
		// Runs whatever operation the center reports as the entry operation and returns the viewer
		// the operation results in, which may not be this one.
		return getUIOperationCenter().doOpt(getUIOperationCenter().getEntryUIOperation());
	}

	@Override
	public IBillViewer doUIOpteration(String uiOptKey) throws Throwable {
		return getUIOperationCenter().doOpt(uiOptKey);
	}

	public BillViewer doUIOpteration(String sUIOptKey, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable {
		return getUIOperationCenter().doOpt(sUIOptKey, bRunMidOptOnly, bRunMultiOptOnly);
	}

	public IBillViewer runUIOpt(String sUIOptKey) throws Throwable {
		return getUIOperationCenter().doOpt(sUIOptKey);
	}

	public BillViewer UIOperation(String sUIOptKey) throws Throwable {
		return getUIOperationCenter().doOpt(sUIOptKey);
	}

	public BillViewer UIOperation(String sUIOptKey, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable {
		return getUIOperationCenter().doOpt(sUIOptKey, bRunMidOptOnly, bRunMultiOptOnly);
	}

	public IUIOperationCenter getUIOperationCenter() {
		// Lazily builds and initializes the center from the cached metadata table. Checked
		// failures are rethrown unchecked through BKException.dealEx.
		if (this.uiOperationCenter == null) {
			try {
				this.uiOperationCenter = new UIOperationCenter(this, this.metaTable);
				this.uiOperationCenter.init();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}

		return this.uiOperationCenter;
	}

	public void setUIOperationCenter(UIOperationCenter uiOperationCenter) {
		this.uiOperationCenter = uiOperationCenter;
	}

	public Vector<BKBookmark> getAllBookmark(int gridIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow) throws Throwable {
		// Grids bound to a dictionary item key take their bookmarks from the cached tree; every
		// other grid asks the document, applying the current filter, subtotals and sort. The
		// subtotal and fixed-row flags only matter on that second path.
		String gridItemKey = this.getMetaTable().getUIGrid(gridIndex).itemKey;
		BillMetaUIGrid metaGrid = this.getMetaTable().getUIGrid(gridIndex);
		if (gridItemKey != null && gridItemKey.length() > 0) {
			Vector<BKBookmark> bkmks = this.getDicTreeInfo(gridIndex).getBkmks();
			boolean fixedRowHandled = false; 
			// When the grid has leading fixed rows, each tree bookmark whose getI() is 0 is
			// replaced in place with the fixed-row bookmark. This changes the cached vector, so
			// later calls see the replacement.
			if (metaGrid.rows.preFixRowCount() > 0) {
				int size = bkmks.size();
				for (int i = 0; i < size; i++) {
					if (bkmks.get(i).getI() == 0) {
						bkmks.set(i, BKBookmark.FIXROW_BOOKMARK);
						fixedRowHandled = true;
					}
				}
			}
			// The document adds fixed-row bookmarks only when no in-place replacement happened and
			// the grid is configured to show fixed rows, so they are not added twice.
			if (!fixedRowHandled && metaGrid.rows.showFixRow) {

				return this.billDoc.processFixRowBkmk(this.getMetaTable().getUIGrid(gridIndex).rows, bkmks);
			} else {
				return bkmks;
			}
		} else {
			String gridFilter = GetGridFilter(gridIndex);
			CSubTotals subTotals = GetSubTotals(gridIndex);
			CSort sort = GetGridSort(gridIndex);
			return this.getBillDoc().getAllBkmk(gridIndex, bIncludeSubtotal, bIncludeFixRow, gridFilter, subTotals, sort);
		}
	}

	/**
	 * Static, so it is shared by every viewer. setBillDoc installs it into each document it
	 * receives.
	 */
	private static IBillDocDatacache DATACACHE = null;

	public static void setBillDocDataCache(IBillDocDatacache cache) {
		DATACACHE = cache;
	}

	/**
	 * The default cache works out a dictionary property for a field linked to an item field. It
	 * reads the numeric item ID from the item field, checks that the dictionary of the field's
	 * item key holds that ID, and returns the requested property. Non-numeric IDs, unknown items
	 * and property keys containing ";" give null.
	 */
	public static IBillDocDatacache getBillDocDataCache() {
		if (DATACACHE == null) {
			synchronized (IBillDocDatacache.class) {
				if (DATACACHE == null) {
					DATACACHE = new IBillDocDatacache() {
						private static final long serialVersionUID = 1L;

						@Override
						public Object getCacheValue(BillDocument pDoc, BillMetaField oFld) throws Throwable {
							// A field that is its own item field would look itself up, so it is
							// rejected with an exception.
							if (oFld.Key.equalsIgnoreCase(oFld.getItemField().Key)) {
								throw new RuntimeException("oFld.Key.equalsIgnoreCase(oFld.ItemField.Key)");
							}

							Object o = pDoc.GetFieldValueByObject(oFld.getItemField());
							if (!StringUtil.isNumeric(o)) {
								return null;
							}
							int lItemID = VarUtil.toInt(o);

							IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(pDoc.getEnv(), oFld.getItemKey());
							if (!oDic.existsItem(lItemID)) {
								return null;
							}
							if (oFld.getItemPropKey().indexOf(";") == -1) {
								Object v = oDic.getFieldValue(lItemID, oFld.getItemPropKey());
								// A value that is an Object array is replaced by the dictionary's
								// getFieldDefValue for the same item and property.
								if (v != null && "[Ljava.lang.Object;".equals(v.getClass().getName())) {
									v = oDic.getFieldDefValue(lItemID, oFld.getItemPropKey());
								}
								return v;
							} else {

								return null;
							}
						}
					};
				}
			}
		}
		return DATACACHE;
	}

	@Override
	public Object getValue(BillMetaField metaField) throws Throwable {
		// Reads from the form whenever the form and its BillForm exist; otherwise reads the stored
		// document value with the flag set to false.
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(metaField.Key);
		} else {
			return this.billDoc.GetFieldValueByObject(metaField, false);
		}
	}

	@Override
	public Object getValue(String sKey) throws Throwable {
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(sKey);
		} else {
			return this.billDoc.GetFieldValueByKey(sKey, false);
		}
	}

	@Deprecated
	public Object getValue(BillMetaField oFld, int lRow) throws Throwable {
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(oFld, lRow);
		} else {
			return null;
		}
	}

	public Object getUIValue(BillMetaField oFld, int lRow) throws Throwable {
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(oFld, lRow);
		} else {
			return null;
		}
	}

	@Override
	public Object getUIValue(BillMetaField metaField) throws Throwable {
		// getUIValue never falls back to the document: it returns null whenever no form is built.
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(metaField.Key);
		} else {
			return null;
		}
	}

	@Override
	public Object getUIValue(String fldKey) throws Throwable {
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getValue(fldKey);
		} else {
			return null;
		}
	}

	public IUnitType getUnitType(BillMetaField metaField) throws Throwable {
		if (this.uiForm != null && this.BFUI() != null) {
			return this.uiForm.getUnitType(metaField);
		}
		return null;
	}

	/**
	 * Without a form the value goes to the document and the companion item-key field of a dynamic
	 * item field is refreshed; gridIndex, rowIndex and the flags are ignored then. With a form,
	 * row processing is turned off whenever triggers are off. The active grid and row are moved to
	 * the target and restored in finally, even if the write throws.
	 */
	public void setValue(int gridIndex, int rowIndex, BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow, Object RHS)
			throws Throwable {
		if (this.uiForm == null) {
			this.billDoc.SetFieldValueByObject(metaFld, RHS);
			this.setDynamicItemFld_ItemKey(metaFld.Key);
		} else {
			if (!bRunTriggers) {
				bRowProcess = false;
			}
			GridAndRows oldGridAndRow = uiForm.setActiveGridAndRow(gridIndex, rowIndex);
			try {
				this.uiForm.setValue(gridIndex, rowIndex, metaFld, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
			} finally {
				uiForm.restoreActiveGridAndRows(oldGridAndRow);
			}
		}
	}

	@Override
	public void setValue(String sKey, Object RHS) throws Throwable {
		// Plain writes run no triggers and no row processing, but keep the add-new-for-last-row
		// behaviour on.
		this.setValue(sKey, false, false, true, RHS);
	}

	public void setValue(String sKey, boolean bRunTriggers, boolean bRowProcess, Object RHS) throws Throwable {
		this.setValue(sKey, bRunTriggers, bRowProcess, true, RHS);
	}

	/**
	 * Follows the same rules as the grid and row version, but writes at the form's current
	 * position instead of moving it.
	 */
	public void setValue(String sKey, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow, Object RHS) throws Throwable {
		if (this.uiForm == null) {
			this.billDoc.SetFieldValueByKey(sKey, RHS);
			this.setDynamicItemFld_ItemKey(sKey);
		} else {
			if (!bRunTriggers) {
				bRowProcess = false;
			}
			this.uiForm.setValue(sKey, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
		}
	}

	@Override
	public void reset() throws Throwable {
		this.billDoc.reset();
	}

	public void showBill(boolean bModal, boolean bShowInnerParent, Boolean bMaxminButton, Boolean bConditionUI, Boolean bOnTaskBar) throws Throwable {
		// Clears cell status left from an earlier display. Then the form is loaded, the bill
		// opened and the browser layout computed, and the form is validated only under the new
		// designer.
		if (uiForm != null && uiForm.getCellStatusManager() != null) {
			uiForm.getCellStatusManager().clear();
		}
		DebugUtil.debug(">BillViewer.showBill.");
		this.loadForm(bModal, bShowInnerParent, bMaxminButton, bConditionUI, bOnTaskBar);
		this.uiForm.openBill();
		uiForm.doBrowserLayout();
		if (DataConstant.isNewDesigner) {
			uiForm.validate();
		}
	}

	@Override
	public void showBill(boolean bModal, boolean bShowInnerParent) throws Throwable {
		this.showBill(bModal, bShowInnerParent, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));
	}

	@Override
	public void loadForm(boolean bModal, boolean bShowInnerParent) throws Throwable {
		this.showBill(bModal, bShowInnerParent, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));
	}

	public boolean isBillUIFormInited() {
		if (this.uiForm == null || !this.uiForm.isBillFormInited()) {
			return false;
		}
		return true;
	}

	@Override
	public void init(boolean bConditionUI) throws Throwable {
		initBillUIForm(bConditionUI);
	}

	public void initBillUIForm(boolean bConditionUI) throws Throwable {
		// The form is created once through the factory and initialized only while it is not yet
		// marked as initialized. The operation center and grid behavior are handed to it before
		// FormShowing and initControl build the controls. The form is read-only unless it is a
		// condition UI.
		if (this.uiForm == null) {
			this.uiForm = this.createBillUIForm(this);
		}

		if (!this.uiForm.isBillFormInited()) {

			this.uiForm.setUIOperationCenter(this.uiOperationCenter);
			this.uiForm.setGridBehavior(GridBehavior);

			BillMetaLinkedTable metaTable = this.getMetaTable();

			GridBehavior.FormShowing(metaTable, this.uiForm);
			this.uiForm.initControl(metaTable);

			this.uiForm.setReadOnly(!bConditionUI);
		}
	}

	public void loadForm(boolean bModal, boolean bShowInnerParent, Boolean bMaxminButton, Boolean bConditionUI, Boolean bOnTaskBar) throws Throwable {
		// Null flags default to showing the max/min buttons, not being a condition UI and not
		// appearing on the task bar.
		if (bMaxminButton == null) {
			bMaxminButton = true;
		}
		if (bConditionUI == null) {
			bConditionUI = false;
		}
		if (bOnTaskBar == null) {
			bOnTaskBar = false;
		}

		DebugUtil.debug(">BillViewer.loadForm.");

		assert billDoc != null;

		// Dictionary data is loaded and a fresh ExpandBill replaces any earlier expansion before
		// the form is built; getMatrix reads from this ExpandBill.
		ModDictionary.loadDictionaryData(this);

		expandBill = new ExpandBill();
		expandBill.expandBill(this);

		this.initBillUIForm(bConditionUI);

		this.setMbModal(bModal);
		this.setMbShowInnerParent(bShowInnerParent);
		this.uiForm.setOnTaskbar(bOnTaskBar);

		BillMetaLinkedTable metaTable = this.getMetaTable();

		BillMetaData metaData = metaTable.getParentMetaData();
		// Global-formula enable and visibility rules are set up only after initBillUIForm, because
		// they need the built form.
		if (metaData.globalFormulaPropertyAsERP) {
			this.getGlobalFormulaManager().initGlobalEnabledVisibleCellEnabledWhenCheckRule();
		}

		final String formInitializeFormula = metaData.formInitializeFormula;
		// The form-initialize formula runs last, once the form, its flags and the global-formula
		// state are in place.
		if (formInitializeFormula != null && formInitializeFormula.length() > 0) {

			getUIExp().evaluate(metaTable, EBillProperty.ebpExp, formInitializeFormula, "界面初始化表达式");
		}
	}

	public void hideSlider() throws Throwable {
		this.getInstanceViewerMgr().hideSliderForm();
	}

	public void showSlider(String value) throws Throwable {
		this.getInstanceViewerMgr().showSliderForm(value);
	}

	/**
	 * Runs the configured pre-show expression, if any, and then starts the form's timer task;
	 * innerShow calls this only on the first display.
	 */
	private void doPreFormShowAction() throws Throwable {
		BillMetaLinkedTable metaTable = this.getMetaTable();
		if (metaTable.PreFormShowAction != null && !metaTable.PreFormShowAction.isEmpty()) {
			evaluateUIExp(metaTable.PreFormShowAction);
		}

		uiForm.startTimerTask();

	}

	public void ensureDoDelayOperation() throws Throwable {
		// Applies a status refresh and a new-row insert that were queued on the form, so both take
		// effect before the form is shown again.
		if (uiForm != null) {

			uiForm.doWillSetUIStatus();
			uiForm.doWillAddNewRow();
		}
	}

	public void setWillSetUIStatus() {
		if (uiForm != null) {
			uiForm.setWillSetUIStatus();
		}
	}

	public void innerShow(boolean modal, boolean showInnerParent) throws Throwable {
		// Does nothing until the form exists and is initialized. Queued work is applied on every
		// call, and sizePref wins over formSize when both are set.
		if (this.uiForm != null && (this.uiForm == null || this.uiForm.isBillFormInited())) {

			this.uiForm.doWillSetUIStatus();
			this.uiForm.doWillAddNewRow();
			if (sizePref != null) {
				this.uiForm.setPreferredSize(sizePref);
			} else if (formSize != null) {
				this.uiForm.setPreferredSize(formSize);
			}

			// Later calls only refresh and return early, so the form is never handed to a viewer
			// manager twice.
			if (this.mbShowed) {

				this.uiForm.updateUI();
				return;
			} else {

				doPreFormShowAction();
				if (this.uiForm != null) {
					this.uiForm.updatePanelInfo();
				}
			}
			
			// Clears any earlier unload flag so that isCanShow can report true again, then records
			// the display flags before the manager is called.
			this.unloaded = false;
			this.setMbModal(modal);
			this.setMbShowInnerParent(showInnerParent);

			this.setMbNewTab(this.BillParent == null && isNeedNewTab());
			this.updateViewerMgr(modal, showInnerParent);
			
			mbShowed = true;
		}
	}

	/**
	 * In web mode a non-web manager shows the form first, with errors suppressed, and then the
	 * global web manager shows it, wrapped in the first manager when that is a container. On the
	 * desktop only the viewer's own manager is used.
	 */
	private void updateViewerMgr(boolean modal, boolean showInnerParent) throws Throwable {
		IBillViewerMgr mgrApp = null;

		mgrApp = this.getInnerViewerMgr();

		if (App.isWebMid()) {
			if (!mgrApp.isWebMid()) {

				this.innerRealShow(mgrApp, modal, showInnerParent, false);
			}
			IBillViewerMgr mgrWeb = App.getGlobalViewerMgr();
			if (mgrWeb.isWebMid()) {

				this.innerRealShowWeb(mgrWeb, (mgrApp instanceof IBillContainer) ? (IBillContainer) mgrApp : null, modal, showInnerParent, true);
			}
		} else {

			this.innerRealShow(mgrApp, modal, showInnerParent, false);
		}

		// A web dialog shown inside its parent marks the parent and its ancestors as about to host
		// a modal window.
		if (App.isWebMid() && modal && showInnerParent) {
			if (this.getBillParent() != null) {
				this.getBillParent().setWillBeModalWin(true);
			}
		}
	}

	protected void innerRealShow(IBillViewerMgr mgr, boolean modal, boolean showInnerParent, boolean throwEx) throws Throwable {
		if (mgr != null) {
			// The manager assigns the view ID before anything is displayed.
			mgr.createViewID(this);
		}
		// A modal child not shown inside its parent takes the parent's place: its caption combines
		// its own and the parent's, the parent form is hidden and the child is shown non-modally.
		if (modal && !showInnerParent && this.BillParent != null && this.BillParent.uiForm != null) {

			assert this.BillParent != null : "父窗口一定存在";
			IChildForm parentUI = this.BillParent.uiForm;

			assert this.BillParent.uiForm != null && parentUI != this.uiForm : "父界面和当前界面当然是两个不同的界面";

			this.uiForm.Caption = getCaption(App.t(getMetaKey(), uiForm.getMetaTableCaption()), App.t(getMetaKey(), parentUI.getCaption()));
			mgr.hideChildForm(parentUI);
			mgr.showChildForm(this.uiForm, false);
		} else if (!modal && mgr == null) {
			if (throwEx) {
				throw new RuntimeException("不应该的错误");
			}
		} else {
			// Under the new designer a missing manager is replaced by the runtime singleton, which
			// is also stored as this viewer's manager for later calls.
			if (DataConstant.isNewDesigner && mgr == null) {
				mgr = RunBillViewerMgr.getInstance();
				this.setInstanceViewerMgr(mgr);
			}
			if (App.isWebMid() && this.isMbNewTab()) {
				mgr.showTabForm(this.uiForm);
			} else {
				mgr.showChildForm(this.uiForm, modal);
			}

		}
	}

	protected void innerRealShowWeb(IBillViewerMgr mgrWeb, IBillContainer mgrApp, boolean modal, boolean showInnerParent, boolean throwEx) throws Throwable {
		if (mgrWeb != null) {
			mgrWeb.createViewID(this);
		}
		// When the application manager is a container, history loading is switched off and the
		// form is shown inside the container. The container form is then shown by the web manager,
		// which must implement IWebBillViewerMgr for the cast to succeed.
		if (mgrApp != null) {
			this.setNoMoreLoadHistory(true);
			IChildForm formInner = getBillUIForm();
			mgrApp.showChildForm(formInner, this.isMbModal());
			((IWebBillViewerMgr) mgrWeb).showContainerForm(formInner, false);
		} else if (modal && !showInnerParent && this.BillParent != null && this.BillParent.uiForm != null) {

			assert this.BillParent != null : "父窗口一定存在";
			IChildForm parentUI = this.BillParent.uiForm;

			assert this.BillParent.uiForm != null && parentUI != this.uiForm : "父界面和当前界面当然是两个不同的界面";

			this.uiForm.Caption = getCaption(App.t(uiForm.getMetaTableCaption()), App.t(parentUI.getCaption()));
			mgrWeb.hideChildForm(parentUI);
			mgrWeb.showChildForm(this.uiForm, false);
		} else if (!modal && mgrWeb == null) {
			if (throwEx) {
				throw new RuntimeException("不应该的错误");
			}
		} else {
			// A new-tab display is always non-modal, so the modal flag is cleared before the tab
			// is opened.
			if (this.isMbNewTab()) {
				this.setMbModal(false);
				mgrWeb.showTabForm(this.uiForm);
			} else {
				mgrWeb.showChildForm(this.uiForm, modal);
			}

		}
	}

	@Override
	public void show(boolean modal, boolean showInnerParent) throws Throwable {
		DebugUtil.debug(">BillViewer.showform.");
		// Operations are added to the form only once it is initialized.
		if (this.canLoadOperation()) {

			this.getBillUIForm().addOperation();
		}

		this.innerShow(modal, showInnerParent);

		BillViewer parent;
		IBillViewerMgr viewMgr = this.getInnerViewerMgr();
		// A viewer inside a queue container cannot show itself alone. The parent chain is climbed
		// to the first viewer whose manager is not a queue container, and that viewer is re-shown
		// with its stored flags. If every ancestor uses a queue container, nothing more is shown.
		if (viewMgr instanceof QueueBillContainer) {
			for (parent = this.getBillParent(); parent != null; parent = parent.getBillParent()) {
				viewMgr = parent.getInnerViewerMgr();
				if (!(viewMgr instanceof QueueBillContainer)) {
					break;
				}
			}
			if (parent != null) {
				parent.show(parent.isMbModal(), parent.isMbShowInnerParent());
			}
			return;
		}

	}

	public void activate() {
		// Failures are shown in an error box rather than passed on to the caller.
		IBillViewerMgr viewMgr = this.getInnerViewerMgr();
		try {
			viewMgr.activeChildForm(this.getBillUIForm());
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * Counts nested runs of each trigger string, with keys compared without case. Each
	 * processTrigger clears it when it finishes, so counts only build up while runs are nested.
	 */
	private HashMapKeyIgnoreCase<Integer> countMap = new HashMapKeyIgnoreCase<Integer>(); 
	private static final int MAX_TRIGGER_COUNT = 10; 
	/**
	 * Equal to Integer.MIN_VALUE, the same value getValidRowIndex returns when no row holds the
	 * field.
	 */
	public static final int INT_InvalidRowIndex = -2147483648;

	public void processTrigger(BillMetaField tgtMetaFld, String sTrigger, EProperty property, KeyPairObject o) throws Throwable {

		// Only grid fields are processed; head fields, whose GridIndex is negative, return at
		// once.
		int gridIndex = tgtMetaFld.GridIndex;
		if (gridIndex < 0) {
			return;
		}
		// Each nested entry raises the count by one before recursing. The n-th nested run sees n -
		// 1 at the check, so the twelfth nested run, seeing 11, throws and clears the map.
		if (countMap.get(sTrigger) == null) {

			countMap.put(sTrigger, 0);
		}
		// guard against triggers that keep re-invoking each other
		if (countMap.get(sTrigger) > MAX_TRIGGER_COUNT) {

			countMap.clear();
			throw new BKError(12345, null, "同个ui中循环调用trigger #针对字段" + tgtMetaFld.Key + "的Trigger:" + sTrigger + "# 请修改配置");
		}
		int count = countMap.get(sTrigger);
		countMap.put(sTrigger, count + 1);
		// A trigger string that does not parse into triggers clears the map and stops here.
		TBillFieldTrigger[] triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(sTrigger);
		if (triggers == null) {

			countMap.clear();
			return;
		}
		GridAndRows old = this.getActiveGridAndRows();
		this.setActiveGrid(gridIndex);
		// Runs over every data row including the blank add-new row. Rows without a bookmark,
		// subtotal rows and fixed rows are skipped, and each row is made active so the expressions
		// see it.
		for (int rowIndex = this.getFirstDataRow(); rowIndex <= this.getLastDataRow(true); rowIndex++) {
			this.setActiveRow(rowIndex);
			BKBookmark bkmk = this.getBookMark(gridIndex, rowIndex);
			if (bkmk == null || bkmk.isSubTotal() || bkmk.isFixRow()) {
				continue;
			}
			for (int i = 0; i < triggers.length; i++) {

				// A trigger naming its own target overrides tgtMetaFld, and that override carries
				// over to later triggers in the list that name none.
				if (triggers[i].TgtFldKey.length() > 0) {
					tgtMetaFld = this.getMetaTable().MetaFields.Item(triggers[i].TgtFldKey);
				}
				Object obj = getUIExp().evaluate(o, property, triggers[i].Trigger, "针对字段" + tgtMetaFld.Key + "的Trigger:" + triggers[i].Trigger);
				// The result is written with triggers off and row processing on, so a trigger does
				// not fire further triggers through this write.
				uiForm.setValue(tgtMetaFld.Key, false, true, true, obj);
			}

		}
		// The active grid and row saved before the loop are restored and the counter is cleared.
		this.restoreActiveGridAndRows(old);
		countMap.clear();
	}

	@Override
	public String toString() {
		String s = "MetaKey:" + this.billDoc.getMetaKey();
		return s;
	}

	/**
	 * -1 means no form is built.
	 */
	public int getActiveGrid() {
		if (this.uiForm != null)
			return this.uiForm.activeGrid();
		else
			return -1;
	}

	/**
	 * The document's current table is moved along with the grid, so that later document reads
	 * follow the same grid.
	 */
	public void setActiveGrid(int lNewValue) {
		if (this.uiForm != null) {
			this.uiForm.activeGrid(lNewValue);
		}
		if (this.billDoc != null) {
			this.billDoc.setTableIndexByGridIndex(lNewValue);
		}
	}

	public int getActiveRow() {
		return getActiveRow(-1);
	}

	public int getActiveRow(int gridIndex) {

		if (this.uiForm == null)
			return -1;
		else
			return this.uiForm.getCurrentRow(gridIndex);
	}

	/**
	 * Returns the current row when the field's cell is there. Otherwise it returns the first model
	 * row whose key matches the field, and Integer.MIN_VALUE when no row does. A missing form or a
	 * head field gives -1.
	 */
	public int getValidRowIndex(BillMetaField field) {
		BillForm billForm = getBillForm();
		if (billForm == null) {
			return -1;
		}
		int gridIndex = field.GridIndex;
		if (gridIndex < 0) {
			return -1;
		}
		int rowIndex = this.uiForm.getCurrentRow(gridIndex);
		if (!this.isValidRowIndex(field, rowIndex)) {
			BillFormTableModel2 gridModel = billForm.getGridModel(gridIndex);
			int[] rows = gridModel.getRowIndexesByKey(field.Key);
			if (rows == null || rows.length == 0) {
				return Integer.MIN_VALUE;
			}
			rowIndex = rows[0];
		}
		return rowIndex;
	}

	/**
	 * Expanded grids can put different fields in the same column on different rows. The
	 * row-specific key is therefore checked first, with the column key as fallback, and the match
	 * with the field key ignores case.
	 */
	public boolean isValidRowIndex(BillMetaField field, int rowIndex) {
		BillForm billForm = getBillForm();
		if (billForm == null) {
			return false;
		}
		int gridIndex = field.GridIndex;
		if (gridIndex < 0) {
			return false;
		}
		if (rowIndex < 0) {
			return false;
		}
		int colIndex = field.getColIndexInExpandedGrid();
		BillFormTableModel2 gridModel = billForm.getGridModel(gridIndex);
		String cellKey = gridModel.getColumnKeyByRowColumnIndex(rowIndex, colIndex);
		if (cellKey == null) {
			cellKey = gridModel.getColumnKeyByIndex(colIndex);
		}
		return field.Key.equalsIgnoreCase(cellKey);
	}

	public int getActiveGridRows() {
		return getGridRows(this.getActiveGrid());
	}

	@Override
	public int getGridCount() {
		BillForm bf = BFUI();
		if (bf == null) {
			return 0;
		}
		return bf.getGridCount();
	}

	public BillFormTableModel2 getGridModel(int gridIndex) {
		BillForm bf = this.BFUI();
		if (bf == null) {
			return null;
		}
		return bf.getGridModel(gridIndex);
	}

	public BillFormGrid2 getGrid(int gridIndex) {
		BillForm bf = this.BFUI();
		if (bf == null) {
			return null;
		}
		return bf.getGrid(gridIndex);
	}

	/**
	 * Form rows minus the header row, minus trailing fixed rows, minus the blank add-new row when
	 * the form is editable and adding is allowed. For example 12 - 1 - 1 - 1 = 9 for one trailing
	 * fixed row on an editable grid.
	 */
	public int getGridRows(int nGrid) {
		int nRows = this.uiForm.getGridRows(nGrid) - 1 - getMetaTable().getUIGrid(nGrid).rows.postFixRowCount();
		if (!this.uiForm.isReadOnly() && !GridBehavior.getDenyGridAddnew(nGrid)) {
			nRows -= 1;
		}

		return nRows;
	}

	public int getActiveGridFixedRows() {
		return 0;
	}

	public void setCurrentRow(int g, int r) {
		this.setActiveGridRow(g, r);
	}

	public void setActiveRow(int lNewRow) {
		this.setActiveGridRow(this.getActiveGrid(), lNewRow);
	}

	/**
	 * Without a form this is a no-op, as are the neighbouring position setters.
	 */
	public void setActiveGridRow(int gridIndex, int rowIndex) {
		if (this.uiForm == null)
			return;
		this.uiForm.setCurrentRow(gridIndex, rowIndex);
	}

	/**
	 * Returns the previous position so that it can be restored with restoreActiveGridAndRows;
	 * without a form it returns null and the restore does nothing.
	 */
	public GridAndRows setActiveGridAndRow(int gridIndex, int rowIndex) {
		if (this.uiForm == null)
			return null;
		return this.uiForm.setActiveGridAndRow(gridIndex, rowIndex);

	}

	public GridAndRows getActiveGridAndRows() {
		if (this.uiForm == null)
			return null;
		return this.uiForm.getActiveGridAndRows();
	}

	public void restoreActiveGridAndRows(GridAndRows oldGridAndRow) {
		if (this.uiForm == null)
			return;
		this.uiForm.restoreActiveGridAndRows(oldGridAndRow);
	}

	/**
	 * The grid argument -1 is passed to the form, which decides which grid it refers to.
	 */
	public void setFocusRow(int lNewRow) {
		if (this.uiForm == null)
			return;
		this.uiForm.setFocusRow(-1, lNewRow);
	}

	public int getLastDataRow() {
		return getLastDataRow(this.getActiveGrid(), false);
	}

	public int getLastDataRow(int nGrid) {
		return getLastDataRow(nGrid, false);
	}

	public int getLastDataRow(boolean bIncludeLastRow) {
		return this.getLastDataRow(this.getActiveGrid(), bIncludeLastRow);
	}

	/**
	 * The last index is the row count minus one, because row 0 is the header; then trailing fixed
	 * rows and, unless bIncludeLastRow is set, the blank add-new row are removed. 10 rows, 2
	 * trailing fixed rows, editable: 9 - 2 - 1 = 6. This needs a built form.
	 */
	public int getLastDataRow(int nGrid, boolean bIncludeLastRow) {
		int lRowCount = 0;

		BillFormTableModel2 tm = this.uiForm.getBillForm().getGrid(nGrid).getModel();
		lRowCount = tm.getRowCount() - 1;

		lRowCount -= this.billDoc.getMetaTable().MetaGrids.Item(nGrid).rows.postFixRowCount();

		if (!this.uiForm.isReadOnly() && !GridBehavior.getDenyGridAddnew(nGrid) && !bIncludeLastRow) {
			lRowCount -= 1;
		}

		return lRowCount;
	}

	public BKBookmark getBookMark() {
		return this.uiForm.getRowBookMark(this.getActiveGrid(), this.getActiveRow());
	}

	public BillFormRow2 getRow() {
		return this.uiForm.getRow(this.getActiveGrid(), this.getActiveRow());
	}

	public BKBookmark getBookMark(int gridIndex, int rowIndex) {
		return uiForm.getRowBookMark(gridIndex, rowIndex);
	}

	/**
	 * Scans from row 1, because row 0 is the header. The first row whose bookmark is equal is made
	 * active and returned; -1 when none matches.
	 */
	public int setActiveRowByBookMark(int gridIndex, BKBookmark RHS) {
		int rowCount = this.uiForm.getGridRows(gridIndex);

		for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {

			BKBookmark rowBkmk = this.uiForm.getRowBookMark(gridIndex, rowIndex);
			if (rowBkmk != null && rowBkmk.equals(RHS)) {
				this.setActiveRow(rowIndex);
				return rowIndex;
			}
		}
		return -1;
	}

	/**
	 * Stores the not-shown variant of the bookmark and then redraws the row.
	 */
	public void setRowNoShownEtc(int gridIndex, int rowIndex, BKBookmark bookmark) throws Throwable {
		BillUIForm uiForm = this.getBillUIForm();
		uiForm.setRowBookMark(gridIndex, rowIndex, bookmark.getNotShowBookmark());
		this.getBillUIForm().showDtlLineByRow(gridIndex, null, rowIndex);
	}

	/**
	 * Stores the bookmark and marks the row's data as not loaded. The row is redrawn at once for
	 * fixed rows, tree grids and rows inside the visible span; other rows are left unrendered with
	 * the loaded flag cleared.
	 */
	public void setRowNoShown(int gridIndex, int rowIndex, BKBookmark bookmark) throws Throwable {
		BillUIForm uiForm = this.getBillUIForm();
		uiForm.setRowBookMark(gridIndex, rowIndex, bookmark);
		uiForm.getBillForm().setDataLoaded(gridIndex, rowIndex, false);
		if (bookmark.isFixRow() || this.getMetaTable().getUIGrid(gridIndex).isFixRowHasBookmark()) {
			this.getBillUIForm().showDtlLineByRow(gridIndex, null, rowIndex);
		} else if (!this.getMetaTable().isTreeGrid(gridIndex)) {
			if (uiForm.getBillForm().getGrid(gridIndex).getVisibleSpan().isRowInRange(rowIndex)) {
				this.getBillUIForm().showDtlLineByRow(gridIndex, null, rowIndex);
			}
		} else {
			this.getBillUIForm().showDtlLineByRow(gridIndex, null, rowIndex);
		}
	}

	public void setRowNoShown(int gridIndex, int rowIndex) throws Throwable {
		this.setRowNoShown(gridIndex, rowIndex, this.getBookMark(gridIndex, rowIndex));
	}

	@Deprecated
	public JDialog getDialog() {
		if (this.uiForm == null)
			return null;
		return this.uiForm.getDialog();
	}

	@Deprecated
	public JDialog BFDIALOG() {
		if (this.uiForm == null)
			return null;
		return this.uiForm.getDialog();
	}

	/**
	 * Null until a form is built; many callers use this as their test for whether a UI exists.
	 */
	public BillForm BFUI() {
		if (this.uiForm == null)
			return null;
		return this.uiForm.getBillForm();
	}

	public BillForm getBillForm() {
		return this.BFUI();
	}

	public BillDocument getSingleBill() throws Throwable {
		return this.uiForm.getSingleBill();
	}

	@Override
	public int addNewRowAfter(int gridIndex, int rowIndex) throws Throwable {
		return this.uiForm.insertNewRowAfter(gridIndex, rowIndex);
	}

	@Override
	public int addNewRow() throws Throwable {
		int row = this.uiForm.insertNewRow();

		this.setActiveRow(row);
		return row;
	}

	public Object getCurValue() {
		return this.uiForm.getCurValue();
	}

	public Object getOldValue() {
		return this.uiForm.getOldValue();
	}

	public int getFirstDataRow() {
		return getFirstDataRow(this.getActiveGrid());
	}

	/**
	 * The first data row follows the header and any leading fixed rows: two leading fixed rows
	 * give 3. A negative grid gives -1.
	 */
	public int getFirstDataRow(int nGrid) {
		if (nGrid < 0) {
			return -1;
		}

		int nFirstDataRow = this.billDoc.getMetaTable().MetaGrids.Item(nGrid).rows.preFixRowCount() + 1;

		return nFirstDataRow;
	}

	public Integer getSelectedDtl(ArrayList<BKBookmark> aDtlBkmk, Integer lGrid, String sFormula, Boolean bSelectAll, ArrayList<Integer> aSelectedRows) throws Throwable {
		// The boxed arguments are unboxed, so a null grid index or null select-all flag throws.
		return this.uiForm.getSelectedDtl(aDtlBkmk, lGrid.intValue(), sFormula, bSelectAll.booleanValue(), aSelectedRows, -1);
	}

	public void deleteRow() throws Throwable {
		if (this.billDoc == null)
			return;
		BillMetaLinkedTable metaTable = this.billDoc.getMetaTable();
		int gridIndex = this.getActiveGrid();
		int rowIndex = this.getActiveRow(gridIndex);
		// Dictionary tables need at least one data row; other tables need the grid to have at
		// least two rows, the header plus one. In both cases row 0 cannot be deleted.
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			if (rowIndex < 1) {
				return;
			}
			if (this.getLastDataRow() < 1) {
				return;
			}
		} else {
			if (rowIndex < 1) {
				return;
			}
			if (this.BFUI().getGridRowCount(gridIndex) < 2) {
				return;
			}
		}
		// Rows after the last data row, such as the blank add-new row and trailing fixed rows, are
		// ignored.
		if (rowIndex > this.getLastDataRow()) {
			return;
		}
		BillMetaData metaData = metaTable.getParentMetaData();

		// In global-formula mode, deleting a row also deletes its child rows.
		if (metaData.globalFormulaPropertyAsERP) {

			this.getGlobalFormulaManager().deleteDtlAndChildrenDtl(gridIndex, rowIndex);
		} else {
			this.uiForm.deleteDtl(gridIndex, rowIndex);
		}
	}

	public boolean isActiveRowIsLastRow() {
		return ActiveRowIsLastRow;
	}

	public void setActiveRowIsLastRow(boolean activeRowIsLastRow) {
		ActiveRowIsLastRow = activeRowIsLastRow;
	}

	@Override
	public BillDocument getBillDoc() {
		return this.billDoc;
	}

	public void setBillDoc(BillDocument billDoc) {
		setBillDoc(billDoc, false);
	}

	public void setBillDoc(BillDocument billDoc, boolean serializeAlways) {
		this.billDoc = billDoc;
		// Installs the shared data cache so that the document can resolve dictionary-derived field
		// values.
		this.billDoc.dataCache = getBillDocDataCache();

		int lGridCount = this.getMetaTable().GetGridCount();
		if (lGridCount > 0) {
			// The arrays are created only when null, so existing sorts and subtotals survive a
			// document swap. showBillEx and reloadMetaTable null them first when the table
			// changes. The tree cache is always rebuilt.
			if (this.m_aoGridSort == null) {
				this.m_aoGridSort = new CSort[lGridCount];
			}
			if (this.m_aSubTotals == null) {
				this.m_aSubTotals = new CSubTotals[lGridCount];
			}
			this.dicTreeBkmks = new DicTreeInfo[this.getMetaTable().GetGridCount()];

			// Dictionary tables skip grid 0. Grids whose table index is outside 1..table count are
			// treated as updatable.
			int lStart = (this.getMetaTable().TableType == EBillTableType.ebttDictionary) ? 1 : 0;
			for (int lGrid = lStart; lGrid < lGridCount; lGrid++) {

				int tableIndex = this.getMetaTable().MetaGrids.Item(lGrid).TableIndex;
				boolean bUpdateDB = false;
				boolean bLoadDataEveryTime = false;
				if (1 <= tableIndex && tableIndex <= this.getMetaTable().GetTableCount()) {
					bUpdateDB = this.getMetaTable().PropItems.Item(tableIndex).ForUpdateDB;
					bLoadDataEveryTime = this.getMetaTable().PropItems.Item(tableIndex).LoadDataEveryTime;
				} else {
					bUpdateDB = true;
				}
				// A sort is prepared when serialization is forced, the table is updatable, its
				// data has not been serialized yet, or it reloads every time. When the sort can be
				// done in SQL, the sort string is pushed to the document, and sort errors are only
				// logged.
				if (serializeAlways || bUpdateDB || !billDoc.getUnUpdateDBHasSerialed(tableIndex) || bLoadDataEveryTime) {

					this.m_aoGridSort[lGrid] = new CSort(this.getBillDoc(), lGrid, GetSubTotals(lGrid), DicSortComparatorFactory.getInstance());
					try {
						if (this.m_aoGridSort[lGrid].CanSortBySQL()) {
							String sSort = this.m_aoGridSort[lGrid].GetSortStr();
							this.getBillDoc().SetNeedSortSQL(this.getMetaTable().MetaGrids.Item(lGrid).TableIndex, sSort);
						}
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}
			}

		}

		dynamicClsInstance = null;
	}

	public ICustomViewerAction getUIDynamicClsInstance(String className) throws Throwable {
		if (this.dynamicClsInstance == null) {
			dynamicClsInstance = new HashMap<String, ICustomViewerAction>();
		}
		// Creates and caches an instance per class name on first request; later calls get the same
		// object until the cache is reset.
		ICustomViewerAction result = this.dynamicClsInstance.get(className);
		if (result == null) {
			result = UIInVokeDynamicMethod.getClsInstance(this, className);
			this.dynamicClsInstance.put(className, result);
		}
		return result;
	}

	public void SetGridFilter(int lGrid, String sFilter) {
		DebugUtil.debug(" Grid " + lGrid + " Filter : " + sFilter);
		// The list is padded with blanks up to the index. With size 1 and grid 3, it adds "", ""
		// and the filter, giving size 4.
		if (lGrid >= m_asGridFilter.size()) {
			int size = lGrid + 1 - m_asGridFilter.size();
			for (int i = 0; i < size; i++) {
				if (i == size - 1) {
					m_asGridFilter.add(sFilter);
				} else {
					m_asGridFilter.add("");
				}
			}
		} else {
			m_asGridFilter.set(lGrid, sFilter);
		}
	}

	public String GetGridFilter(int lGrid) throws Throwable {
		String sFilter = null;
		if (m_asGridFilter != null) {
			if (lGrid < m_asGridFilter.size()) {
				sFilter = m_asGridFilter.get(lGrid);
			}
		}
		// A blank or missing override falls back to the grid's configured filter, and the result
		// is then passed through the expression helper's getString.
		if (StringUtil.isBlankOrNull(sFilter)) {
			sFilter = this.getMetaTable().MetaGrids.Item(lGrid).Filter;
		}
		return this.getUIExp().getString(sFilter);
	}

	public CSubTotals GetSubTotals(int lGrid) {
		// Created lazily for the grid. The array must already be sized by setBillDoc, and an index
		// past its length throws.
		if (m_aSubTotals[lGrid] == null)
			m_aSubTotals[lGrid] = new CSubTotals(this.getMetaTable(), lGrid);
		return m_aSubTotals[lGrid];
	}

	public CSort GetGridSort(int lGrid) {
		// May be null for grids that setBillDoc skipped, such as grid 0 of a dictionary table.
		return m_aoGridSort[lGrid];
	}

	public BillMetaSubtotal GetSubTotalRow(int lGrid, BKBookmark lBkmk) throws Throwable {
		// The document is positioned on the subtotal bookmark first, because getSubtotalLevel
		// reads that position. The level is 1-based, hence the - 1 when indexing the subtotal
		// list.
		this.getBillDoc().setSubtotalBkmk(lGrid, lBkmk);
		int lLevel = this.getBillDoc().getSubtotalLevel(lGrid).intValue() - 1;

		return GetSubTotals(lGrid).GetSubTotalByIndex(lLevel);
	}

	@Override
	public BillViewer getBillParent() {
		// The global manager is consulted only when the direct link is null, and its answer is
		// returned without being stored.
		IBillViewerMgr mgr = App.getGlobalViewerMgr();
		if (mgr != null && BillParent == null) {
			BillViewer pbv = (BillViewer) mgr.getBillParent(this);
			if (pbv != null) {
				return pbv;
			}
		}
		return BillParent;
	}

	public boolean hasBillParent(BillViewer pViewer) {
		// Walks the parent chain upward, comparing by identity.
		BillViewer p = getBillParent();
		while (p != null) {
			if (p == pViewer) {
				return true;
			}
			p = p.getBillParent();
		}
		return false;
	}

	public void setBillParent(BillViewer billParent) {
		// Detaching clears the old parent's modal flag and its child link to this viewer.
		if (billParent == null) {
			if (this.BillParent != null) {
				this.BillParent.setWillBeModalWin(false);
				this.BillParent.setBillChild(null);
			}
			this.BillParent = billParent;
			setNeedNewTab(true);
		} else {
			// Attaching links both directions and copies the parent's current operation key.
			this.BillParent = billParent;
			this.BillParent.setBillChild(this);

			this.setCurOperationKey(billParent.getCurOperationKey());
			this.setNeedNewTab(false);
		}
	}

	public void setBillChild(BillViewer billChild) {
		// When clearing, the old child's parent link is also cut if it points back here, so that
		// neither side keeps a one-way reference.
		if (billChild == null && BillChild != null && BillChild.BillParent == this) {
			BillChild.BillParent = null;
		}
		BillChild = billChild;
		if (BillChild != null) {
			BillChild.setNeedNewTab(false);
		}
	}

	@Override
	public BillViewer getBillChild() {
		IBillViewerMgr mgr = App.getGlobalViewerMgr();
		// Like getBillParent, a null link is resolved through the global manager without being
		// cached.
		if (mgr != null && BillChild == null) {
			BillViewer pbv = (BillViewer) mgr.getBillChild(this);
			if (pbv != null) {
				return pbv;
			}
		}
		return BillChild;
	}

	public boolean isShowUnUpDBGridData() {
		return bShowUnUpDBGridData;
	}

	public void setShowUnUpDBGridData(boolean showUnUpDBGridData) {
		bShowUnUpDBGridData = showUnUpDBGridData;
	}

	public String getCurUIOptKey() {
		return m_CurUIOptKey;
	}

	public void setCurUIOptKey(String curUIOptKey) {
		m_CurUIOptKey = curUIOptKey;
	}

	public String getCurOperationKey() {
		return m_CurOperationKey;
	}

	public void setCurOperationKey(String curOperationKey) {
		m_CurOperationKey = curOperationKey;
	}

	public boolean isMbModal() {
		return mbModal;
	}

	public void setMbModal(boolean mbModal) {
		this.mbModal = mbModal;
	}

	public boolean isMbShowInnerParent() {
		return mbShowInnerParent;
	}

	public boolean getShowInnerParent() {
		return this.mbShowInnerParent;
	}

	public void setMbShowInnerParent(boolean mbShowInnerParent) {
		this.mbShowInnerParent = mbShowInnerParent;
	}

	private boolean mbForeCommand = false;

	private boolean mbNoMoreLoadHistory = false;

	private IMapViewer m_frmMapView;

	public boolean isNoMoreLoadHistory() {
		return mbNoMoreLoadHistory;
	}

	public void setNoMoreLoadHistory(boolean mbNoMoreLoadHis) {
		mbNoMoreLoadHistory = mbNoMoreLoadHis;
	}

	public boolean isMbForeCommand() {
		return mbForeCommand;
	}

	public void setMbForeCommand(boolean mbForeCommand) {
		this.mbForeCommand = mbForeCommand;
	}

	@Override
	public boolean isMbNewTab() {

		// A context flagged for forced inner showing overrides everything; otherwise every
		// non-modal viewer counts as opening in a new tab.
		IContext context = ContextUtil.get();
		if (context != null) {
			boolean forceInnerShow = ContextUtil.isForceInnerShow(context);
			if (forceInnerShow) {
				return false;
			}
		}

		return !mbModal;
	}

	/**
	 * Has no effect; isMbNewTab derives the answer from mbModal and the context.
	 */
	@Deprecated
	public void setMbNewTab(boolean mbNewTab) {

	}

	@Deprecated
	public boolean isNeedNewTab() {
		return isMbNewTab();
	}

	@Deprecated
	public void setNeedNewTab(boolean needNewTab) {

	}

	public BillUIExp getUIExp() {
		// Created on first use and bound to this viewer; reloadMetaTable and doClear drop it so
		// that a fresh one is built.
		if (this.uiExp == null) {
			this.uiExp = new BillUIExp(this);
		}

		return this.uiExp;
	}

	public BillUIForm createBillUIForm(BillViewer ui) throws Throwable {
		BillUIForm uiForm = BillUIFactory.getInstance().newBillUIForm(ui);

		return uiForm;
	}

	@Override
	public BillUIForm getBillUIForm() {

		return uiForm;
	}

	public void setBillUIForm(BillUIForm uiForm) {
		this.uiForm = uiForm;
	}

	public BillUIGridBehavior getGridBehavior() {
		return GridBehavior;
	}

	@Deprecated
	public String getDictFldFilter(BillMetaField oFld) throws Throwable {
		// Without a form, the static helper builds the filter; the row-based overloads then ignore
		// the row.
		if (uiForm == null) {
			return DicFieldFilterWhereClause.getDictFldFilter(this, oFld);
		}
		return uiForm.getDictFldFilter(oFld);
	}

	public String getDictFldFilter(BillMetaField oFld, int lRow) throws Throwable {
		if (uiForm == null) {
			return DicFieldFilterWhereClause.getDictFldFilter(this, oFld);
		}
		return this.uiForm.getDictFldFilter(oFld, lRow);
	}

	public String getDictFldWhereClause(BillMetaField oFld, int lRow) throws Throwable {
		if (uiForm == null) {
			return DicFieldFilterWhereClause.getDictFldWhereClause(this, oFld);
		}
		return uiForm.getDictFldWhereClause(oFld, lRow);
	}

	@Override
	public ParaCollection getUIVariable() {
		// Created on first use, so this getter never returns null.
		if (this.m_DicUIVariable == null) {

			this.m_DicUIVariable = new ParaCollection();
		}
		return this.m_DicUIVariable;
	}

	public void setUIVariable(ParaCollection col) {
		this.m_DicUIVariable = col;
	}

	public boolean canLoadOperation() {
		return this.uiForm != null && this.uiForm.isBillFormInited();
	}

	/**
	 * With reload set, the current definition is fetched from global metadata by key, and a
	 * missing key raises an error. An expandable table is stored as a deep clone with its per-grid
	 * sort and subtotal reset, the document is pointed at the clone and the clone is marked as
	 * expanded. The per-grid arrays must already exist here.
	 */
	public BillMetaLinkedTable getMetaTable(boolean reload) {
		if (reload) {
			BillMetaLinkedTable metaTable = this.getBillDoc().getMetaTable();
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			String sKey = metaTable.Key;
			if (metaData.MetaTables.Item(sKey) == null) {
				throw new BKError(12345, "BillViewer.getMetaTable()", "配置 " + sKey + " 不存在");
			}

			metaTable = metaData.MetaTables.Item(sKey).getLinkedTable();

			if (metaTable.isCanExpand()) {
				this.metaTable = (BillMetaLinkedTable) metaTable.deepClone();
				final int tableCount = metaTable.GetTableCount();
				for (int n = metaTable.GetGridCount() - 1; n >= 0; --n) {
					final BillMetaUIGrid grid = metaTable.MetaGrids.Item(n);
					boolean bUpdateDB = false;
					boolean bLoadDataEveryTime = false;
					final int nTblIndex = grid.TableIndex;
					if (1 <= nTblIndex && nTblIndex <= tableCount) {
						final BillMetaTablePropItem propItem = metaTable.PropItems.Item(nTblIndex);
						bUpdateDB = propItem.ForUpdateDB;
						bLoadDataEveryTime = propItem.LoadDataEveryTime;
					} else {
						bUpdateDB = !grid.existDataRowORExpandRow();
						bLoadDataEveryTime = bUpdateDB;
					}
					m_aSubTotals[n] = null;
					m_aoGridSort[n] = null;
				}
				this.getBillDoc().setMetaTable(this.metaTable);

				this.metaTable.BeExpanded = true;
			}
		}

		// The first call without a reload caches the document's table.
		if (this.metaTable == null) {
			this.metaTable = this.getBillDoc().getMetaTable();
		}

		return this.metaTable;
	}

	@Override
	public BillMetaLinkedTable getMetaTable() {
		return getMetaTable(false);
	}

	public DicTreeInfo getDicTreeInfo(int gridIndex) throws Throwable {
		// Built once per grid and cached. The filter expression is evaluated, and a null result
		// leaves the filter empty.
		if (this.dicTreeBkmks[gridIndex] == null) {

			BillMetaUIGrid metaGrid = this.getMetaTable().getUIGrid(gridIndex);
			String itemKey = metaGrid.itemKey;
			String strItemParam = metaGrid.ItemParam;

			String itemFilter = "";
			String s = metaGrid.Filter;
			if (s != null) {
				Object o = null;
				o = this.evaluateUIExp(metaGrid.Filter);
				if (o != null) {
					itemFilter = o.toString();
				}
			}

			// An item key written as a formula is evaluated without its leading marker character.
			if (BillNormal.IsFormula(itemKey)) {
				itemKey = this.getUIExp().evaluateString(itemKey.substring(1), "计算表格的ItemKey");
			}

			DicTreeInfo treeInfo = new DicTreeInfo(itemKey);
			treeInfo.setDicTreeFilter(itemFilter);
			treeInfo.setItemMatchMask(ModDictionary.pGetMask(this), false);

			this.dicTreeBkmks[gridIndex] = treeInfo;

			// The item-parameter expression runs after the tree is cached and its result is
			// discarded, so it only matters for what it changes.
			if (strItemParam != null && !strItemParam.isEmpty()) {

				this.evaluateUIExp(strItemParam);
			}
		}
		return this.dicTreeBkmks[gridIndex];
	}

	/**
	 * Returns false as soon as a view field stored in a bill table for which IsSingleTable is
	 * false evaluates as visible; otherwise true. Visibility results that cannot be read as a
	 * boolean count as not visible.
	 */
	public boolean isViewHead(BillMetaLinkedTable oViewTbl) throws Throwable {
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		BillMetaTable metaWrapTable = metaData.MetaTables.Item(oViewTbl.MetaTableKey);
		BillMetaLinkedTable oBillTbl = metaWrapTable.getLinkedTable();
		int fieldCount = oViewTbl.MetaFields.Count();
		BillMetaField oViewFld = null;
		for (int i = 0; i < fieldCount; i++) {
			oViewFld = oViewTbl.MetaFields.Item(i);
			if (oViewFld.getDBLocation() > 0 && oBillTbl.MetaFields.exists(oViewFld.Key)) {
				int nTblFldDBLocation = oBillTbl.MetaFields.Item(oViewFld.Key).getDBLocation();
				if (nTblFldDBLocation > 0 && !oBillTbl.IsSingleTable(nTblFldDBLocation)) {
					Boolean bVisible = getUIExp().evaluateBoolean(oViewFld.getVisibleWhen(), "计算 " + oViewFld.Caption + "字段的可见属性");
					bVisible = VarUtil.toShallowBoolean(bVisible, false);
					if (bVisible) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only the first view field that has a DB location and exists in the bill decides the result,
	 * which is its visibility; false when no field qualifies.
	 */
	public boolean isEspecialView(BillMetaLinkedTable oViewTbl) throws Throwable {
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		BillMetaTable metaWrapTable = metaData.MetaTables.Item(oViewTbl.MetaTableKey);
		BillMetaLinkedTable oBillTbl = metaWrapTable.getLinkedTable();
		int fieldCount = oViewTbl.MetaFields.Count();
		BillMetaField oViewFld = null;
		for (int i = 0; i < fieldCount; i++) {
			oViewFld = oViewTbl.MetaFields.Item(i);
			if (oViewFld.getDBLocation() > 0 && oBillTbl.MetaFields.exists(oViewFld.Key)) {
				Boolean bVisible = null;
				bVisible = getUIExp().evaluateBoolean(oViewFld.getVisibleWhen(), "计算 " + oViewFld.Caption + "字段的可见属性");
				bVisible = VarUtil.toShallowBoolean(bVisible, false);
				return bVisible;
			}
		}
		return false;
	}

	public void showBillEx(int nBillTypeID, int nBillDtlID, int nBillID, String sBillKey) throws Throwable {
		// A missing key is resolved from the type ID; when both are missing, an error is raised.
		if ((sBillKey == null || sBillKey.length() == 0) && nBillTypeID != 0) {

			sBillKey = BillKey2ID.getBillKeyByID(nBillTypeID);
		}
		if (sBillKey != null && sBillKey.length() != 0) {
			// For a different bill type a new document is built. The cached table, sorts and
			// subtotals are cleared before setBillDoc so that they are rebuilt for it, and the
			// operation center is dropped so that it is recreated.
			if (!(this.billDoc.getMetaTable().Key).equalsIgnoreCase(sBillKey)) {

				BillDocument oDoc = new BillDocument(App.getEnv(this), BillUIHelp.getMetaTable(sBillKey));
				this.metaTable = null;
				this.m_aoGridSort = null;
				this.m_aSubTotals = null;
				this.setBillDoc(oDoc);
				this.uiOperationCenter = null;
			}
			// Table 0 is filtered to the requested bill ID. The ShowBillEx operation runs only
			// when the rights check passes; otherwise an error naming the bill caption is thrown.
			this.billDoc.setTableFilter(0, "BillID=" + nBillID);
			if (ModAscend.pHasRights(App.getEnv(this), this, sBillKey, false)) {

				this.doUIOpteration("ShowBillEx");
			} else {
				String sCaption = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).Caption;
				throw new BKError("没有" + sCaption + "的操作权限!");
			}
		} else {
			throw new BKError(12345, "", App.t(this.getMetaKey(), "billtype dosen't exist"));
		}
	}

	public boolean bShowMapView = false;

	public void unloadMapView() {
		if (m_frmMapView != null) {
			m_frmMapView.unloadMapViewer();
		}
		bShowMapView = false;
	}

	/**
	 * In web mode the parameter and the document filter are spliced into an expression that
	 * registers them as variables and opens the map view; a null parameter becomes empty. On the
	 * desktop a viewer window is created directly.
	 */
	public void showMapView(String sPara) throws Throwable {
		if (App.isWebMid()) {

			if (sPara == null) {
				sPara = "";
			}
			getUIExp().evaluate("AddVariable({MapViewPara},{" + sPara + "})+AddVariable({MapViewBillFilter},{" + this.getBillDoc().getFilter() + "})+ShowMulti({mapview})",
					"打开下推图时出错。");
		} else {
			m_frmMapView = new BillMapView(this, sPara);
		}
	}

	public void showMapViewer(String sPara) throws Throwable {
		if (App.isWebMid()) {

			if (sPara == null) {
				sPara = "";
			}
			getUIExp().evaluate("AddVariable({MapViewPara},{" + sPara + "})+AddVariable({MapViewBillFilter},{" + this.getBillDoc().getFilter() + "})+ShowMulti({mapviewer})",
					"打开下推图时出错。");
		} else {
			m_frmMapView = new MapDataViewer(this, sPara);
		}
	}

	@Override
	public String getItemKey(BillMetaField oFld) throws Throwable {
		String sItemKey = "";
		// A formula item key is evaluated per call. Both an empty result and an empty static key
		// raise an error naming the field key.
		if (oFld.isHasFormulaItemKey()) {
			Object obj = getUIExp().evaluate(oFld, EControlProperty.epItemKey, oFld.getItemKey(), "计算动态ItemKey");
			sItemKey = TypeConvert.getString(obj);
			if (StringUtil.isEmpty(sItemKey)) {
				throw new BKException("计算动态ItemKey为空,Key:" + oFld.Key);
			}
		} else {
			sItemKey = oFld.getItemKey();
			if (StringUtil.isEmpty(sItemKey)) {
				throw new BKException("ItemKey为空,Key:" + oFld.Key);
			}
		}

		if (DataConstant.isNewDesigner) {
		}
		return sItemKey;
	}

	public IDictionary getDictionary(BillMetaField metaField) throws Throwable {
		return getDictionary(metaField, false);
	}

	public IDictionary getDictionary(BillMetaField metaField, boolean dicPrepareEnv) throws Throwable {
		// The form's dictionary wins. Otherwise grid fields take their control type from the cell
		// type, and only multi-dictionary controls get a where clause, built from the expanded
		// tree filter.
		if (this.uiForm != null) {
			IDictionary dictionary = this.uiForm.getUIDictionary(metaField, dicPrepareEnv);
			if (dictionary != null) {
				return dictionary;
			}
		}

		EControlType controlType = metaField.ControlType;
		if (metaField.ControlType == EControlType.etGRID && metaField.ControlObj != null) {
			BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
			controlType = ModBillFormFunction.getEControlTypeFromEGridColType(metaCell.CellType);
		}
		String sWhere = "";
		if (EControlType.etMULTIDICTIONARY == controlType) {
			sWhere = getUIExp().getString(metaField.getExpandDicTreeFilter());
		}

		// Database rights are ignored for fields that do not use the data filter.
		boolean ignoreDBRight = !metaField.useDataFilter();
		return BKDictionarys.getDictInstance(App.getEnv(this), getItemKey(metaField), sWhere, "", ignoreDBRight);
	}

	private String dicBrowseItemKey = "";
	private String dicBrowseWhereClause = "";
	private String dicBrowseFilter = "";
	private EnumItemMatchMask dicBrowseMatchMask = EnumItemMatchMask.eimmDefualt;

	public void setDicBrowseItemKey(String sItemKey) {
		dicBrowseItemKey = sItemKey;
	}

	public String getDicBrowseItemKey() {
		return dicBrowseItemKey;
	}

	public void setDicBrowseWhereClause(String sWhereClause) {
		dicBrowseWhereClause = sWhereClause;
	}

	public String getDicBrowseWhereClause() {
		return dicBrowseWhereClause;
	}

	public void setDicBrowseFilter(String sFilter) {
		dicBrowseFilter = sFilter;
	}

	public String getDicBrowseFilter() {
		return dicBrowseFilter;
	}

	public void setDicBrowseMatchMask(EnumItemMatchMask mask) {
		dicBrowseMatchMask = mask;
	}

	public EnumItemMatchMask getDicBrowseMask() {
		return dicBrowseMatchMask;
	}

	@Override
	public Object evaluateUIExp(String sUIExp) throws Throwable {
		return getUIExp().evaluate(sUIExp, "执行UI表达式");
	}

	/**
	 * Any failure prints its stack trace and yields the caller's fallback instead of propagating.
	 */
	public boolean evaluateBooleanExp(String sExp, String sDesc, boolean whenException) {
		try {
			return getUIExp().evaluateBoolean(sExp, sDesc);
		} catch (Throwable e) {
			e.printStackTrace();
			return whenException;
		}
	}

	/**
	 * innerShow applies sizePref in preference to formSize.
	 */
	private Dimension sizePref = null;
	private Dimension formSize = null;

	public void setPrefSize(Dimension size) {
		sizePref = size;
		// The panel's popup size is seeded only when unset, and an open dialog is resized at once.
		if (this.getBillDoc().getMetaTable().Panel.getPopSize() == null) {
			this.getBillDoc().getMetaTable().Panel.setPopSize(size);
		}
		if (BFDIALOG() != null) {
			BFDIALOG().setSize(size);
		}
	}

	public Dimension getPerfSize() {
		return sizePref;
	}

	public void setFormSize(Dimension size) {
		formSize = size;
		if (this.getBillDoc().getMetaTable().Panel.getPopSize() == null) {
			this.getBillDoc().getMetaTable().Panel.setPopSize(size);
		}
		if (BFDIALOG() != null) {
			BFDIALOG().setSize(size);
		}
	}

	public Dimension getFormSize() {
		return formSize;
	}

	public void exchangeRow(int row1, int row2) {
		this.uiForm.exchangeRow(row1, row2);
	}

	public String msVaildOpts = ""; 

	private BillMetaField m_oCurFld;

	/**
	 * The value comes second in this overload, unlike the other setValue methods, and it needs a
	 * built form.
	 */
	public void setValue(String sKey, Object value, boolean bRunTrigger, boolean bRowProcess, boolean addNewForLastRow) throws Throwable {

		this.uiForm.setValue(sKey, value, bRunTrigger, bRowProcess, addNewForLastRow);
	}

	@Override
	public void setAutoCommit(boolean b) {
		try {
			// Stores the flag as the "AutoCommitUI" attribute of the current context; without a
			// context nothing happens.
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				ctx.setAttribute("AutoCommitUI", b);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public void UnloadForm() throws Throwable {
		// Set first so that isCanShow reports false while the rest of the unload runs.
		unloaded = true;
		if (this.BillParent != null) {
			IChildForm parentUI = this.BillParent.getBillUIForm();
			// A modal child that replaced its parent re-shows the parent form, unless the parent
			// embeds this viewer.
			if (parentUI != null && this.isMbModal() && !this.getShowInnerParent() && this.BillParent.getEmbedParent() != this) {

				this.getInstanceViewerMgr().showChildForm(parentUI, false);
			}
		}
		if (App.isWebMid()) {
			
			// In web mode, nested inner bills are unloaded along with this one, using this
			// viewer's manager. Viewers whose key starts with "Cond_" do not cascade to their
			// parent.
			if (this.getBillChild() != null && this.getBillChild().getBillTypeString().equals("_Nest_Inner_Bill")) {
				this.getBillChild().setInstanceViewerMgr(this.getInnerViewerMgr());
				this.getBillChild().UnloadForm();
			}
			if (!this.getMetaKey().startsWith("Cond_") && this.getBillParent() != null && this.getBillParent().getBillTypeString().equals("_Nest_Inner_Bill")) {
				this.getBillParent().setInstanceViewerMgr(this.getInnerViewerMgr());
				this.getBillParent().UnloadForm();
			}
		}
		IBillViewerMgr bvmgr = this.getInstanceViewerMgr();
		if (bvmgr instanceof IWebBillViewerMgr) {
			((IWebBillViewerMgr)bvmgr).closeBillViewer(this);
		} else {
			this.getInstanceViewerMgr().closeChildForm(uiForm);
		}

		// The parent's link is cleared only when it still points at this viewer.
		if (BillParent != null && BillParent.getBillChild() == this) {
			BillParent.setBillChild(null);
		}

		// Grid changes are cleared while the form still exists, because clearGridChanged reaches
		// the grid models through it; only then is the form dropped.
		clearGridChanged();
		uiForm = null;

		if (dynamicClsInstance != null) {
			dynamicClsInstance.clear();
			dynamicClsInstance = null;
		}
		mapUIOpt = null;
		callbacks = null;
		uiFunction = null;
	}

	@Override
	public void clear() {
		// Tears down all state first and then cuts the parent and child links.
		doClear();
		this.setBillParent(null);
		this.setBillChild(null);
	}

	private void doClear() {
		// Runs before uiForm is cleared, for the same reason as in UnloadForm.
		clearGridChanged();

		orgJson = null;
		mapUIOpt = null;
		callbacks = null;
		uiFunction = null;
		if (dynamicClsInstance != null) {
			dynamicClsInstance.clear();
			dynamicClsInstance = null;
		}
		if (billDoc != null) {
			billDoc.clear();
			billDoc = null;
		}
		if (uiForm != null) {
			uiForm.clear();
			uiForm = null;
		}
		if (uiExp != null) {
			uiExp.clear();
			uiExp = null;
		}
		// The operation center is detached from this viewer before the reference is dropped.
		if (uiOperationCenter != null) {
			uiOperationCenter.setViewer(null);
			uiOperationCenter = null;
		}
		if (uiValueChangedListeners != null) {
			uiValueChangedListeners.clear();
			uiValueChangedListeners = null;
		}
		if (gridVisibleCols != null) {
			gridVisibleCols.clear();
			gridVisibleCols = null;
		}
	}

	@Override
	public void close() {
		try {
			// Failure to restore auto-commit is only logged so that the UI still closes; close
			// failures are rethrown unchecked.
			this.setAutoCommit(true);
		} catch (Throwable e) {
		    DebugUtil.error(e);
		}

		try {
			this.UIClose();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public BillViewer UIClose() throws Throwable {
		BillViewer p = this.getBillParent();
		BillViewer c = null;

		// In web mode, c records a sibling: the parent's current child when that is not this
		// viewer. That sibling is returned at the end instead of the parent.
		if (App.isWebMid()) {
			if (p != null) {
				if (p != this) {
					if (p.BillChild != this) {
						if (p.BillChild != null) {
							c = p.BillChild;
						}
					}
				}
			}

			IContext ctx = ContextUtil.get();

			// When the parent links back to this viewer, the context is flagged for forced inner
			// showing before the close command is queued.
			if (p != null && (p.BillChild == this || p.BillParent == this)) {

				if (ctx != null) {
					ContextUtil.setForceInnerShow(ctx);
				}
			}

			// Queues a client command telling the web side to close this view, identified by
			// context ID and view ID.
			JSONObject cmd = new JSONObject();
			cmd.put("cmd", "closeview");
			cmd.put("contextID", this.contextID);
			cmd.put("viewID", this.getViewID());
			CommonApp.addCommands(ctx, cmd);
		}

		this.UnloadForm();

		// After unloading, the parent, or this viewer when there is none, continues the
		// interrupted work.
		BillViewer result = this;
		if (p != null) {
			result = p; 
		}

		result.setWillBeModalWin(false);

		try {
			// Captured before evalDelayExp and popStackOperation consume the stacks, so that the
			// external-workflow step below still sees that work was pending.
			boolean hasDelayExpOrStackOperation = result.hasDelayExpOrStackOperation();
			BillUIForm parentBillUIForm = result.getBillUIForm();

			// The delayed expression is skipped when the sibling is a viewer whose key is
			// "Dialog".
			if (!(c != null && c != this && "Dialog".equalsIgnoreCase(c.getMetaKey()))) {

				result.evalDelayExp();
			}

			CommonOperation opt = result.popStackOperation();
			if (opt != null) {
				// A result code of -1 on either document resets both codes to 0 and drops the
				// stacked operation instead of running it.
				if ((this.getBillDoc()).WebResultCode == -1 || (result.getBillDoc()).ResultCode == -1) {

					(this.getBillDoc()).WebResultCode = 0;
					(result.getBillDoc()).ResultCode = 0;
				} else {

					opt.doOptInner(result, null, opt.isRunMidOptOnly(), opt.isRunMultiOptOnly(), opt.getDocArray());
				}
			}
			if (hasDelayExpOrStackOperation) {
				BillMetaUIOpt metaUIOpt = result.getCurrentMetaUIOpt();
				boolean externalRefUIOpt = metaUIOpt != null && metaUIOpt.IsInExternalWorkflow;
				if (externalRefUIOpt) {
					parentBillUIForm.doExternalWorkflowProfix();
				}
			}
		} catch (Throwable ex) {
			// On failure both stacks are emptied so that stale work is not retried, and the error
			// is wrapped.
			result.clearAllDelayExps();
			result.clearOptStack();
			DebugUtil.error("Web版延时公式/Opt执行出现异常:", ex);
			throw new BKException("Web版延时公式/Opt执行出现异常", ex);
		}

		// Returning the sibling also marks the parent as hosting a modal window again.
		if (c != null) {
			p.setWillBeModalWin(true);

			return c;
		} else {

			return result;
		}
	}

	public void doCloseOpt() {
		try {
			// Errors from the form's post-close operation are logged, not thrown.
			if (this.uiForm != null)
				this.uiForm.doPostCloseOperation();
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	public void gridAutoFit(int gridIndex) {
		if (this.uiForm != null && this.billDoc != null) {
			int nStartGrid = 0;
			if (this.billDoc.getMetaTable().TableType == EBillTableType.ebttDictionary) {
				nStartGrid = 1;
			}

			// -1 fits every grid, skipping grid 0 for dictionary tables; any other value fits only
			// that grid.
			if (gridIndex == -1) {
				for (int i = nStartGrid; i < this.billDoc.getMetaTable().GetGridCount(); i++) {
					this.BFUI().getGrid(i).autoFitColumnWidth();
				}
			} else {
				this.BFUI().getGrid(gridIndex).autoFitColumnWidth();
			}
		}
	}

	/**
	 * Callback run by gridRowSeletedDeal for each row whose selection cell holds Boolean.TRUE.
	 */
	public interface IGridRowSelectedDeal {
		void execute(BillViewer viewer, int rowIndex, int columnIndex, BillFormRow2 row);
	}

	public void gridRowSeletedDeal(int gridIndex, int columnIndex, IGridRowSelectedDeal deal) {
		BillFormGrid2 grid = this.getBillForm().getGrid(gridIndex);
		// Compares by identity with Boolean.TRUE, so only that cached instance matches, and row 0
		// is included in the scan.
		for (int i = 0; i < grid.getRowCount(); i++) {
			if (grid.getCellValue(i, columnIndex) == Boolean.TRUE) {
				deal.execute(this, i, columnIndex, grid.getRowByIndex(i));
			}
		}
	}

	public void gridRowSeletedDeal(int gridIndex, BillMetaField field, IGridRowSelectedDeal deal) {
		int columnIndex = getBillUIForm().pGetGridCol(field, gridIndex);
		this.gridRowSeletedDeal(gridIndex, columnIndex, deal);
	}

	public void gridRowSeletedDeal(int gridIndex, String selectFldKey, IGridRowSelectedDeal deal) {
		BillMetaField field = this.getMetaTable().MetaFields.Item(selectFldKey);
		this.gridRowSeletedDeal(gridIndex, field, deal);
	}

	/**
	 * Returns the previous field so that the caller can put it back with RestoreCurFld.
	 */
	public BillMetaField SetCurFld(BillMetaField oCurFld) {
		BillMetaField oldFld = m_oCurFld;
		m_oCurFld = oCurFld;

		return oldFld;
	}

	public void RestoreCurFld(BillMetaField oOldFld) {
		m_oCurFld = oOldFld;
	}

	public BillMetaField GetCurFld() {
		return m_oCurFld;
	}

	public ParaCollection getGridFldWidthDic() {
		return m_oGridFldWidthDic;
	}

	public void setGridFldWidthDic(ParaCollection gridFldWidthDic) {
		m_oGridFldWidthDic = gridFldWidthDic;
	}

	public void revertBillData() {
		this.revertBillData(null, null);
	}

	/**
	 * Cancels pending batch edits on every rowset and moves each non-empty one to its first row.
	 * The out-parameter reports whether any main table, 1 to the table count, has rows.
	 */
	public void revertBillData(BillViewer ui, RefParameter<Boolean> billHasData) {
		BillViewer billViewer = ui;
		if (billViewer == null) {
			billViewer = this;
		}

		boolean hasData = false;
		int tableIndex = 0;
		BillDocument doc = billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		int tableCount = metaTable.GetTableCount();
		BKRowSet rst = null;
		for (tableIndex = 1; tableIndex <= tableCount; tableIndex++) {
			rst = doc.getRst(tableIndex);
			if (rst != null) {
				try {
					rst.bkCancelBatch();
					if (rst.bkSize() > 0) {
						rst.bkFirst();
						hasData = true;
					}
				} catch (SQLException e) {
					DebugUtil.error(e);
				}
			}
		}
		if (billHasData != null) {
			billHasData.setValue(hasData);
		}

		int tableExCount = metaTable.GetTableExCount();
		// Extended tables run from table count + 1 up to, but excluding, GetTableExCount; they are
		// reverted but do not count toward hasData. SQL errors are logged per table.
		for (tableIndex = tableCount + 1; tableIndex < tableExCount; tableIndex++) {
			rst = doc.getRst(tableIndex);
			if (rst != null) {
				try {
					rst.bkCancelBatch();
					if (rst.bkSize() > 0) {

						rst.bkFirst();
					}
				} catch (SQLException e) {
					DebugUtil.error(e);
				}
			}
		}
	}

	public BKRowSet getSelectedRowSet(int tableIndex) throws Throwable {

		ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();

		BKRowSet viewDataRst = (BKRowSet) this.getBillDoc().getRst(tableIndex).clone();

		viewDataRst.bkFirst();
		while (!viewDataRst.bkIsAfterLast()) {
			if (!avBkmk.contains(viewDataRst.getBookMark())) {
				viewDataRst.bkDeleteRow();
			}
			viewDataRst.bkNext();
		}

		return viewDataRst;
	}

	public void gSetCurrentRow(BKBookmark vBKmark, int nTgtGrid) {
		// Finds the row holding the bookmark in the target grid and makes it current there.
		int nRowIndex = this.getBillUIForm().getRowByBookmark(nTgtGrid, vBKmark);
		this.getBillUIForm().setCurrentRow(nTgtGrid, nRowIndex);

	}

	/**
	 * Two passes over the visible columns. The first applies fixed widths above 1 and sums them,
	 * counting the current width of columns with no configured width. The second spreads the rest
	 * by ratio. A formula entry is evaluated without its leading marker character. An expanded
	 * field reuses the width key of the last non-expanded field before it.
	 */
	public void SetCellWidth(int lGridIndex, int lGridWidth) throws Throwable {
		if (lGridWidth <= 0) {
			return;
		}
		BillMetaUIGrid oGrid = this.getBillDoc().getMetaTable().getUIGrid(lGridIndex);
		ArrayList<BillMetaField> aColFlds = oGrid.getColFields();
		BillMetaField oFld = null;
		int lFixWidth = 0;
		int lCol = 0;
		String lWidth = "";
		String sWidthFldKey = "";
		int lColCount = aColFlds.size();
		ParaCollection oGridWidth = this.getGridFldWidthDic();
		for (int lColIndex = 0; lColIndex < lColCount; lColIndex++) {
			oFld = aColFlds.get(lColIndex);
			lCol = this.getBillForm().getColumnIndexByKey(lGridIndex, oFld.Key);
			if (lCol != -1) {
				boolean bVisible = getBillForm().getColumnVisible(lGridIndex, lCol);
				if (bVisible) {
					if (!oFld.Expand) {
						sWidthFldKey = oFld.Key;
					}
					if (oGridWidth.exists(sWidthFldKey)) {

						if (BillNormal.IsFormula(oGridWidth.get(sWidthFldKey))) {
							lWidth = this.evaluateUIExp(oGridWidth.get(sWidthFldKey).substring(1, oGridWidth.get(sWidthFldKey).length())).toString();
						} else {
							lWidth = oGridWidth.get(sWidthFldKey);
						}

						String[] aWidth = lWidth.split("-");

						// An entry of exactly 1 or below is skipped here and handled as a ratio in
						// the second pass.
						if (VarUtil.toInt(aWidth[0]) > 1) {
							this.getBillForm().setColumnWidth(lGridIndex, lCol, VarUtil.toInt(aWidth[0]), false);
							lFixWidth = lFixWidth + VarUtil.toInt(aWidth[0]);
						}
					} else {
						lFixWidth = lFixWidth + this.getBillForm().getColumnWidth(lGridIndex, lCol);
					}
				}
			}
		}
		// Example: grid 800 minus a fixed 200 and an unconfigured 100 leaves 500. Then "0.5-300"
		// gives 250, below its minimum of 300, so 300 is used, while "0.5" gives 250.
		lGridWidth = lGridWidth - lFixWidth;
		for (int lColIndex = 0; lColIndex < lColCount; lColIndex++) {
			oFld = aColFlds.get(lColIndex);
			lCol = this.getBillForm().getColumnIndexByKey(lGridIndex, oFld.Key);
			if (lCol != -1) {
				boolean bVisible = getBillForm().getColumnVisible(lGridIndex, lCol);
				if (bVisible) {
					if (!oFld.Expand) {
						sWidthFldKey = oFld.Key;
					}
					if (oGridWidth.exists(sWidthFldKey)) {

						if (BillNormal.IsFormula(oGridWidth.get(sWidthFldKey))) {

							lWidth = this.evaluateUIExp(oGridWidth.get(sWidthFldKey).substring(1, oGridWidth.get(sWidthFldKey).length())).toString();
						} else {
							lWidth = oGridWidth.get(sWidthFldKey);
						}
						String[] aWidth = lWidth.split("-");

						// values not above 1 are ratios of the remaining grid width
						if (VarUtil.toDouble(aWidth[0]) <= 1.0) {
							if (lGridWidth > 0) {
								if (aWidth.length == 2) {
									if (lGridWidth * VarUtil.toDouble(aWidth[0]) < VarUtil.toDouble(aWidth[1])) {
										lWidth = aWidth[1];
									} else {
										lWidth = VarUtil.toString(lGridWidth * (VarUtil.toDouble(aWidth[0])));
									}
								} else {
									lWidth = VarUtil.toString(lGridWidth * (VarUtil.toDouble(aWidth[0])));
								}
							}
							this.getBillForm().setColumnWidth(lGridIndex, lCol, VarUtil.toInt(lWidth), false);
						}
					}
				}
			}
		}
		// The grid is repainted once, after all widths are set.
		this.getBillForm().repaintGrid(lGridIndex);
	}

	public void ShowTreeIcon(int lTreeGridIndex, int lRow, BillMetaField oTreeGridFld) throws Throwable {
		// An empty icon does nothing. A formula is evaluated first; a numeric result picks a
		// built-in tree icon by index, and any other text is loaded as that name plus ".gif".
		String sIcon = oTreeGridFld.getMetaUIGridCell().Icon;
		if (sIcon.length() > 0) {
			if (BillNormal.IsFormula(sIcon)) {
				sIcon = this.evaluateUIExp(sIcon.substring(1, sIcon.length())).toString();
			}

			if (BillHelper.isNumeric(sIcon)) {
				BillGridTreeIcon icon = BillGridTreeIcon.getInstance();
				this.getBillForm().setRowIcon(lTreeGridIndex, lRow, icon.getIcon(VarUtil.toInt(sIcon)));
			} else {
				BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
				this.getBillForm().setRowIcon(lTreeGridIndex, lRow, iconHelper.getIcon(sIcon + ".gif"));
			}

		}
	}

	public void EnfoldSubTotalRow(String sGroupFieldKey) throws Throwable {
		// Returns before touching the active position when the grid has no tree field.
		GridAndRows old = this.getActiveGridAndRows();
		int nGrid = this.getBillDoc().getMetaTable().MetaFields.Item(sGroupFieldKey).GridIndex;
		BillMetaField oGridTreeField = this.getBillDoc().getMetaTable().getUIGrid(nGrid).GridTreeField;
		if (oGridTreeField == null) {
			return;
		}
		int lRows = this.getBillForm().getGridRowCount(nGrid);
		// Walks from the last row up to row 1, skipping rows whose pLineIsShow is 0. Each row is
		// made active, because the level expression reads the active row.
		for (int i = lRows - 1; i > 0; i--) {
			int lIsShow = this.getBillUIForm().pLineIsShow(nGrid, i);
			if (lIsShow != 0) {
				this.setActiveGridRow(nGrid, i);
				BKBookmark bkmk = getBookMark(nGrid, i);
				// Subtotal rows take their level from the document. They collapse when grouped by
				// the given field key, compared without case, and rows reporting -1 are also
				// drawn.
				if (bkmk.isSubTotal()) {
					BillMetaSubtotal oSubTotal = this.GetSubTotalRow(nGrid, bkmk);
					int lLevel = this.getBillDoc().getSubtotalLevel(nGrid);
					this.getBillForm().getGrid(nGrid).setRowLevel(i, lLevel);
					if (sGroupFieldKey.equalsIgnoreCase(oSubTotal.GroupFieldKeys)) {
						this.getBillForm().getGrid(nGrid).collapseRow(i);
					}
					if (lIsShow == -1) {
						this.getBillUIForm().showDtlLineByRow(nGrid, null, i);
					}
				} else {

					int lLevel = VarUtil.toInt(evaluateUIExp(oGridTreeField.LevelValue));
					this.getBillForm().getGrid(nGrid).setRowLevel(i, lLevel);
				}
			}
		}
		// The position saved at the start is restored.
		this.restoreActiveGridAndRows(old);
	}

	public void EnfoldGridTreeRow(int nGrid, int nLevel) throws Throwable {
		BillMetaUIGrid metaGrid = this.getBillDoc().getMetaTable().getUIGrid(nGrid);
		BillMetaField oGridTreeField = metaGrid.GridTreeField;

		// Does nothing without a tree field or for a negative level.
		if (oGridTreeField == null || nLevel < 0) {
			return;
		}

		int lRows = this.getBillForm().getGridRowCount(nGrid);
		int lLevel = 0;
		for (int i = lRows - 1; i > 0; i--) {
			int lIsShow = this.getBillUIForm().pLineIsShow(nGrid, i);
			// Only rows whose pLineIsShow is positive are processed; 0 and -1 are skipped here.
			if (lIsShow <= 0) {
				continue;
			}
			this.setActiveGridRow(nGrid, i);
			BKBookmark bkmk = getBookMark(nGrid, i);
			if (bkmk.isSubTotal()) {
				lLevel = this.getBillDoc().getSubtotalLevel(nGrid);
			} else {
				// When fixed rows carry bookmarks, the tree field is taken per row from the
				// expanded matrix row stored in the virtual rowset, and rows whose cell field is
				// not a tree field are skipped.
				if (metaGrid.isFixRowHasBookmark()) {
					BKRowSet virtualRst = this.getBillDoc().getRst(metaGrid.ExpandTblIndex);
					virtualRst.setBookMark(bkmk);
					Row row = ((Row) (virtualRst.bkGetObject("fieldMatrixRow__")));
					oGridTreeField = (row.get(metaGrid.GridTreeField.getColIndexInExpandedGrid())).getField();
					if (oGridTreeField == null || !oGridTreeField.isTreeField()) {
						continue;
					}
				}
				lLevel = VarUtil.toInt(evaluateUIExp(oGridTreeField.LevelValue));
			}
			this.getBillForm().getGrid(nGrid).setRowLevel(i, lLevel);
			// Rows at exactly the requested level are collapsed.
			if (lLevel == nLevel) {
				this.getBillForm().getGrid(nGrid).collapseRow(i);
			}
		}
	}

	public void restoreFocus() {
		if (this.uiForm != null) {
			this.uiForm.restoreFocus();
		}
	}

	public void setBillTypeString(String BillTypeString) {
		// Stored under UI variable "P", which getMetaKey appends to the metadata key.
		String key = "P";
		if (this.getUIVariable().exists(key)) {
			this.getUIVariable().set(key, BillTypeString);
		} else {
			this.getUIVariable().put(key, BillTypeString);
		}

	}

	public String getBillTypeString() {
		// Empty when the variable is absent or holds null.
		if (!this.getUIVariable().isEmpty() && this.getUIVariable().exists("P")) {
			Object v = this.getUIVariable().getObject("P");
			String obj = v == null ? "" : v.toString();
			return obj;
		} else {
			return "";
		}
	}

	public Boolean ExistsParentUIVariable(String sKey) {
		// False when there is no parent.
		BillViewer oUIDoc = this.getBillParent();
		if (oUIDoc == null) {
			return false;
		} else {
			return (oUIDoc.getUIVariable()).exists(sKey);
		}
	}

	public int getGridColumnIndexByField(int gridIndex, BillMetaField metaFld) {
		return this.uiForm.getGridColumnIndexByField(gridIndex, metaFld);
	}

	private WYSIWYGPrintInfo _WYSIWYGPrintInfo = null;

	public WYSIWYGPrintInfo getWYSIWYGPrintInfo() {
		return _WYSIWYGPrintInfo;
	}

	public void setWYSIWYGPrintInfo(WYSIWYGPrintInfo printInfo) {
		_WYSIWYGPrintInfo = printInfo;
	}

	@Override
	public String getCaption(int gridIndex, int rowIndex, int columnIndex) {
		return BFUI().getCellCaption(gridIndex, rowIndex, columnIndex);
	}

	@Override
	public String getCaption(int gridIndex, int rowIndex, String field) {
		BillMetaField metaField = getMetaTable().MetaFields.Item(field);
		int columnIndex = uiForm.pGetGridCol(metaField);
		return getCaption(gridIndex, rowIndex, columnIndex);
	}

	@Override
	public String getFixCaption(int gridIndex, String field) {
		BillMetaField metaField = getMetaTable().MetaFields.Item(field);
		int columnIndex = uiForm.pGetGridCol(metaField);
		int rowIndex = getMetaTable().getUIGrid(gridIndex).getFixCellRow(metaField);
		return getCaption(gridIndex, rowIndex, columnIndex);
	}

	@Override
	public String getCaption(String key) {
		return BFUI().getHeadCaption(key);
	}

	/**
	 * Drops a leading copy of the child caption from the parent caption. "Order" with "Order List"
	 * yields "Order <-  List", with a double space left from " List".
	 */
	protected String getCaption(String caption, String parentCaption) {
		if (parentCaption.startsWith(caption)) {
			parentCaption = parentCaption.substring(caption.length());
		}
		return caption + " <- " + parentCaption;
	}

	private Print _printOjb = null;

	/**
	 * Each call replaces the stored print object with a new one.
	 */
	public Print newPrintObj() {
		this._printOjb = new Print();
		return this._printOjb;
	}

	public Print getPrintObj() {
		return this._printOjb;
	}

	/**
	 * Remaining batch IDs to print; isContinuePrint consumes them one at a time.
	 */
	private String _batchPrintID = "";

	private String _batchPrintCurID = "";

	public void setBatchPrintID(String batchPrintID) {
		_batchPrintID = batchPrintID;
	}

	public String getBatchPrintID() {
		return _batchPrintID;
	}

	public String getBatchPrintCurID() {
		return _batchPrintCurID;
	}

	/**
	 * Returns null when no batch is pending. IDs are split on ':', ';' or ','. Each is made
	 * current and the print template expression is evaluated. The first ID whose head rowset has
	 * rows, or that sets hasData, stops the scan, and the rest are kept, joined by ':'. For
	 * "3,5,7" where 3 prints, 5 and 7 remain. IDs without data are dropped, and if none has data
	 * the batch is cleared and false is returned.
	 */
	@Override
	public Boolean isContinuePrint() throws Throwable {
		if (_batchPrintID.length() == 0) {
			return null;
		}
		String[] asID = StringUtil.splitEx(_batchPrintID, ":;,", false);
		for (int i = 0; i < asID.length; i++) {
			_batchPrintCurID = asID[i];
			this.evaluateUIExp(this.metaTable.PrintTemplate);
			if (this.getBillDoc().rstHead().bkSize() > 0 || this.hasData()) {
				String sLastID = "";
				for (int m = i + 1; m < asID.length; m++) {
					sLastID = sLastID + ":" + asID[m];
				}
				if (sLastID.length() > 0) {
					_batchPrintID = StringUtil.mid(sLastID, 1);
				} else {
					_batchPrintID = "";
				}
				return true;
			}
		}
		_batchPrintID = "";
		return false;
	}

	private int _curPrintRow = -1;

	public void setCurPrintRow(int printRow) {
		_curPrintRow = printRow;
	}

	public int getCurPrintRow() {
		return _curPrintRow;
	}

	private int _curPrintPage = -1;

	public void setCurPrintPage(int printPage) {
		_curPrintPage = printPage;
	}

	public int getCurPrintPage() {
		return _curPrintPage;
	}

	@Override
	public int writeElement(IBillExportContext context, IBillFormControl control, int rowIndex, int columnIndex) throws Throwable {
		return writeElement(context, control, rowIndex, columnIndex, true);
	}

	protected int writeGridElement(IBillExportContext context, ControlGrid2 grid, int rowIndex, int columnIndex, boolean bShowSubTotal) throws Throwable {
		// The text after the first four characters of the grid key must be an integer, which
		// becomes the grid index; otherwise parsing throws.
		String key = grid.getKey();
		String strIndex = key.substring(4);
		int gridIndex = Integer.parseInt(strIndex);
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaFieldCollection metaFields = metaTable.getDtlFields(gridIndex);
		BillMetaField metaField = null;
		IUnitType unitType = null;
		BillFormTableModel2 model = grid.getModel();

		int gridRowIndex = 0;
		int gridColumnIndex = 0;

		int columnCount = model.getColumnCount();
		int gridRowCount = model.getRowCount();

		// Template export only covers the fixed rows; a data export first fills all dynamic rows.
		if (context.isExportTemplate()) {
			gridRowCount = model.getFixedRowCount();
		} else {
			this.getBillUIForm().fillAllDynamicData(gridIndex);
		}

		BillMetaField fieldInfo = null;
		BillFormRow2 row = null;
		BillFormCell2 cell = null;
		String text = "";
		ArrayList<Integer> rows = new ArrayList<Integer>();
		ArrayList<Integer> columns = new ArrayList<Integer>();

		// Starts at row 1, because row 0 is the header. Hidden and zero-height rows are skipped,
		// and rows still needing data are rendered before selection.
		for (gridRowIndex = 1; gridRowIndex < gridRowCount; gridRowIndex++) {
			row = model.getRowByIndex(gridRowIndex);
			BKBookmark bkmk = (row == null) ? null : row.bookmark;
			if (!row.isVisible() || row.getDefHeight() <= 0) {
				continue;
			}
			if (row.isNeedLoadData()) {
				this.setRowNoShownEtc(gridIndex, gridRowIndex, bkmk);
			}
			if (bkmk != null && bkmk.isSubTotal() && !bShowSubTotal) {
				continue;
			}
			rows.add(gridRowIndex);
		}
		BillFormColumn2 column = null;
		// Columns are kept when the context accepts the field, given whether the column is visible
		// with positive width.
		for (gridColumnIndex = 0; gridColumnIndex < columnCount; gridColumnIndex++) {
			column = model.getColumnByIndex(gridColumnIndex);
			metaField = metaFields.Item(column.getKey());
			if (context.isFieldExported(metaField, (column.isVisible() && column.getWidth() > 0))) {
				columns.add(gridColumnIndex);
			}
		}

		VirtualGrid virGrid = new VirtualGrid(model, rows, columns);
		// The target area is enlarged once to fit the whole virtual grid.
		context.ensureRowColumn(rowIndex + virGrid.getRowCount(), columnIndex + virGrid.getColumnCount());

		if (virGrid.getRowCount() > 0 && virGrid.getColumnCount() > 0) {
			VirtualCell virCell = null;
			int writeRowIndex = 0;
			int writeColumnIndex = 0;
			int virGirdRowCount = virGrid.getRowCount();
			int virGirdColCount = virGrid.getColumnCount();
			for (int virRowIndex = 0; virRowIndex < virGirdRowCount; virRowIndex++) {
				writeRowIndex = (rowIndex + virRowIndex);
				row = virGrid.getReferenceRow(virRowIndex);
				gridRowIndex = virGrid.getReferenceRowIndex(virRowIndex);
				for (int virColumnIndex = 0; virColumnIndex < virGirdColCount; virColumnIndex++) {
					writeColumnIndex = (columnIndex + virColumnIndex);
					gridColumnIndex = virGrid.getReferenceColumnIndex(virColumnIndex);
					virCell = virGrid.getVirCell(virRowIndex, virColumnIndex);
					cell = virCell.getReferenceCell();

					// Only the head cell of a merge is written; other cells inside a merge add
					// nothing.
					if (virCell.isMergedHead() && (virCell.getMergedRowSpan() > 1 || virCell.getMergedColumnSpan() > 1)) {
						context.mergeCell(writeRowIndex, writeColumnIndex, virCell.getMergedRowSpan(), virCell.getMergedColumnSpan());
					}
					if (virCell.isMergedHead()) {
						BillFormBorderInfo borderInfo = cell.getBorderInfo();
						if (borderInfo != null) {
							// border bits: 1 left, 2 top, 4 right, 8 bottom
							context.setBorder(writeRowIndex, writeColumnIndex, (borderInfo.border & 1) > 0, (borderInfo.border & 2) > 0, (borderInfo.border & 4) > 0, (borderInfo.border & 8) > 0, borderInfo.leftWidth,
									borderInfo.topWidth, borderInfo.rightWidth, borderInfo.bottomWidth);
						}

						unitType = model.getCellUnitType(gridRowIndex, gridColumnIndex);
						if (unitType != null) {
							context.setHorizontalAlignment(writeRowIndex, writeColumnIndex, unitType.getEnumHorizontalAlignment());
						}
						text = model.getCaptionAt(gridRowIndex, gridColumnIndex);

						context.setBackColor(writeRowIndex, writeColumnIndex, cell.getBackColor());

						context.setForeColor(writeRowIndex, writeColumnIndex, cell.getForeColor());

						metaField = (BillMetaField) grid.getCellMetaData(gridRowIndex, gridColumnIndex);
						// Rich text is reduced to the text of its body element.
						if (metaField != null && "RICHTEXT".equalsIgnoreCase(metaField.getXtype())) {
							HtmlCleaner cleaner = new HtmlCleaner();
							TagNode rootNode = cleaner.clean(text);

							TagNode[] bodyNode = rootNode.getElementsByName("body", true);
							text = bodyNode[0].getText().toString();
						}
						if (!context.isExportTemplate() && metaField != null) {
							if (metaField.isDecimal()) {
								// Non-blank decimal text other than the zero string is replaced by
								// the raw BigDecimal, tagged with decimal field info, and coloured
								// red when negative.
								if (!StringUtil.isBlankOrStrNull(text) && !text.equalsIgnoreCase(metaField.getZeroString())) {
									Object value = model.getValueAt(gridRowIndex, gridColumnIndex);
									if (value instanceof BigDecimal) {
										fieldInfo = createDecimalField(metaField);
										context.setExtendedData(writeRowIndex, writeColumnIndex, fieldInfo);
										text = VarUtil.toString(value);
										BigDecimal d = VarUtil.toBigDecimal(value);
										if (!StringUtil.isBlankOrNull(d)) {
											if (d.signum() < 0) {
												context.setForeColor(writeRowIndex, writeColumnIndex, Color.RED);
											}
										}
									}
								}
							} else if (metaField.isCheckBox()) {
								boolean value = VarUtil.toBool(model.getValueAt(gridRowIndex, gridColumnIndex));
								// Checkboxes export the translated yes or no, either alone or
								// appended after a colon to existing text.
								if (StringUtil.isBlankOrStrNull(text)) {
									if (value) {
										text = App.t(this.getMetaKey(), "是");
									} else {
										text = App.t(this.getMetaKey(), "否");
									}
								} else {
									if (value) {
										text += App.t(this.getMetaKey(), ":是");
									} else {
										text += App.t(this.getMetaKey(), ":否");
									}
								}
							}
						}
						context.writeString(writeRowIndex, writeColumnIndex, text);
					}
				}
			}

			writeRowIndex++;

			// Template exports add one more row after the data, of type 2, holding an ExportValue
			// formula for each column.
			if (context.isExportTemplate()) {
				context.ensureRowColumn(writeRowIndex, 0);
				context.setRowType(writeRowIndex, 2);
				context.setGridIndex(writeRowIndex, gridIndex);
				if (context.isBatchTemplate()) {
					context.addRelationKey(writeRowIndex);
				}
				for (int virColumnIndex = 0; virColumnIndex < virGrid.getColumnCount(); virColumnIndex++) {
					gridColumnIndex = virGrid.getReferenceColumnIndex(virColumnIndex);
					metaField = metaFields.Item(model.getColumnByIndex(gridColumnIndex).getKey());
					fieldInfo = BillMetaField.newGridFieldInfo(metaField.Key, "ExportValue(" + metaField.Key + ")", EBillFieldType.ebftVarchar, false, "");
					context.setExtendedData(writeRowIndex, columnIndex + virColumnIndex, fieldInfo);

				}
			}
			// Equals the number of data rows written. Five rows at rowIndex 10 return 5, and the
			// template row sits at 15, outside that count.
			return writeRowIndex - rowIndex;
		}
		return 0;
	}

	public int writeElement(IBillExportContext context, IBillFormControl control, int rowIndex, int columnIndex, boolean bShowSubTotal) throws Throwable {
		int ret = -1;
		// Labels are written unless this is a batch template; the method returns 0 when something
		// was written and -1 otherwise.
		if (control.isLabel()) {
			if (!context.isExportTemplate() || !context.isBatchTemplate()) {
				context.writeString(rowIndex, columnIndex, control.getCaption());
				ret = 0;
			}
		} else {
			if (control.isGrid()) {
				return writeGridElement(context, (ControlGrid2) control, rowIndex, columnIndex, bShowSubTotal);
			} else {
				String key = control.getKey();
				BillMetaFieldCollection metaFields = getMetaTable().MetaFields;
				BillMetaField metaField = metaFields.Item(key);
				if (context.isFieldExported(metaField, control.isVisible())) {
					ret = 0;
					// Templates get an ExportValue formula cell with no border; batch templates
					// also put the field caption in the row above, so rowIndex must be at least 1
					// there.
					if (context.isExportTemplate()) {
						if (context.isBatchTemplate()) {
							context.writeString(rowIndex - 1, columnIndex, control.getFieldCaption());
						}
						BillMetaField fieldInfo = BillMetaField.newGridFieldInfo(key, "ExportValue(" + key + ", , " + context.isBatchTemplate() + ")", EBillFieldType.ebftVarchar, false, "");
						context.setExtendedData(rowIndex, columnIndex, fieldInfo);
						context.setBorder(rowIndex, columnIndex, false, false, false, false, 0, 0, 0, 0);
					} else {
						String text = BFUI().getHeadCaption(key);
						if (metaField.isDecimal()) {
							if (!StringUtil.isBlankOrStrNull(text) && !text.equalsIgnoreCase(metaField.getZeroString())) {
								BillMetaField fieldInfo = createDecimalField(metaField);
								context.setExtendedData(rowIndex, columnIndex, fieldInfo);
								text = VarUtil.toString(BFUI().getValue(key));
							}
						} else if (metaField.isCheckBox()) {
							// The head value is cast to Boolean and unboxed, so it must be a
							// non-null Boolean.
							boolean value = (Boolean) BFUI().getValue(key);
							if (StringUtil.isBlankOrStrNull(text)) {
								if (value) {
									text = App.t(this.getMetaKey(), "是");
								} else {
									text = App.t(this.getMetaKey(), "否");
								}
							} else {
								if (value) {
									text += App.t(this.getMetaKey(), ":是");
								} else {
									text += App.t(this.getMetaKey(), ":否");
								}
							}
						}
						context.writeString(rowIndex, columnIndex, text);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Copies precision, scale and thousands separator; the zero display settings are copied only
	 * for grid fields.
	 */
	protected BillMetaField createDecimalField(BillMetaField metaField) {
		BillMetaField fieldInfo;
		fieldInfo = BillMetaField.newGridFieldInfo(metaField.Key, "ExportValue(" + metaField.Key + ")", EBillFieldType.ebftDecimal, false, "");
		fieldInfo.DecPrecision = metaField.DecPrecision;
		fieldInfo.DecScale = metaField.DecScale;
		fieldInfo.NumberSepShow = metaField.NumberSepShow;
		if (metaField.ControlType == EControlType.etGRID) {
			fieldInfo.getMetaUIGridCell().ZeroShowString = metaField.getMetaUIGridCell().ZeroShowString;
			fieldInfo.getMetaUIGridCell().ZeroAlignment = metaField.getMetaUIGridCell().ZeroAlignment;
		}
		return fieldInfo;
	}

	@Override
	public BillMetaField getCompMetaField(IBillFormControl control) {
		String key = control.getKey();
		BillMetaFieldCollection metaFields = getMetaTable().MetaFields;
		return metaFields.Item(key);
	}

	public void setMbShowed(boolean b) {
		mbShowed = b;
	}

	public boolean isMbShowed() {
		return mbShowed;
	}

	/**
	 * A form shown as a dialog counts as modal; no form means false.
	 */
	public boolean isModalMode() {
		if (uiForm == null) {
			return false;
		}
		return uiForm.getDialog() != null;
	}

	@Override
	public int getAllField(ArrayList<PrintFieldDef> fieldSet) {
		PrintFieldDef fieldDef = null;
		BillMetaField field = null;
		BillMetaLinkedTable table = this.getBillDoc().getMetaTable();
		fieldSet.clear();

		BillMetaFieldCollection fields = table.MetaFields;
		for (int i = 0; i < fields.Count(); i++) {
			field = fields.Item(i);
			if (!field.Expand) {
				fieldDef = new PrintFieldDef();
				fieldDef.fieldKey = field.Key;
				fieldDef.fieldCaption = field.Caption;
				fieldSet.add(fieldDef);
			}
		}
		return 0;
	}

	@Override
	public int getOutsideFormula(ArrayList<PrintFormulaDef> formulaSet) {
		return 0;
	}

	private boolean _hasData = false;

	public void setHasData(boolean b) {
		_hasData = b;
	}

	public boolean hasData() {
		return _hasData;
	}

	@Override
	public String getErrDes(String sCheckRule, String sDes) throws Throwable {
		BillMetaData metaData;
		// Uses the metadata owning the cached table, else the global metadata.
		if (metaTable != null)
			metaData = metaTable.getParentMetaData();
		else
			metaData = BillUIHelp.getBillMetaData();

		return getErrDes(metaData, sCheckRule, sDes);

	}

	@Override
	public String getErrDes(BillMetaData metaData, String sCheckRule, String sDes) throws Throwable {
		// A configured description is evaluated as a string. Blank, "true" or "false" results fall
		// back to the default text, so an expression yielding "false" returns sDes.
		BillMetaErrDescription errDescription = metaData.getErrDescription();
		if (errDescription.Item(sCheckRule) != null) {
			String errNodeDes = errDescription.Item(sCheckRule).Description;
			if (StringUtil.isBlankOrNull(errNodeDes)) {
				return sDes;
			} else {
				String s = getUIExp().evaluateString(errNodeDes);
				if (StringUtil.isBlankOrNull(s) || "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
					return sDes;
				} else {
					return s;
				}
			}
		}
		return sDes;
	}

	@Override
	public JSONObject getEditable() {
		// Keys are lower-cased. Controls whose type is a UnitBillContainer always report true.
		// Grids are added in a second loop and override a control with the same key.
		JSONObject editable = new JSONObject();
		ElementContainer container = this.getBillForm().getElementContainer();
		Iterator<IBillFormControl> it = container.controlIterator();
		while (it.hasNext()) {
			IBillFormControl control = it.next();
			String fldKey = control.getKey();
			if (control.getType() instanceof UnitBillContainer) {
				editable.put(fldKey.toLowerCase(), true);
			} else {
				editable.put(fldKey.toLowerCase(), control.isEnable());
			}
		}
		for (int i = 0; i < container.getGridCount(); i++) {
			IBillFormControl control = container.getGrid(i);
			String fldKey = control.getKey();
			editable.put(fldKey.toLowerCase(), control.isEnable());
		}

		return editable;
	}

	/**
	 * Replaces double quotes and angle brackets with entities, for example a<b becomes a&lt;b. The
	 * input must not be null, which is why callers substitute "" first.
	 */
	protected String toSafeStr(String err) {
		return err.replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	@Override
	public JSONObject getTipInfo() {
		JSONObject tipInfoJson = new JSONObject();
		ElementContainer container = this.getBillForm().getElementContainer();
		Iterator<IBillFormControl> it = container.controlIterator();
		while (it.hasNext()) {
			IBillFormControl control = it.next();
			// Every control from the iterator is cast to ControlUnit, so each must be one.
			String tip = ((ControlUnit) control).getToolTip();
			if (tip == null) {
				tip = "";
			}
			tipInfoJson.put(control.getKey().toLowerCase(), toSafeStr(tip));

		}

		return tipInfoJson;
	}

	@Override
	public JSONObject getErrInfo() {
		JSONObject errInfoJson = new JSONObject();
		ElementContainer container = this.getBillForm().getElementContainer();
		Iterator<IBillFormControl> it = container.controlIterator();
		while (it.hasNext()) {
			IBillFormControl control = it.next();
			String err = ((ControlUnit) control).getToolErr();
			if (err == null) {
				err = "";
			}
			errInfoJson.put(control.getKey().toLowerCase(), toSafeStr(err));
		}

		return errInfoJson;
	}

	private int _printRowIndex = -1;

	private int _printColumnIndex = -1;

	public void setPrintRowIndex(int index) {
		_printRowIndex = index;
	}

	public int getPrintRowIndex() {
		return _printRowIndex;
	}

	public void setPrintColumnIndex(int index) {
		_printColumnIndex = index;
	}

	public int getPrintColumnIndex() {
		return _printColumnIndex;
	}

	private String _printFieldKey = "";

	public void setPrintFieldKey(String fieldKey) {
		_printFieldKey = fieldKey;
	}

	public String getPrintFieldKey() {
		return _printFieldKey;
	}

	public void resetBillForm() {
		this.uiForm.resetBillForm();
	}

	public Component getMainFrame() {
		return this.getInstanceViewerMgr().getMainFrame();
	}

	/**
	 * Order matters: getMetaKey appends the first of these variables that is present.
	 */
	private static String[] META_VAR_KEYS = { "P", "EntryKey" };

	public String getConfigName() {
		return BillUIHelp.getConfigNameByBillKey(getMetaTable().Key);
	}

	/**
	 * Appends "|" and the first present variable; a Double is turned into an int first. Table
	 * "SaleOrder" with P = 2.0 yields "SaleOrder|2". A present key holding null still ends the
	 * search, with no suffix.
	 */
	@Override
	public String getMetaKey() {
		BillMetaLinkedTable metaTable = getMetaTable();
		String metaKey = metaTable.Key;
		if (m_DicUIVariable != null) {

			int length = META_VAR_KEYS.length;
			String key = null;
			for (int i = 0; i < length; i++) {
				key = META_VAR_KEYS[i];
				if (m_DicUIVariable.exists(key)) {
					Object o = m_DicUIVariable.getObject(key);

					if (o instanceof Double) {
						o = VarUtil.toInt(o);
					}
					if (o != null) {
						metaKey += "|" + o.toString();
					}
					return metaKey;
				}
			}

			return metaKey;
		} else {

			return metaKey;
		}
	}

	public String GetPrintModeKey() {
		return getMetaKey();
	}

	@Override
	public void gridRefresh(boolean bShowLine, boolean showAllLine) throws Throwable {
		this.uiForm.gridRefresh(bShowLine, showAllLine);
	}

	public void redrawGrid(int gridIndex) {
		// -1 selects the active grid.
		if (gridIndex == -1) {
			gridIndex = getActiveGrid();
		}
		uiForm.redrawGrid(gridIndex);
	}

	/**
	 * The asserts, which apply only with assertions enabled, restrict this to head multi-item
	 * fields. With a form, the item key and single-selection mode come from the head control;
	 * without one, the field's item key and multi-selection are used. Read errors are logged and a
	 * null value is passed on.
	 */
	public Vector<Integer[]> getMultDicLeftValue(BillMetaField metaFld) {
		assert (metaFld.getUILocation() == EBillFieldLocation.ebflHead);
		assert (metaFld.FieldType == EBillFieldType.ebftMultiItemID);

		Vector<Integer[]> sLeft = null;
		if (this.uiForm != null) {

			IUnitDict unitDict = (IUnitDict) this.getBillForm().getHeadCtrl(metaFld.Key).getType();
			String itemKey = unitDict.getItemKey();
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(this), itemKey);
			Object value = null;
			try {
				value = this.getValue(metaFld);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			sLeft = dic.getLeftRightValue(unitDict.isSingleSelection(), value);
		} else {
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(this), metaFld.getItemKey());
			Object value = null;
			try {
				value = this.getValue(metaFld);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			sLeft = dic.getLeftRightValue(false, value);
		}
		return sLeft;
	}

	private ParaCollection conditionDictionary = null;

	/**
	 * Created on first write; until then getConditionValue throws, so check hasConditionInited
	 * first.
	 */
	public void addConditionValue(String key, Object value) {
		if (conditionDictionary == null) {
			conditionDictionary = new ParaCollection();
		}
		conditionDictionary.put(key, value);
	}

	public boolean hasConditionInited() {
		return conditionDictionary != null;
	}

	public Object getConditionValue(String key) {
		return conditionDictionary.getObject(key);
	}

	private Object tag = null;

	public void setTag(Object newTag) {
		tag = newTag;
	}

	public Object getTag() {
		return tag;
	}

	private ArrayList<WorkItem> arrWorkItem = null;

	private boolean externalWorkflowRightValid = true;

	public void setExternalWorkflowRightValid(boolean b) {
		externalWorkflowRightValid = b;
	}

	public boolean isExternalWorkflowRightValid() {
		return externalWorkflowRightValid;
	}

	private HashMapKeyIgnoreCase<Integer> mapEnableFields = null;
	private HashMapKeyIgnoreCase<Integer> mapNotVisibleFields = null;
	private HashMapKeyIgnoreCase<Integer> mapDenyOpts = null;

	public HashMapKeyIgnoreCase<Integer> getExternalWorkflowEnableFields() {
		return mapEnableFields;
	}

	public HashMapKeyIgnoreCase<Integer> getExternalWorkflowNotVisibleFields() {
		return mapNotVisibleFields;
	}

	public HashMapKeyIgnoreCase<Integer> getExternalWorkflowDenyOpts() {
		return mapDenyOpts;
	}

	public void addWorkItem(WorkItem item) {
		// A "Sub" node turns off external workflow rights before the item is added, so its
		// permissions are not applied.
		if (item.getNodeType().equals("Sub")) {
			this.externalWorkflowRightValid = false;
		}
		this.addWorkItem(item, true);
	}

	public void addWorkItem(WorkItem item, boolean enableWorkflowRights) {
		// The first item added becomes the active work item.
		if (arrWorkItem == null) {

			arrWorkItem = new ArrayList<WorkItem>();

			activeWorkItem = item;
		}

		// Each defined permission list replaces the previous map. Keys are compared without case
		// and mapped to null, since only membership is looked up.
		if (externalWorkflowRightValid && enableWorkflowRights) {
			if (item.isDenyOptPermDefined()) {
				mapDenyOpts = new HashMapKeyIgnoreCase<Integer>();
				List<String> listDenyOpt = item.getDenyOptPerm();
				if (listDenyOpt != null) {
					Iterator<String> it = listDenyOpt.iterator();
					String optItem = null;
					while (it.hasNext()) {
						optItem = it.next();
						mapDenyOpts.put(optItem, null);
					}
				}
			}
			if (item.isEnableFieldPermDefined()) {
				mapEnableFields = new HashMapKeyIgnoreCase<Integer>();
				List<String> listEnableField = item.getEnableFieldPerm();
				if (listEnableField != null) {
					Iterator<String> it = listEnableField.iterator();
					String enableField = null;
					while (it.hasNext()) {
						enableField = it.next();
						mapEnableFields.put(enableField, null);
					}
				}
			}
			if (item.isNotVisibleFieldPermDefined()) {
				mapNotVisibleFields = new HashMapKeyIgnoreCase<Integer>();
				List<String> listNotVisibleField = item.getNotVisibleFieldPerm();
				if (listNotVisibleField != null) {
					Iterator<String> it = listNotVisibleField.iterator();
					String notVisibleField = null;
					while (it.hasNext()) {
						notVisibleField = it.next();
						mapNotVisibleFields.put(notVisibleField, null);
					}
				}
			}
		}
		arrWorkItem.add(item);

		BillDocument doc = this.getBillDoc();
		// Attached items with a node bill key set the document's work item ID, so the last such
		// item wins.
		if (doc != null && item.isAttach2Doc()) {
			String nodeBillKey = item.getNodeBillKey();
			if (nodeBillKey != null && !nodeBillKey.isEmpty()) {
				doc.setWorkItemID(item.getID());
			}
		}
	}

	public int getWorkItemCount() {
		return this.arrWorkItem == null ? 0 : this.arrWorkItem.size();
	}

	public int getNoregWorkItemCount() {
		if (this.arrWorkItem == null) {
			return 0;
		}
		int count = 0;

		for (WorkItem wi : this.arrWorkItem) {
			// Counts items that are attached, unlocked and of item type 0.
			if (wi.isAttach2Doc() && !wi.isLocked() && wi.getItemType() == 0) {
				count++;
			}
		}

		return count;
	}

	public WorkItem getWorkItem(int index) {
		return this.arrWorkItem.get(index);
	}

	public void clearWorkItem() {
		if (this.arrWorkItem != null) {
			this.arrWorkItem.clear();
		}

		// Resets the permission maps and re-enables workflow rights; the active item is kept.
		this.mapEnableFields = null;
		this.mapNotVisibleFields = null;
		this.mapDenyOpts = null;
		this.externalWorkflowRightValid = true;
	}

	public void removeWorkItem(WorkItem item) {
		if (this.arrWorkItem != null) {
			this.arrWorkItem.remove(item);

			// Also removes the item from the document and clears it as the active item when it
			// was.
			billDoc.removeWorkItem(item);

			if (item == activeWorkItem) {
				activeWorkItem = null;
			}
		}
	}

	private ArrayList<WorkItem> arrNextWorkItem = null;

	public void addNextWorkItem(WorkItem item) {
		if (arrNextWorkItem == null) {
			arrNextWorkItem = new ArrayList<WorkItem>();
		}
		arrNextWorkItem.add(item);

	}

	public int getNextWorkItemCount() {
		return arrNextWorkItem == null ? 0 : arrNextWorkItem.size();
	}

	public WorkItem getNextWorkItem(int index) {
		return arrNextWorkItem.get(index);
	}

	public void clearNextWorkItem() {
		if (arrNextWorkItem != null)
			arrNextWorkItem.clear();
	}

	private WorkItem activeWorkItem = null;

	public void setActiveWorkItem(WorkItem item) {
		activeWorkItem = item;
	}

	public WorkItem getActiveWorkItem() {
		return activeWorkItem;
	}

	private boolean _workItemLock = false;

	public void setWorkItemLock(boolean b) {
		_workItemLock = b;
	}

	public boolean isWorkItemLock() {
		return _workItemLock;
	}

	private boolean _returnEnable = false;

	public void setReturnEnable(boolean b) {
		_returnEnable = b;
	}

	public boolean isReturnEnable() {
		return _returnEnable;
	}

	private String _subWorkFlowKey = null;

	public void setSubWorkFlowKey(String key) {
		_subWorkFlowKey = key;
	}

	public String getSubWorkFlowKey() {
		return _subWorkFlowKey;
	}

	private String _subWorkFlowBillKey = null;

	public void setSubWorkFlowBillKey(String key) {
		_subWorkFlowBillKey = key;
	}

	public String getSubWorkFlowBillKey() {
		return _subWorkFlowBillKey;
	}

	private int _parentInstanceID = -1;

	public void setParentInstanceID(int id) {
		_parentInstanceID = id;
	}

	public int getParentInstanceID() {
		return _parentInstanceID;
	}

	public void showToolBar(boolean b) {
		if (this.uiForm != null) {
			this.uiForm.showToolBar(b);
		}
	}

	@Override
	public Env getEnv() {
		// Null without a document. Otherwise the current context's Env wins, with the document's
		// Env as fallback; context errors are logged.
		if (billDoc == null) {
			return null;
		}
		try {

			IContext context = ContextUtil.get();
			if (context != null) {
				Env env = context.getEnv();
				if (env != null) {
					return env;
				}
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return billDoc.getEnv();
	}

	private boolean existDynamicChart = false;

	public void setExistDynamicChart(boolean existDynamicChart) {
		this.existDynamicChart = existDynamicChart;
	}

	public boolean isExistDynamicChart() {
		return existDynamicChart;
	}

	/**
	 * Metadata options registered under case-insensitive keys; UnloadForm and doClear drop them.
	 */
	private HashMapKeyIgnoreCase<BillMetaUIOpt> mapUIOpt = null;

	public void registerMetaUIOpt(String key, BillMetaUIOpt metaUIOpt) {
		if (mapUIOpt == null) {
			mapUIOpt = new HashMapKeyIgnoreCase<BillMetaUIOpt>();
		}
		mapUIOpt.put(key, metaUIOpt);
	}

	public BillMetaUIOpt getRegisteredMetaUIOpt(String key) {
		return mapUIOpt != null ? mapUIOpt.get(key) : null;
	}

	public void setDynamicItemFld_ItemKey(String fldKey) throws Throwable {
		if (this.getMetaTable() == null) {
			return;
		}

		BillMetaField oFld = this.getMetaTable().MetaFields.Item(fldKey);

		// Only dynamic item fields are affected: their item-key expression is evaluated and stored
		// in the companion field, for example "Cust" into "Cust_ItemKey".
		if (oFld != null && oFld.FieldType == EBillFieldType.ebftDynamicItemID) {

			Object itemKey = this.evaluate(oFld.getItemKey(), "");
			this.billDoc.SetFieldValueByKey(oFld.Key + "_ItemKey", itemKey);

		}
	}

	/**
	 * Checked in UnloadForm so that a parent embedding this viewer is not re-shown.
	 */
	private BillViewer embedParentUI = null;

	public void setEmbedParent(BillViewer ui) {
		embedParentUI = ui;
	}

	public BillViewer getEmbedParent() {
		return embedParentUI;
	}

	@Override
	public BigDecimal getBigDecimal(String exp) throws Throwable {
		return this.getUIExp().getBigDecimal(exp);
	}

	@Override
	public Object evaluate(String exp, String des) throws Throwable {

		return this.getUIExp().evaluate(exp, des);
	}

	@Override
	public boolean evaluateBoolean(String exp, String des) throws Throwable {
		return this.getUIExp().evaluateBoolean(exp, des);
	}

	@Override
	public String evaluateString(String exp, String des) throws Throwable {
		return this.getUIExp().evaluateString(exp, des);
	}

	/**
	 * Delayed expressions and the evaluators that give them their parameters sit on two parallel
	 * stacks; evalDelayExp pops one of each.
	 */
	private Stack<Node> delayExpNodes = new Stack<Node>();

	private Stack<ExpEvaluater> expEvaluater = new Stack<ExpEvaluater>();

	@Override
	public boolean hasDelayExp() {
		return delayExpNodes.size() > 0;
	}

	@Override
	public void pushDelayExp(Node delayExpNode) {

		// Pushing null empties the stack instead of pushing.
		if (delayExpNode == null) {
			delayExpNodes.clear();
		} else {
			delayExpNodes.push(delayExpNode);
		}
	}

	@Override
	public Node popDelayExp() {

		// Throws EmptyStackException when empty; check hasDelayExp first.
		return delayExpNodes.pop();
	}

	@Override
	public void clearAllDelayExps() {
		delayExpNodes.clear();
	}

	/**
	 * Handles one delayed expression per call. If an evaluator was pushed, the expression runs in
	 * a new context built from its parameters. A DelayExp result is marked as delayed again. The
	 * viewer is then re-shown, queued form work applied and focus restored.
	 */
	public void evalDelayExp() throws Throwable {
		if (delayExpNodes.size() == 0) {
			return;
		}
		Node delayExpNode = null;

		delayExpNode = delayExpNodes.pop();
		ExpEvaluater evaluater = null;

		BillUIExp newUIExp = this.getUIExp();

		if (expEvaluater.size() != 0) {
			evaluater = expEvaluater.pop();
			if (evaluater != null) {

				newUIExp = (BillUIExp) (this.getUIExp()).newContext(evaluater.getAllParas());
			}
		}

		if (delayExpNode != null) {
			EvalVisitor v = new EvalVisitor(newUIExp);
			Node tmp = delayExpNode;
			delayExpNode = null;

			Object result = tmp.jjtAccept(v, newUIExp);

			if (result instanceof DelayExp) {

				DelayExp delayExp = (DelayExp) result;
				delayExp.setDelayExp();

			}
		}

		this.show(this.isMbModal(), this.getShowInnerParent());

		this.ensureDoDelayOperation();

		this.restoreFocus();
	}

	/**
	 * Operations waiting until a child viewer closes; UIClose pops one for the parent.
	 */
	private Stack<CommonOperation> optStack = new Stack<CommonOperation>();

	@Override
	public boolean hasOptStack() {
		return optStack.size() > 0;
	}

	public void clearOptStack() {
		optStack.clear();
	}

	public void pushStackOperation(CommonOperation opt) {

		optStack.push(opt);
	}

	public CommonOperation popStackOperation() {
		// Returns null when empty, unlike popDelayExp.
		if (optStack.isEmpty()) {
			return null;
		} else {
			return optStack.pop();
		}
	}

	public boolean hasDelayExpOrStackOperation() {
		return this.hasDelayExp() || this.hasOptStack();
	}

	private BillViewerCallbacks callbacks = null;

	/**
	 * The callback holder is created on first registration, here or in regGlobalCallback.
	 */
	public void registerUIOptCallback(String uiOptKey, String callback, BillViewer executor) {
		if (callbacks == null) {
			callbacks = new BillViewerCallbacks();
		}
		callbacks.registerUIOptCallback(uiOptKey, callback, executor);
	}

	public BillViewerCallbackItem getUIOptCallback(String uiOptKey) {
		if (callbacks != null) {
			return callbacks.getUIOptCallback(uiOptKey);
		}
		return null;
	}

	public void regGlobalCallback(String callback) {
		if (callbacks == null) {
			callbacks = new BillViewerCallbacks();
		}
		callbacks.regisgerGlobalCallback(callback);
	}

	public String getGlobalCallback() {
		if (callbacks != null) {
			return callbacks.getGlobalCallback();
		}
		return null;
	}

	private BillViewerStorage storage = null;

	public BillViewerStorage getStorage() {
		return storage;
	}

	/**
	 * getStorage may return null; this creates the storage on first call.
	 */
	public BillViewerStorage ensureStorage() {
		if (storage == null) {
			storage = new BillViewerStorage();
		}
		return storage;
	}

	private boolean unloaded = false;

	public boolean isUnloaded() {
		return unloaded;
	}

	public void setUnloaded(boolean unloaded) {
		this.unloaded = unloaded;
	}

	private boolean delayUIclose = false;

	public boolean isDelayUIClose() {
		return delayUIclose;
	}

	public void setDelayUIClose(boolean delayUIclose) {
		this.delayUIclose = delayUIclose;
	}

	private boolean canShow = true;

	@Override
	public boolean isCanShow() {
		// Showable only when enabled, not unloaded, and a form exists.
		return this.canShow && !this.unloaded && this.uiForm != null;
	}

	public boolean getCanShow() {
		return this.canShow;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	private boolean willBeModalWin = false;

	@Deprecated
	public boolean isWillBeModalWin() {
		return willBeModalWin;
	}

	@Deprecated
	public void setWillBeModalWin(boolean willBeModalWin) {
		this.willBeModalWin = willBeModalWin;
		BillViewer p = getBillParent();
		if (p != null) {
			List<BillViewer> checker = new ArrayList<BillViewer>();
			p.setWillBeModalWin(willBeModalWin, checker);
			checker.clear();
		}
	}

	@Deprecated
	public void setWillBeModalWin(boolean willBeModalWin, List<BillViewer> checker) {
		if (checker.contains(this)) {
			return;
		}
		checker.add(this);
		this.willBeModalWin = willBeModalWin;

		BillViewer p = getBillParent();
		if (p != null) {
			p.setWillBeModalWin(willBeModalWin, checker);
		}
	}

	public void reloadMetaTable(BillMetaLinkedTable newMetaTable) throws Throwable {
		dynamicClsInstance = null;
		// The form is marked as neither loaded nor initialized and its BillForm removed, so that
		// the next initBillUIForm rebuilds it from the new table.
		if (uiForm != null) {
			uiForm._billFormLoaded = false;
			uiForm.setBillFormInited(false);
			if (uiForm.getBillForm() != null) {
				uiForm.remove(uiForm.getBillForm());
			}

		}
		// Assigned before setBillDoc, so getMetaTable returns the new table while sorts are
		// rebuilt; the nulled arrays force that rebuild.
		metaTable = newMetaTable;
		m_aoGridSort = null;
		m_aSubTotals = null;

		if (billDoc != null) {
			String[] filters = billDoc.getFilters();

			billDoc = new BillDocument(billDoc.getEnv(), newMetaTable);
			// Old filters are copied for table indexes 0 up to the new table count; indexes beyond
			// it are dropped.
			for (int tableIndex = 0; tableIndex < filters.length; tableIndex++) {
				if (tableIndex <= newMetaTable.GetTableCount()) {
					billDoc.setTableFilter(tableIndex, filters[tableIndex]);
				}
			}
			this.setBillDoc(billDoc);
		}
		this.uiExp = null;
		this.bShowUnUpDBGridData = false;

		// Shared form caches are released, the operation center is rebuilt only if one existed,
		// listeners are dropped and the global formula manager is re-initialized.
		BillFormCache.getInstance().releaseAll();
		if (uiOperationCenter != null) {
			uiOperationCenter = new UIOperationCenter(this, metaTable);
			uiOperationCenter.init();
		}
		if (uiValueChangedListeners != null) {
			uiValueChangedListeners.clear();
			uiValueChangedListeners = null;

		}
		if (activeRowChangedListeners != null) {
			activeRowChangedListeners.clear();
			activeRowChangedListeners = null;
		}
		if (globalFormulaManager != null) {
			globalFormulaManager.reInit();
		}
	}

	private GlobalFormulaManager globalFormulaManager;

	/**
	 * Created on first use with this viewer as its owner.
	 */
	public GlobalFormulaManager getGlobalFormulaManager() {
		if (globalFormulaManager == null) {
			globalFormulaManager = new GlobalFormulaManager(this);
		}
		return globalFormulaManager;
	}

	private IUIFunction uiFunction;

	public IUIFunction getUIFunction() {
		return uiFunction;
	}

	@Override
	public void registerUIFunction(Serializable uiFunction) {
		this.uiFunction = (IUIFunction) uiFunction;
	}

	public void doGlobalCallback() throws Throwable {
		String callback = this.getGlobalCallback();
		// Runs the registered global callback expression, if any.
		if (callback != null && !callback.isEmpty()) {
			this.evaluate(callback, "执行回调");
		}
	}

	private BillMetaUIOpt currentMetaUIOpt = null;

	private List<IUIValueChangedListener> uiValueChangedListeners;

	private List<IActiveRowChangedListener> activeRowChangedListeners;

	public void setCurrentMetaUIOpt(BillMetaUIOpt metaUIOpt) {
		currentMetaUIOpt = metaUIOpt;
	}

	public BillMetaUIOpt getCurrentMetaUIOpt() {
		return currentMetaUIOpt;
	}

	public FieldMatrix getMatrix(int gridIndex) {
		// Null until loadForm has expanded the bill.
		if (expandBill == null) {
			return null;
		}
		return expandBill.getMatrix(gridIndex);
	}

	public void addUIValueChangedListener(IUIValueChangedListener listener) {
		if (uiValueChangedListeners == null) {
			uiValueChangedListeners = new ArrayList<IUIValueChangedListener>();
		}
		// Re-adding a listener equal to one already present is ignored; the same applies to
		// row-change listeners.
		if (uiValueChangedListeners.contains(listener)) {
			return;
		}
		uiValueChangedListeners.add(listener);
	}

	public void fireUIValueChanged(String fieldKey, int rowIndex, Object oldValue, Object newValue) throws Throwable {
		if (uiValueChangedListeners != null) {
			// Listeners run in registration order, and an exception stops the rest.
			for (IUIValueChangedListener listener : uiValueChangedListeners) {
				listener.uiValueChanged(fieldKey, rowIndex, oldValue, newValue);
			}
		}
	}

	public void addActiveRowChangedListener(IActiveRowChangedListener listener) {
		if (activeRowChangedListeners == null) {
			activeRowChangedListeners = new ArrayList<IActiveRowChangedListener>();
		}
		if (activeRowChangedListeners.contains(listener)) {
			return;
		}
		activeRowChangedListeners.add(listener);
	}

	public void fireActiveRowChanged(int gridIndex, int rowIndex) throws Throwable {
		if (activeRowChangedListeners != null) {
			for (IActiveRowChangedListener listener : activeRowChangedListeners) {
				listener.activeRowChanged(gridIndex, rowIndex);
			}
		}
	}

	public ExpandBill expandBill = null;

	@Override
	public String getDtlError(int errorType, int nGrid, int nRow, int nCol) throws Throwable {
		// Error queries read the form's controls through BillFormHelp.
		return BillFormHelp.getCtlDtlError(this.BFUI(), nGrid, nRow, nCol);
	}

	@Override
	public String getHeadError(String sKey) throws Throwable {
		return BillFormHelp.getCtlHeadError(this.BFUI(), sKey);
	}

	@Override
	public String getFirstError(int errorType) throws Throwable {
		return BillFormHelp.getFirstError(this.BFUI(), errorType);
	}

	@Override
	public String getFirstError(String sCheckCtrlKey, int errorType) throws Throwable {
		return BillFormHelp.getFirstError(this.BFUI(), sCheckCtrlKey, errorType);
	}

	private boolean bWFMapping = false;

	public boolean isWFMapping() {
		return bWFMapping;
	}

	public void setWFMapping(boolean b) {
		bWFMapping = b;
	}

	public Object tempDataMapInfo;

	@Override
	public ExpEvaluater popExpEvaluater() {
		// Throws EmptyStackException when empty.
		return expEvaluater.pop();
	}

	@Override
	public void clearAllExpEvaluater() {

		expEvaluater.clear();
	}

	@Override
	public void pushExpEvaluater(ExpEvaluater evaluater) {
		// Pushing null clears the evaluator stack, matching pushDelayExp.
		if (evaluater == null) {
			expEvaluater.clear();
		} else {
			expEvaluater.push(evaluater);
		}
	}
}
