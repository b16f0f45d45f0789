/*
 * Static helpers run a dictionary editing screen held by a BillViewer, where grid 0 shows the
 * items as a tree or, for chain items, as a flat list. They open, create, copy, save, delete,
 * enable and recover items. Writes go through the shared DICTRESOLVER, the cached IDictionary is
 * refreshed by ID afterwards, and pRefresh then expands the tree from the root down to the touched
 * node. State passes between calls through string flags in the document's paraDictionary:
 * DicActRow (the selected tree row), DicModify, DicConvert, AddNew, AddNewReturn and IsDicCycle,
 * so most row-based commands need DicActRow set first. Chain items (isNewChainItem) take a
 * separate path that patches grid 0's row set directly instead of rebuilding the tree.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.type.UnitDataNum;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.itemui.DicTools;
import com.vellelia.myerp.common.ChainDictTools;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.intf.IModDictionary;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.awt.Dimension;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.TreeSet;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ModDictionary {

	/**
	 * Shared backend for every open, initialize, save, delete, start-use and recover call in this
	 * class. It is public and not final, so assigning a new resolver changes the behaviour of
	 * every caller at once.
	 */
	public static IModDictionary DICTRESOLVER = new UIModDictionaryResolver();
	/**
	 * Alias captured when the class initializes; a later reassignment of DICTRESOLVER does not
	 * update it.
	 */
	@Deprecated
	public static IModDictionary resolver4ui = DICTRESOLVER;
	/**
	 * UI-variable key under which the current item match mask is cached in its string form;
	 * pGetMask reads it and dicSetMask writes it.
	 */
	private static final String STR_ITEMMASK = "_ItemMatchMask_";

	/*********************************************************************
	 * 加载指定字典节点相关数据到界面,从根节点开始展开直到找到ID所在的行.
	 * @param ui           :
	 * @param lID          : 节点ID
	 * @param quickRefresh : 决定刷新方式 true只刷新已展开的树子节点, false 父节点相关树整体刷新.
	 * @throws Throwable *******************************************************************/
	public static int pRefresh(BillViewer ui, int lID, boolean cacheRefresh, boolean quickRefresh, boolean bSeek, IDictionary dict)
			throws Throwable {

		// The mask comes from the viewer's cached UI variable, then from the saved favorite, and
		// otherwise defaults to eimmAll.
		EnumItemMatchMask eMask = pGetMask(ui);
		DicTreeInfo oDicTree = ui.getDicTreeInfo(0);
		String sFilter = oDicTree.getDicTreeFilter();
		// With no dictionary supplied, the instance is taken from the tree info of grid 0, and a
		// non-chain dictionary is flagged with needRefresh before it is used.
		if (dict == null) {
			dict = BKDictionarys.getDictInstance(App.getEnv(ui), oDicTree, false);
			if (!dict.isChainDataItem()) {
				dict.needRefresh();
			}
		}
		IFilterData filter = dict.newFilter(sFilter);
		return pRefresh(ui, lID, cacheRefresh, quickRefresh, bSeek, filter, eMask, dict);
	}

	/*********************************************************************
	 * 加载指定字典节点相关数据到界面,从根节点开始展开直到找到ID所在的行.
	 * @param oViewer :
	 * @param lID     : 节点ID
	 * @throws Throwable *******************************************************************/
	public static int pRefresh(BillViewer oViewer, int lID, boolean cacheRefresh, boolean quickRefresh, boolean bSeek, IFilterData filter,
			EnumItemMatchMask eMask, IDictionary dict) throws Throwable {

		// Ancestor chain of lID, pushed innermost first, so popping later yields the root first.
		Stack<Integer> oParents = new Stack<Integer>();
		try {
			// The cache entry is reloaded before any parent lookup, so a node that has just moved
			// reports its new parent.
			if (cacheRefresh) {
				dict.refresh(lID);
			}
			oParents.push(lID);
			int parentID = lID;
			int preParentID = parentID;
			// Climbs parent IDs until the ID is no longer positive or a node reports itself as its
			// own parent. Example: node 15 under 7 under root 0 gives the stack [15, 7, 0] with 0
			// on top. An lID of 0 or less leaves only lID on the stack.
			if (parentID > 0) {
				do {
					parentID = Integer.valueOf(dict.getParentID(parentID));
					if (preParentID == parentID) {
						break;
					}
					preParentID = parentID;
					oParents.push(parentID);
				} while (parentID > 0);
			}

			if (oParents.isEmpty()) {
				return parentID;
			}

			// The top entry is the root ID (expected to be 0) and is discarded, because filling
			// starts at row 1 of grid 0 with parent ID 0 and that row stands for the root.
			final int lTest = oParents.pop();
			assert (lTest == 0);
			int ret = pRefresh_Fill(oViewer, oViewer.BFUI(), oParents, dict, 0, 1, 0, quickRefresh, bSeek, filter, eMask);
			return ret;
		} finally {
			if (oParents != null) {
				oParents.clear();
			}
		}
	}

	// 从根节点开始逐级展开节点,直到找到和指定ID相同的节点为止.
	static int pRefresh_Fill(BillViewer oViewer, BillForm BFUI, Stack<Integer> oParents, IDictionary dic, int nGrid, int nRow, int lActID,
			boolean bQuickRefresh, boolean bSeek, IFilterData filter, EnumItemMatchMask eMask) throws Throwable {
		// Recursive descent. Each call makes sure row nRow has its children loaded, pops the next
		// ancestor ID and recurses into the child row that carries it. When the stack is empty,
		// nRow is the target: its children are reloaded, it is expanded, focused and scrolled to
		// when bSeek is set, and returned. The dictionary's monitor is held for the whole walk, so
		// other code that synchronizes on the same dictionary cannot run in between.
		synchronized (dic) {

			BillFormGrid2 oTree = BFUI.getGrid(nGrid);
			int lSize;
			int lID;
			if (oParents.size() == 0) {
				loadSubIDs(dic, lActID, oViewer, nRow, filter, eMask);
				oTree.expandRow(nRow);
				if (bSeek) {
					oTree.setFocusCell(nRow, 0, true);
					oTree.ensureVisible(nRow, 0);
				}
				return nRow;
			}

			int lCheckID;
			int lRow;
			// A row counts as already loaded when it has child rows or has no expand toggle.
			// Unloaded rows are always reloaded, and every row is reloaded when bQuickRefresh is
			// false.
			boolean bExpanded = oTree.getChildrenCount(nRow) > 0 || oTree.getModel().isRowHasToggle(nRow) == false;
			if (bExpanded == false || bQuickRefresh == false) {
				loadSubIDs(dic, lActID, oViewer, nRow, filter, eMask);
				oTree.expandRow(nRow);
			}

			lSize = oTree.getChildrenCount(nRow);
			oTree.expandRow(nRow);
			lCheckID = oParents.pop();

			// Linear scan of the direct children, comparing the ID in column 0 of each child row
			// with the popped ancestor.
			for (int l = 0; l < lSize; l++) {
				lRow = oTree.getChildRow(nRow, l);
				lID = VarUtil.toInt(ModBillFormFunction.getCellData(BFUI, nGrid, lRow, 0));
				if (lID == lCheckID) {
					return pRefresh_Fill(oViewer, BFUI, oParents, dic, nGrid, lRow, lID, bQuickRefresh, bSeek, filter, eMask);
				}
			}
			// No child matched. On a full refresh, unless the mask is eimmDeleted, a missing
			// intermediate ancestor throws a RuntimeException naming the ID, and a missing final
			// node returns nRow. Otherwise the same row is retried with quick refresh forced off
			// so its children are reloaded. The popped ID is not pushed back, so the retry looks
			// for the following ancestor, or reaches the base case when none remain.
			if (!bQuickRefresh && eMask != EnumItemMatchMask.eimmDeleted) {
				if (oParents.size() != 0) {
					throw new RuntimeException("\u627e\u4e0d\u5230\u8282\u70b9:" + lCheckID);
				}
				return nRow;
			}
			return pRefresh_Fill(oViewer, BFUI, oParents, dic, nGrid, nRow, lActID, false/* 强制 */, bSeek, filter, eMask);
		}
	}

	/**
	 * Copies the loaded row sets into the bill document and, unless bLoadDataOnly is set, redraws
	 * the form: either the whole bill (bShowFull) or field by field through pDicLoad_ShowBill,
	 * keeping the active grid and row. aRst is indexed by table position minus one.
	 */
	private static void pDicLoad_ShowData(final BillViewer oViewer, final RefParameter<BKRowSet[]> aRst, boolean bLoadDataOnly,
			boolean bUpdateUIOpts, boolean bShowFull) throws Throwable {
		BillMetaLinkedTable table = oViewer.getBillDoc().getMetaTable();
		// k always equals i. A table that neither updates the database nor loads every time keeps
		// its current row set, and its slot in aRst is skipped.
		int k = 1;
		for (int i = 1; i <= table.GetTableCount(); i++) {
			boolean bForUpDB = table.getTablePropItem(i).ForUpdateDB;
			boolean bLoadEveryTime = table.getTablePropItem(i).LoadDataEveryTime;
			if (bForUpDB || (!bForUpDB && bLoadEveryTime)) {
				// A non-empty row set is moved to its first row so that later header reads see the
				// loaded record.
				if (aRst.refValue[k - 1].bkSize() > 0) {
					aRst.refValue[k - 1].bkFirst();
				}
				oViewer.getBillDoc().setRst(i, aRst.refValue[k - 1]);
			}
			k++;
		}
		if (bLoadDataOnly)
			return;
		BillUIForm billUIForm = oViewer.getBillUIForm();
		if (billUIForm == null)
			return;

		int nOldGrid = oViewer.getActiveGrid(); // 节点所在表格
		int nOldRow = oViewer.getActiveRow(); // 节点所在行

		if (bShowFull) {
			oViewer.showBill(oViewer.isMbModal(), oViewer.getShowInnerParent());
		} else {
			// mbLoading is raised only around the partial redraw, and the previous grid and row
			// are put back afterwards when a grid was active.
			billUIForm.mbLoading = true;
			pDicLoad_ShowBill(oViewer, aRst);
			billUIForm.mbLoading = false;
			if (nOldGrid >= 0) {
				oViewer.setActiveGrid(nOldGrid);
				oViewer.setActiveRow(nOldRow);

			}
		}
		// DicActRow is updated only when the remembered position was a row of the tree grid 0.
		if (nOldRow >= 0 && nOldGrid == 0) {

			oViewer.getBillDoc().setPara("DicActRow", String.valueOf(nOldRow));
		}

		// addOperation is called only when UI options are requested and the form is read-only.
		if (bUpdateUIOpts) {
			if (oViewer.getBillUIForm().isReadOnly()) {
				oViewer.getBillUIForm().addOperation();
			}
		}
	}

	/**
	 * Pushes every header field into the form. A field bound to a table takes the column value
	 * from that table's current row. An unbound field is evaluated from InitialFormula, or else
	 * from DefaultFormulaValue. The first bound field whose row set is empty stops the field pass
	 * and redraws the whole bill instead, and the method still returns true. Otherwise detail
	 * grids are refreshed and pending UI status and new-row work is applied.
	 */
	private static boolean pDicLoad_ShowBill(BillViewer oViewer, RefParameter<BKRowSet[]> aRst) throws Throwable {
		for (int i = 0; i < aRst.refValue.length; i++) {
			if (aRst.refValue[i] != null && aRst.refValue[i].bkSize() > 0) {
				aRst.refValue[i].bkFirst();
			}
		}
		BillMetaLinkedTable oTbl = oViewer.getBillDoc().getMetaTable();
		for (BillMetaField oFld : oTbl.HeadFields.values()) {// 主表的字段
			// getDBLocation is a 1-based table index into aRst, and ebflNone marks a field that
			// has no table.
			if (oFld.getDBLocation() != EBillFieldLocation.ebflNone.get()) {
				if (aRst.refValue[oFld.getDBLocation() - 1].bkSize() == 0)
				{
					oViewer.showBill(oViewer.isMbModal(), oViewer.isMbShowInnerParent());

					return true;
				}

				oViewer.setValue(oFld.Key, false, false, true, aRst.refValue[oFld.getDBLocation() - 1].bkGetObject(oFld.DBColumnName));
			} else {
				// 需要初始化
				if (oFld.InitialFormula != null && oFld.InitialFormula.length() > 0) {
					oViewer.setValue(
							oFld.Key,
							false /* UnitData */,
							false,
							true,
							oViewer.getUIExp().evaluate(oFld.InitialFormula,
									"oTbl.Caption:" + oTbl.Caption + ",oFld.Caption:" + oFld.Caption + " \u6267\u884c\u516c\u5f0f"));
				} else if (oFld.DefaultFormulaValue != null && oFld.DefaultFormulaValue.length() > 0) {
					oViewer.setValue(
							oFld.Key,
							false /* UnitData */,
							false,
							true,
							oViewer.getUIExp().evaluate(oFld.DefaultFormulaValue,
									"oTbl.Caption:" + oTbl.Caption + ",oFld.Caption:" + oFld.Caption + " \u6267\u884c\u516c\u5f0f"));
				}
			}
		}

		boolean bForUpDB;
		boolean bLoadEveryTime = false;
		BillMetaLinkedTable table = oViewer.getBillDoc().getMetaTable();
		// Starts at grid 1 because grid 0 is the dictionary tree. A grid whose TableIndex lies
		// outside 1..GetTableCount is treated as updating the database.
		for (int i = 1; i < table.getDetailGridCount(); i++) {
			int tableIndex = table.getUIGrid(i).TableIndex;
			if (1 <= tableIndex && tableIndex <= table.GetTableCount()) {
				bForUpDB = table.getTablePropItem(tableIndex).ForUpdateDB;
				bLoadEveryTime = table.getTablePropItem(tableIndex).LoadDataEveryTime;
			} else {
				bForUpDB = true;
			}

			// Equivalent to: the table updates the database, or it loads every time, or the viewer
			// is not set to show grids of non-updating tables.
			if (bForUpDB || (!bForUpDB && bLoadEveryTime) || (!bForUpDB && !oViewer.isShowUnUpDBGridData())) {
				oViewer.setActiveGrid(i);
				oViewer.getBillUIForm().gridRefresh(true);
			}
		}
		// The pending flags are set first and then applied together by doWillSetUIStatus, before
		// the form is resized.
		oViewer.getBillUIForm().setWillSetUIStatus();
		oViewer.getBillUIForm().setWillAddNewRow();
		oViewer.getBillUIForm().doWillSetUIStatus();
		oViewer.getBillUIForm().resizeForm();
		return true;
	}

	/**
	 * Callers pass ID -3 when they need blank template row sets for a new item (dicNew,
	 * dicCopyNew, treeDicCopyNew, doDicSave in convert mode); any other ID opens that item.
	 */
	private static void pDicLoad_GetRst(String itemKey, int id, RefParameter<BKRowSet[]> aRst, Env env) throws Throwable {
		DICTRESOLVER.operationOpenByID(itemKey, id, aRst, env);
	}

	/**
	 * Alternative loader. Every table is filtered to the item ID, the mid-tier LoadObject
	 * operation runs, and the document's row sets are handed back. Filters are cleared first so
	 * the ID condition is not stacked onto a previous item's filter.
	 */
	private static void pDicLoad_LoadObject(final BillViewer ui, int id, RefParameter<BKRowSet[]> aRst) throws Throwable {
		BillDocument billDoc = ui.getBillDoc();
		billDoc.clearFilters();
		billDoc.setBillID(id);
		int tableCount = billDoc.getMetaTable().GetTableCount();
		for (int i = 1; i <= tableCount; i++) {
			dealDictTableFilter(id, i, billDoc);
		}
		ModUIHelper.runMidOpt(ui, "LoadObject");

		List<BKRowSet> list = new ArrayList<BKRowSet>();
		BKRowSet bkRst = null;
		// Row sets are gathered from index 1 up to getVRst().length - 1, so aRst[0] ends up
		// holding table 1.
		for (int i = 1; i < ui.getBillDoc().getVRst().length; i++) {
			bkRst = billDoc.getRst(i);
			list.add(bkRst);
		}
		aRst.refValue = list.toArray(new BKRowSet[0]);
	}

	/** 按字典ID设置表的过滤条件 */
	private static void dealDictTableFilter(int nBillID, int nTableIndex, BillDocument billDoc) throws Throwable {
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();

		BillMetaTablePropItem propItem = metaTable.PropItems.Item(nTableIndex);
		BillMetaField IDField = propItem.getDicIDField();

		// For an ID column named ID, item 42 and an existing table filter "Status >= 0", the
		// result is "ID = 42 and (Status >= 0) ". The parentheses keep an OR inside the old filter
		// from escaping the ID condition.
		String sWhere = IDField.DBColumnName + " = " + nBillID;
		String filter = billDoc.getTableFilter(nTableIndex, false);
		if (!StringUtil.isBlankOrNull(filter)) {
			sWhere += " and (" + filter + ") ";
		}
		billDoc.setTableFilter(nTableIndex, sWhere);
	}

	/***********************************************************************
	 * 初始化字典界面
	 * 
	 * @param ui :
	 * @throws Throwable *************************************************************************/
	public static void initDic(BillViewer ui) throws Throwable {
		// Initializes the dictionary service, shows the form, sets up grid 0 as a tree and then
		// takes one start action: jump to a positive AscendID, open a blank item for the AddNew
		// popup, or expand the root row.
		BillMetaLinkedTable metaTable = ui.getBillDoc().getMetaTable();

		DICTRESOLVER.operationInitialize(metaTable.Key, App.getEnv(ui));
		int lAscendID = 0;
		if (ui.getBillDoc().getPara("AscendID") != null) {
			lAscendID = VarUtil.toInt(ui.getBillDoc().getPara("AscendID"));
		}
		float lWidth = 0;
		int lSecondSonPanelColWidths = 0;
		int lSecondSonPanelRowHeights = 0;

		// In AddNew popup mode the tree panel is hidden by zeroing its width and the nested
		// panel's rows and columns before showBill lays out the form. The saved sizes are written
		// back into the metadata after dicNew has run.
		boolean bAddNew = "True".equalsIgnoreCase(ui.getBillDoc().getStringPara("AddNew"));
		if (bAddNew) {
			if (metaTable.Panel.FirstSonPanel != null) {
				lWidth = metaTable.Panel.FirstSonPanel.Width;
				// 弹出窗口中不显示树形结构面板
				metaTable.Panel.FirstSonPanel.Width = 0f;
				if (metaTable.Panel.FirstSonPanel.SecondSonPanel != null) {
					lSecondSonPanelColWidths = metaTable.Panel.FirstSonPanel.SecondSonPanel.Cols;
					lSecondSonPanelRowHeights = metaTable.Panel.FirstSonPanel.SecondSonPanel.Rows;
					metaTable.Panel.FirstSonPanel.SecondSonPanel.Cols = 0;
					metaTable.Panel.FirstSonPanel.SecondSonPanel.Rows = 0;
				}
			}
			// The popup size is 500x400 unless PopDicwidth and PopDicheight were stored in the UI
			// variables, as PopDicAddNew does.
			int width = 500;
			int height = 400;
			if (ui.getUIVariable().exists("PopDicwidth")) {
				width = VarUtil.toInt(ui.getUIVariable().get("PopDicwidth"));
				height = VarUtil.toInt(ui.getUIVariable().get("PopDicheight"));
			}
			ui.showBill(true, true);
			ui.setPrefSize(new Dimension(width, height));
			ui.getBillUIForm().getBillForm().foldMainFirstPanel(true);
		} else {
			ui.showBill(false, false);
		}

		BillForm oBFUI = ui.BFUI();
		oBFUI.getGrid(0).setTreeColumn(0);
		oBFUI.getGrid(0).setBounds(0, 0, 0, 0);
		oBFUI.getGrid(0).setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		oBFUI.repaint();
		ui.setActiveGrid(0);
		ui.setActiveRow(0);
		// DicActRow starts at 0 so row-based commands have a position before the user selects
		// anything.
		ui.getBillDoc().paraDictionary.set("DicActRow", "0");
		if (lAscendID > 0) {
			pRefresh(ui, lAscendID, false, true, true, null);
		} else if (bAddNew) {
			dicNew(ui);
			BillMetaUIPanel panel = ui.getBillDoc().getMetaTable().Panel;
			panel.FirstSonPanel.Width = lWidth;
			if (panel.FirstSonPanel.SecondSonPanel != null) {
				panel.FirstSonPanel.SecondSonPanel.Cols = lSecondSonPanelColWidths;
				panel.FirstSonPanel.SecondSonPanel.Rows = lSecondSonPanelRowHeights;
			}
		} else {
			// 展开树的根节点
			if (ui.BFUI().getGrid(0).getRowCount() > 0) {
				ui.BFUI().getGrid(0).expandRow(0);
			}
		}
	}

	public static void dicModify(BillViewer ui, int ID) throws Throwable {
		dicModify(ui, ID, true);
	}

	/*****************************************************************************************
	 * 字典修改
	 * 
	 * @param ID
	 * @param bSeek
	 * @throws Throwable
	 *****************************************************************************************/
	public static void dicModify(BillViewer ui, int ID, boolean bSeek) throws Throwable {
		// Without a UI form nothing happens. Otherwise the form becomes editable before the view
		// is rebuilt and positioned on ID.
		if (ui.getBillUIForm() == null) {
			return;
		}
		ui.getBillUIForm().setReadOnly(false);
		ModifyDic(ui, ID, bSeek);
	}

	@Deprecated
	public static void ModifyDic(BillViewer ui, int ID) throws Throwable {
		ModifyDic(ui, ID, true);
	}

	@Deprecated
	public static void ModifyDic(BillViewer ui, int ID, boolean bSeek) throws Throwable {
		// Same setup as initDic, except that the document's bill ID is set to ID and, without an
		// AscendID parameter, the tree is positioned on ID itself. bSeek controls whether the
		// found row gets focus, and the popup size here is fixed at 500x400.
		BillMetaLinkedTable metaTable = ui.getBillDoc().getMetaTable();

		DICTRESOLVER.operationInitialize(metaTable.Key, App.getEnv(ui));
		int lAscendID = ID;
		if (ui.getBillDoc().paraDictionary.get("AscendID") != null) {
			lAscendID = VarUtil.toInt(ui.getBillDoc().paraDictionary.get("AscendID"));
		}
		float lWidth = 0;
		int lSecondSonPanelColWidths = 0;
		int lSecondSonPanelRowHeights = 0;
		boolean bAddNew = "True".equalsIgnoreCase(ui.getBillDoc().paraDictionary.get("AddNew"));
		if (bAddNew) {
			lWidth = metaTable.Panel.FirstSonPanel.Width;
			// 弹出窗口中不显示树形结构面板
			metaTable.Panel.FirstSonPanel.Width = 0f;
			if (ui.getBillDoc().getMetaTable().Panel.FirstSonPanel.SecondSonPanel != null) {
				lSecondSonPanelColWidths = metaTable.Panel.FirstSonPanel.SecondSonPanel.Cols;
				lSecondSonPanelRowHeights = metaTable.Panel.FirstSonPanel.SecondSonPanel.Rows;
				metaTable.Panel.FirstSonPanel.SecondSonPanel.Cols = 0;
				metaTable.Panel.FirstSonPanel.SecondSonPanel.Rows = 0;
			}
			ui.showBill(true, true);
			ui.setPrefSize(new Dimension(500, 400));
			ui.getBillUIForm().getBillForm().foldMainFirstPanel(true);
		} else {
			ui.showBill(false, false);
		}

		BillForm oBFUI = ui.BFUI();
		oBFUI.getGrid(0).setTreeColumn(0);
		oBFUI.getGrid(0).setBounds(0, 0, 0, 0);
		oBFUI.getGrid(0).setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		oBFUI.repaint();
		ui.setActiveGrid(0);
		ui.setActiveRow(0);
		ui.getBillDoc().paraDictionary.set("DicActRow", "0");
		ui.getBillDoc().setBillID(ID);
		if (lAscendID > 0) {
			pRefresh(ui, lAscendID, false, true, bSeek, null);
		} else if (bAddNew) {
			dicNew(ui);
			BillMetaUIPanel panel = ui.getBillDoc().getMetaTable().Panel;
			panel.FirstSonPanel.Width = lWidth;
			if (panel.FirstSonPanel.SecondSonPanel != null) {
				panel.FirstSonPanel.SecondSonPanel.Cols = lSecondSonPanelColWidths;
				panel.FirstSonPanel.SecondSonPanel.Rows = lSecondSonPanelRowHeights;
			}
		} else {
			// 展开树的根节点
			ui.BFUI().getGrid(0).expandRow(0);
		}
	}

	public static void dicNew(BillViewer oViewer) throws Throwable {
		dicNew(oViewer, 0);
	}

	/***************************************************************************************************
	 * 新增字典
	 * 
	 * @param ui
	 * @param gridIndex
	 * @throws Throwable
	 ***************************************************************************************************/
	public static void dicNew(BillViewer ui, int gridIndex) throws Throwable {
		// Also runs without a UI form (bUI false) for data-only use, and only dictionary tables
		// proceed. The document is reset and blank row sets from ID -3 are shown with a full
		// redraw. The edit flags are then set so a later save treats the item as new: DicModify
		// and DicConvert become False and ReturnNew becomes True.
		Env env = App.getEnv(ui);
		boolean bUI = (ui.getBillUIForm() != null);
		if (bUI) {
			ui.getBillUIForm().setReadOnly(false);
		}
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if (oTbl.TableType != EBillTableType.ebttDictionary)
			return;
		ui.getBillDoc().reset();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, -3, aRst, env);

		pDicLoad_ShowData(ui, aRst, false, false, true);
		BillUIForm oBillUIForm = ui.getBillUIForm();
		if (bUI) {
			// In continuous-entry mode (IsDicCycle) the pending UI status and new-row work are
			// applied at once.
			if (oBillUIForm != null && isDicCycle(ui)) {
				oBillUIForm.doWillSetUIStatus();
				oBillUIForm.doWillAddNewRow();
			}

			ui.getBillDoc().paraDictionary.set("DicModify", "False");
			ui.getBillDoc().paraDictionary.set("DicConvert", "False");
			ui.getBillDoc().paraDictionary.set("ReturnNew", "True");
			// Locks grid gridIndex, the tree by default, while the new item is edited; dicCancel
			// and the save paths unlock it.
			ui.BFUI().setGridLock(gridIndex, true);
		}
	}

	/*****************************************************************************************
	 * 修改字典
	 * 
	 * @param ui
	 * @throws Throwable
	 *****************************************************************************************/
	public static void dicModify(BillViewer ui) throws Throwable {
		// DicModify is set first, so it is True even when DicActRow is blank and the method
		// returns early. getRowID returns 0 for an empty cell, so any readable row passes the nID
		// >= 0 test, clears DicConvert and locks the tree.
		ui.getBillDoc().paraDictionary.set("DicModify", "True");
		BillForm BFUI = ui.BFUI();
		String actRowID = ui.getBillDoc().paraDictionary.get("DicActRow");
		if (StringUtil.isBlankOrNull(actRowID)) {
			return;
		}
		int nRow = Integer.parseInt(actRowID);
		int nID = getRowID(BFUI, nRow);

		if (nID >= 0) {
			ui.getBillDoc().paraDictionary.set("DicConvert", "False");
			BFUI.setGridLock(0, true);
		}
	}

	public static int dicSave(BillViewer oViewer) throws Throwable {
		return dicSave(oViewer, "", "");
	}

	public static int dicSave(BillViewer ui, String sMidFormula, String sErrDesc) throws Throwable {
		Env env = App.getEnv(ui);
		// Chain items go through doDicSave4Chain and all others through doDicSave. The mid formula
		// and error description default to empty, and the saved ID is returned.
		IDictionary dic = BKDictionarys.getDictInstance(env, ui.getBillDoc().getMetaTable().Key);
		int nID = -1;
		if (ui.getMetaTable().isNewChainItem()) {
			nID = doDicSave4Chain(ui, dic, sMidFormula, sErrDesc, null);
		} else {
			nID = doDicSave(ui, dic, sMidFormula, sErrDesc, null);
		}
		return nID;
	}

	/*****************************************************************
	 * 字典保存后的处理,供子类调用
	 * 
	 * @param ui
	 * @param cb
	 * @throws Throwable
	 ******************************************************************/
	public static void doAfterDicSave(BillViewer ui, final ICallBack cb) throws Throwable {
		// Post-save work for callers that saved the document themselves. The document's current
		// row sets are wrapped in table order. Tree dictionaries then refresh the cached item, run
		// the callback, reposition, and handle the popup return value and the optional close
		// expression. Chain items instead patch the flat list in grid 0 and select the row.
		Env env = App.getEnv(ui);
		BillDocument billDoc = ui.getBillDoc();
		BillMetaLinkedTable oTable = billDoc.getMetaTable();
		int nCount = oTable.GetTableCount();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		BKRowSet[] rst = new BKRowSet[nCount];
		BKRowSet rowSet = null;
		// rst[i] holds table i + 1, matching the 0-based aRst layout used throughout this class.
		for (int i = 0; i < nCount; i++) {
			rowSet = billDoc.getRst(i + 1);
			rst[i] = rowSet;
		}
		aRst.refValue = rst;

		int nID = billDoc.getBillID();
		IDictionary dic = BKDictionarys.getDictInstance(env, oTable.Key);
		if (!ui.getMetaTable().isNewChainItem()) {
			ParaCollection paraDictionary = billDoc.paraDictionary;
			dic.refresh(nID);
			if (cb != null) {
				cb.afterDicSave(ui, dic, nID);
			}

			// In modify mode, if the node's parent now differs from DicModifyParentID (stored by
			// dicConvert), the old parent's branch is rebuilt first so the moved node disappears
			// from it.
			if ("True".equals(paraDictionary.get("DicModify"))) {
				if (paraDictionary.get("DicModifyParentID") != null) {
					int nModifyParentID = Integer.parseInt(paraDictionary.get("DicModifyParentID").toString());
					if (Integer.valueOf(dic.getParentID(nID)) != nModifyParentID) {
						pRefresh(ui, nModifyParentID, false, false, false, dic);
					}
				}
				pDicLoad_ShowData(ui, aRst, false, true, false);
			}
			if (nID != -1) {
				afterDicSave(ui, dic, nID);
			}
			// __dicSaveExp is a one-shot expression: it is evaluated, the parent viewer is closed,
			// and the key is removed so it does not fire on the next save.
			if (ui.getUIVariable().containsKey("__dicSaveExp")) {
				String sExp = ui.getUIVariable().get("__dicSaveExp");
				ui.getUIExp().evaluate(sExp, "Exp After DicSave");
				BillViewer dicTreeViewer = ui.getBillParent();
				dicTreeViewer.UIClose();
				ui.getUIVariable().remove("__dicSaveExp");
			}
		} else
		{
			if (cb != null) {
				cb.afterDicSave(ui, dic, nID);
			}

			boolean bNew = updateGridList(ui, aRst, nID);

			ui.setActiveGrid(0);
			ui.getBillUIForm().gridRefresh(true, true);
			if (ui.getBillUIForm() != null) {
				ui.BFUI().setGridLock(0, false);
				// updateGridList appends new items, so the last grid row is the saved item. It
				// becomes DicActRow, is scrolled into view and gets focus in column 1.
				if (bNew) {
					// 定位到新增行
					int activeRow = ui.BFUI().getGrid(0).getRowCount() - 1;
					billDoc.paraDictionary.set("DicActRow", "" + activeRow);
					ui.setActiveRow(activeRow);
					ui.BFUI().getGrid(0).ensureVisibleRow(activeRow);
					ui.BFUI().getGrid(0).setFocusCell(activeRow, 1);
				}
			}

		}
	}

	public static void doAfterChainDicSave(BillViewer ui, int nGridIdex, final ICallBack cb) throws Throwable {
		// Chain-item variant for grid nGridIdex. It updates that grid's row set from the database,
		// records AddNewReturn in AddNew popup mode and re-runs RefreshGrid4NoTbl for the grid.
		// For a new row it also reloads the item through dicLoad and selects it as the last row.
		Env env = App.getEnv(ui);
		BillDocument billDoc = ui.getBillDoc();
		BillMetaLinkedTable oTable = billDoc.getMetaTable();
		boolean needReturn = false;
		ParaCollection paraDictionary = billDoc.paraDictionary;
		String oAddNew = paraDictionary.get("AddNew");
		int nCount = oTable.GetTableCount();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		BKRowSet[] rst = new BKRowSet[nCount];
		BKRowSet rowSet = null;
		for (int i = 0; i < nCount; i++) {
			rowSet = billDoc.getRst(i + 1);
			rst[i] = rowSet;
		}
		aRst.refValue = rst;

		int nID = billDoc.getBillID();
		IDictionary dic = BKDictionarys.getDictInstance(env, oTable.Key);

		if (cb != null) {
			cb.afterDicSave(ui, dic, nID);
		}

		boolean bNew = updateGridList4Chain(ui, nGridIdex, nID);
		if (oAddNew != null && oAddNew.equalsIgnoreCase("True")) {
			needReturn = true;
		}
		if (needReturn) {
			paraDictionary.set("AddNewReturn", String.valueOf(nID));
		}

		ui.setActiveGrid(nGridIdex);

		ui.evaluate("RefreshGrid4NoTbl(" + nGridIdex + ")", "");
		if (ui.getBillUIForm() != null) {
			ui.BFUI().setGridLock(0, false);
			if (bNew) {
				// 定位到新增行
				int activeRow = ui.BFUI().getGrid(nGridIdex).getRowCount() - 1;
				billDoc.paraDictionary.set("DicActRow", "" + activeRow);
				ui.setActiveRow(activeRow);
				dicLoad(ui, false, true, nID, false);
				ui.BFUI().getGrid(nGridIdex).ensureVisibleRow(activeRow);
				ui.BFUI().getGrid(nGridIdex).setFocusCell(activeRow, 1);
				ui.BFUI().getGrid(nGridIdex).setSelectedRow(activeRow, true);
			}
		}
	}

	/* 多级字典更新值列表 */
	private static boolean updateGridList4Chain(BillViewer ui, int nGridIndex, int nID) throws Throwable {
		// Returns true when nID was not yet in the grid's row set and a row was inserted for it.
		// Returns false when the row was updated in place or the grid has no row set. The row is
		// refilled from a fresh query built by ChainDictTools.getChainSQL, with an id condition
		// appended.
		BKRowSet gridListRst = ui.BFUI().getGrid(nGridIndex).getGridRowSet();
		boolean bNew = true;

		if (gridListRst == null) {
			return false;
		}

		// The scan leaves the cursor on the matching row, which is the row the copy loop below
		// writes to. When nothing matches, the newly inserted row is current instead.
		gridListRst.bkBeforeFirst();
		// 判断id是否存在
		while (gridListRst.bkNext()) {
			if (gridListRst.bkGetInt("ID") == nID) {
				bNew = false;
				break;
			}
		}
		BillMetaUIGrid metaGrid = ui.getMetaTable().MetaGrids.Item(nGridIndex);
		String sSQL = metaGrid.GridDBSource;
		if (BillNormal.IsFormula(sSQL)) {
			sSQL = ui.evaluate(sSQL, "").toString();
		}
		sSQL = ChainDictTools.getChainSQL(ui, nGridIndex, metaGrid.GridDBSource, "", false);
		sSQL += " and id=" + nID;
		BKRowSet rstRule = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
		// The same id condition is repeated as a client-side filter so that bkFirst lands on that
		// record.
		rstRule.setFilter("id=" + nID);
		rstRule.bkFirst();

		if (bNew) {
			gridListRst.bkFirst();
			gridListRst.bkInsertRow();
			gridListRst.bkUpdateInt("ID", nID);
		}

		// 复制主表数据
		int listFieldCount = gridListRst.getColumnCount();// 列数
		for (int i = 1; i <= listFieldCount; i++) {
			String sColumnName = gridListRst.getColumnName(i);
			if ("ID".equalsIgnoreCase(sColumnName)) {
				continue;
			}
			if (!rstRule.existColumn(sColumnName)) {
				continue;
			}

			gridListRst.bkUpdateObject(sColumnName, rstRule.bkGetObject(sColumnName));
		}
		return bNew;
	}

	/******************************************************************
	 * 保存字典供子类调用
	 * 
	 * @param ui
	 * @param dic
	 * @param sMidFormula
	 * @param sErrDesc
	 * @param cb
	 * @throws Throwable
	 ******************************************************************/
	public static int doDicSave(BillViewer ui, IDictionary dic, String sMidFormula, String sErrDesc, final ICallBack cb)
			throws Throwable {
		// Saves the current item. It validates the input, makes sure single-row tables have a row,
		// and saves through DICTRESOLVER, passing sMidFormula when one is given. In convert mode
		// it saves a second node. It then stores the returned row sets, refreshes the cache,
		// repositions the tree and records the saved ID on the document.
		Env env = App.getEnv(ui);
		BillDocument billDoc = ui.getBillDoc();
		ParaCollection paraDictionary = billDoc.paraDictionary;
		BillMetaLinkedTable oTable = billDoc.getMetaTable();

		billDoc.ResultCode = 0;

		// When DicConvert is present and false, the table's check rules run, and the first failing
		// rule throws a BKError. When DicConvert is absent or true, only the code is checked: it
		// must be non-empty and have no leading or trailing whitespace, otherwise a BKError is
		// thrown.
		if (paraDictionary.get("DicConvert") != null && !paraDictionary.getBooleanPara("DicConvert")) {
			if (!dicSaveCheckRules(ui)) {
				billDoc.ResultCode = -1;
				return -1;
			}
		} else {
			if (StringUtil.isEmpty(ui.getValue("code"))) {
				billDoc.ResultCode = -1;
				throw new BKError("\u7f16\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (!ui.getValue("code").toString().trim().equals(ui.getValue("code").toString())) {
				billDoc.ResultCode = -1;
				throw new BKError("\u5b57\u5178code\u5b58\u5728 \u524d\u5bfc\u7a7a\u767d\u548c\u5c3e\u90e8\u7a7a\u767d\uff0c\u8bf7\u4fee\u6b63!");
			}
		}
		int nCount = 0;
		nCount = oTable.GetTableCount();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		BKRowSet[] rst = new BKRowSet[nCount];
		BKRowSet rowSet = null;
		for (int i = 0; i < nCount; i++) {
			rowSet = billDoc.getRst(i + 1);
			// An empty single-row table gets one row filled with default values, so the saver
			// always receives a record for it.
			if (oTable.IsSingleTable(i + 1) && rowSet.bkSize() == 0) {
				billDoc.addNewRowWithDefaultValue(rowSet, i + 1);
			}
			rst[i] = rowSet;
		}
		aRst.refValue = rst;

		int nID = -1;
		if (sMidFormula.length() == 0) {
			nID = DICTRESOLVER.operationSaveByID(oTable.Key, aRst, env);
		} else {
			nID = DICTRESOLVER.operationSaveByID(oTable.Key, sMidFormula, sErrDesc, aRst, billDoc, env);
		}
		// 字典转换时再保存一个节点
		if (paraDictionary.get("DicConvert") != null && paraDictionary.getBooleanPara("DicConvert")) {
			RefParameter<BKRowSet[]> aRstData = new RefParameter<BKRowSet[]>();
			pDicLoad_GetRst(oTable.Key, -3, aRstData, env);
			for (int i = 1; i <= nCount; i++) {
				billDoc.setRst(i, aRstData.refValue[i - 1]);
			}
			aRstData.getValue()[0].insertRow();
			billDoc.loadFromStr(oTable.getParentMetaData(), paraDictionary.get("Stream"));
			ui.setValue("nodetype", false, false, true, 1);

			for (int i = 1; i <= nCount; i++) {
				aRst.refValue[i - 1] = billDoc.getRst(i);
			}
			nID = DICTRESOLVER.operationSaveByID(oTable.Key, aRst, env);
		}

		// 更新字典的返回数据
		int k = 1;
		for (int i = 1; i <= oTable.GetTableCount(); i++) {
			if (oTable.getTablePropItem(i).ForUpdateDB) {
				if (aRst.refValue[k - 1].bkSize() > 0) {
					aRst.refValue[k - 1].bkBeforeFirst();
				}
				billDoc.setRst(i, aRst.refValue[k - 1]);
			}
			k++;
		}

		// The cache entry is refreshed before the callback and before pRefresh, so the parent
		// lookup and positioning use the saved data.
		dic.refresh(nID);

		if (cb != null) {
			cb.afterDicSave(ui, dic, nID);
		}

		if ("True".equals(paraDictionary.get("DicModify"))) {
			if (paraDictionary.get("DicModifyParentID") != null) {
				int nModifyParentID = Integer.parseInt(paraDictionary.get("DicModifyParentID").toString());
				if (Integer.valueOf(dic.getParentID(nID)) != nModifyParentID) {
					pRefresh(ui, nModifyParentID, false, false, false, dic);
				}
			}
			pDicLoad_ShowData(ui, aRst, false, true, false);
		}
		if (nID != -1) {
			afterDicSave(ui, dic, nID);
		}
		if (ui.getUIVariable().containsKey("__dicSaveExp")) {
			String sExp = ui.getUIVariable().get("__dicSaveExp");
			ui.getUIExp().evaluate(sExp, "Exp After DicSave");
			BillViewer dicTreeViewer = ui.getBillParent();
			dicTreeViewer.UIClose();
			ui.getUIVariable().remove("__dicSaveExp");
		}
		
		// The saved ID becomes the document's bill ID, so later commands act on it.
		billDoc.setBillID(nID); 
		return nID;
	}

	public static int doDicSave4Chain(BillViewer ui, IDictionary dic, String sMidFormula, String sErrDesc, final ICallBack cb)
			throws Throwable {
		// Chain-item save with the same validation and row preparation as doDicSave, except that a
		// code with surrounding whitespace returns -1 instead of throwing, and an empty code is
		// not rejected here. After the save, the flat list in grid 0 is patched from the database
		// and, for a new item, the last row is selected. The tree is not touched.
		Env env = App.getEnv(ui);
		BillDocument billDoc = ui.getBillDoc();

		billDoc.ResultCode = 0;

		if (billDoc.paraDictionary.get("DicConvert") != null && !billDoc.paraDictionary.getBooleanPara("DicConvert")) {
			if (!dicSaveCheckRules(ui)) {
				billDoc.ResultCode = -1;
				return -1;
			}
		} else {
			if (!ui.getValue("code").toString().trim().equals(ui.getValue("code").toString())) {
				billDoc.ResultCode = -1;
				return -1;
			}
		}
		int nCount = 0;
		nCount = billDoc.getMetaTable().GetTableCount();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		BKRowSet[] rst = new BKRowSet[nCount];
		BKRowSet rowSet = null;
		for (int i = 0; i < nCount; i++) {
			rowSet = billDoc.getRst(i + 1);
			if (billDoc.getMetaTable().IsSingleTable(i + 1) && rowSet.bkSize() == 0) {
				billDoc.addNewRowWithDefaultValue(rowSet, i + 1);
			}
			rst[i] = rowSet;
		}
		aRst.refValue = rst;

		int nID = -1;
		if (sMidFormula.length() == 0) {
			nID = DICTRESOLVER.operationSaveByID(billDoc.getMetaTable().Key, aRst, env);
		} else {
			nID = DICTRESOLVER.operationSaveByID(billDoc.getMetaTable().Key, sMidFormula, sErrDesc, aRst, billDoc, env);
		}

		if (cb != null) {
			cb.afterDicSave(ui, dic, nID);
		}

		boolean bNew = updateGridList(ui, aRst, nID);
		ui.setActiveGrid(0);
		ui.getBillUIForm().gridRefresh(true, true);
		if (ui.getBillUIForm() != null) {
			ui.BFUI().setGridLock(0, false);
			if (bNew) {
				// 定位到新增行
				int activeRow = ui.BFUI().getGrid(0).getRowCount() - 1;
				billDoc.paraDictionary.set("DicActRow", "" + activeRow);
				ui.setActiveRow(activeRow);
				ui.BFUI().getGrid(0).ensureVisibleRow(activeRow);
				ui.BFUI().getGrid(0).setFocusCell(activeRow, 1);
			}
		}
		billDoc.setBillID(nID);
		return nID;
	}

	/*** 保存后处理值列表 ***/
	private static boolean updateGridList(BillViewer ui, RefParameter<BKRowSet[]> aRst, int nID) throws SQLException {
		int primaryTableIndex = ui.getMetaTable().getDictPrimaryTableIndex();
		BKRowSet gridListRst = ui.getBillDoc().getRst(1);
		BKRowSet rst = null;
		boolean bNew = true;

		gridListRst.bkBeforeFirst();

		// 判断id是否存在
		while (gridListRst.bkNext()) {
			if (gridListRst.bkGetInt("ID") == nID) {
				bNew = false;
				break;
			}
		}

		// 各结果集定位到该ID所在行
		for (int i = primaryTableIndex - 1; i < aRst.refValue.length; i++) {
			rst = aRst.refValue[i];
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				if (rst.bkGetInt("ID") == nID) {
					break;
				}
			}
		}

		// 重新从数据库获取数据
		String sSQL = "select * from " + ui.getMetaTable().PropItems.Item(1).TableName + " where id=" + nID;
		BKRowSet rstRule = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
		if (bNew) {
			gridListRst.bkFirst();
			gridListRst.bkInsertRow();
			gridListRst.bkUpdateInt("ID", nID);
		}

		// 复制主表数据
		int listFieldCount = gridListRst.getColumnCount();// 列数
		for (int i = 1; i <= listFieldCount; i++) {
			String sColumnName = gridListRst.getColumnName(i);
			if ("ID".equalsIgnoreCase(sColumnName)) {
				continue;
			}
			if (!rstRule.existColumn(sColumnName)) {
				continue;
			}

			gridListRst.bkUpdateObject(sColumnName, rstRule.bkGetObject(sColumnName));
		}
		return bNew;
	}

	/*****************************************************************
	 * 保存后处理
	 * 
	 * @param ui
	 * @param dic
	 * @param nID
	 * @throws Throwable
	 ******************************************************************/
	public static void afterDicSave(BillViewer ui, IDictionary dic, int nID) throws Throwable {
		// Positions the tree after a save. pRefresh expands down to nID with focus, and the row it
		// returns becomes DicActRow; without a UI form that row stays 0. AddNew or ReturnNew makes
		// the ID available to the popup caller as AddNewReturn. In continuous-entry mode a blank
		// new item opens at once and ResultCode is set to -1.
		int activeRow = 0;
		if (ui.getBillUIForm() != null) {
			activeRow = pRefresh(ui, nID, false, false, true, dic);
		}

		boolean needReturn = false;
		BillDocument billDoc = ui.getBillDoc();
		ParaCollection paraDictionary = billDoc.paraDictionary;
		Object oAddNew = paraDictionary.get("AddNew");
		Object oReturnNew = paraDictionary.get("ReturnNew");
		if (oAddNew != null && ((String) oAddNew).equalsIgnoreCase("True")) {
			needReturn = true;
		}
		if (oReturnNew != null && ((String) oReturnNew).equalsIgnoreCase("True")) {
			needReturn = true;
		}
		if (needReturn) {
			paraDictionary.set("AddNewReturn", String.valueOf(nID));
		}

		if (ui.getBillUIForm() != null) {
			// 记录当前行
			paraDictionary.set("DicActRow", "" + activeRow);
			ui.BFUI().setGridLock(0, false);
			ui.BFUI().getGrid(0).ensureVisibleRow(activeRow); // 定位显示
		}
		if (isDicCycle(ui)) {
			dicNew(ui);
			billDoc.ResultCode = -1;
		}

	}

	/*********************************************************************************
	 * 字典转换
	 * 
	 * @param ui
	 *********************************************************************************/
	public static void dicConvert(BillViewer ui) throws Throwable {
		// Prepares to turn the selected item into a branch. DicConvert is set, and this table's
		// code rule is checked to see whether the code may grow one more level. On success, the
		// document stream, the parent ID and the tree lock are recorded for the second save in
		// doDicSave.
		ui.getBillDoc().paraDictionary.set("DicConvert", true);
		// sPlus starts as '>' and gets one 'L' per character allowed for the next level.
		// StringUtil.left takes the first n characters of 'LLLLLLLLL', so a level length of 3
		// gives '>LLL'.
		String sPlus = ">";
		int nLength = ui.getValue("Code").toString().length();// 新单码长度
		int nLevel = ui.getBillDoc().rstHead().bkGetInt("level") + 1;// 新单级次

		// Column names for the per-level code lengths; entry n holds the length of level n + 1, so
		// at most nine levels can be read.
		String[] asLevelKeys = new String[] { "firstlenth", "secendlenth", "thirdlenth", "fourthlenth", "fifthlenth",
				"sixthlenth", "seventhlenth", "eighthlenth", "ninthlenth" };
		String sSQL = "select * from ERA_CodeRule where isuse=-1 and key='"
				+ ui.getBillDoc().getMetaTable().Key.toUpperCase() + "'";
		Env env = App.getEnv(ui);
		BKRowSet rstRule = BillMidLib.MBillContext_DBQuery(sSQL, env);
		rstRule.bkFirst();
		int nLimitLength = 0;
		String sErrMsg = "";
		// Example: firstlenth 2, secendlenth 3 and nLevel 2 give nLimitLength 5 and sPlus '>LLL'.
		// If the new level's length is 0, one 'L' is allowed unless the code length reaches
		// maxsumlenth or nLimitLength plus maxlenth. If no rule row exists, no limit applies.
		if (rstRule.bkSize() > 0) {
			if (nLevel <= rstRule.bkGetInt("maxlevel")) {
				for (int n = 0; n < nLevel; n++) {
					nLimitLength += rstRule.bkGetInt(asLevelKeys[n]);
				}
				if (rstRule.bkGetInt(asLevelKeys[nLevel - 1]) == 0) {
					if (nLength >= rstRule.bkGetInt("maxsumlenth")) {
						sErrMsg = "level is overflow !";
					} else if (nLength >= nLimitLength + rstRule.bkGetInt("maxlenth")) {
						sErrMsg = "level is overflow !";
					} else {
						sPlus += "L";
					}
				} else {
					sPlus += StringUtil.left("LLLLLLLLL", rstRule.bkGetInt(asLevelKeys[nLevel - 1]));
				}
			} else {
				sErrMsg = "level is overflow !";
			}
		}
		// A level overflow shows a warning, sets ResultCode to -1 and stops before any state is
		// recorded.
		if (sErrMsg.length() > 0) {
			JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), sErrMsg, "\u63d0\u793a", JOptionPane.WARNING_MESSAGE);
			ui.getBillDoc().ResultCode = -1;
			return;
		}

		BillForm BFUI = ui.BFUI();
		int nRow = VarUtil.toInt(ui.getBillDoc().paraDictionary.get("DicActRow"));

		// The whole document is serialized into Stream before anything changes, so doDicSave can
		// rebuild the item from it.
		ui.getBillDoc().paraDictionary.put("Stream", ui.getBillDoc().getStream());
		int nID = VarUtil.toInt(BFUI.getCellValue(0, nRow, 0));
		if (nID < 0) {
			return;
		}
		IDictionary dic = BKDictionarys.getDictInstance(env, ui.getBillDoc().getMetaTable().Key);
		// doDicSave compares the node's parent after saving with this value, in modify mode, to
		// decide whether the old parent must be refreshed.
		ui.getBillDoc().paraDictionary.put("DicModifyParentID", Integer.valueOf(dic.getParentID(nID)));
		BFUI.setGridLock(0, true);
		String sCode = ui.getValue("code").toString();
		sCode.replace("A", "\\A");
		sCode.replace("a", "\\a");
		sCode.replace("0", "\\0");
		sCode.replace("L", "\\L");
	}

	// 根据ID展开到指定节点,可以展示非末级的树,ID必须存在.
	public static void expandNode(BillViewer oViewer) throws Throwable {
		// Uses the ID of the active row in grid 0.
		int id = getRowID(oViewer.BFUI(), oViewer.getActiveRow());
		expandNode(oViewer, id);
	}

	public static void expandNode(BillViewer oViewer, int id) throws Throwable {
		expandNode(oViewer, id, 0);
	}

	/**
	 * Expands grid nGrid along the ancestor path of id. Each path ID is searched for starting at
	 * the row where the previous one was found, with children loaded on demand, and finally id
	 * itself is selected. A negative nGrid is treated as grid 0.
	 */
	public static void expandNode(BillViewer oViewer, int id, int nGrid) throws Throwable {
		if (nGrid < 0) {
			nGrid = 0;
		}
		DicTreeInfo dicTreeInfo = oViewer.getDicTreeInfo(nGrid);
		String itemKey = dicTreeInfo.getItemKey();
		String sFilter = dicTreeInfo.getDicTreeFilter();
		EnumItemMatchMask eMask = dicTreeInfo.getItemMatchMask();
		IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(oViewer), itemKey);
		IFilterData filterData = dic.newFilter(sFilter);
		Integer[] path = dic.getParentIDPath(id);
		BillFormGrid2 grid = oViewer.BFUI().getGrid(nGrid);
		// The search starts at row 1, the same starting row that pRefresh_Fill uses for the root.
		int rowIndex = 1;
		for (int i = 0; i < path.length; i++) {
			rowIndex = findAndExpandRow(oViewer, dic, grid, path[i], rowIndex, filterData, eMask);
		}
		rowIndex = findAndExpandRow(oViewer, dic, grid, id, rowIndex, filterData, eMask);
		grid.setSelectedRow(rowIndex);
	}

	private static int findAndExpandRow(BillViewer oViewer, IDictionary dic, BillFormGrid2 grid, int id, int startRowIndex,
			IFilterData filter, EnumItemMatchMask eMask) throws Throwable {
		// Scans rows from startRowIndex for the first row whose column-0 ID equals id. A collapsed
		// row that has a toggle but no loaded children gets its children loaded before it is
		// expanded. Returns that row, or -1 when no row matches.
		int rowCount = grid.getModel().getRowCount();
		for (int rowIndex = startRowIndex; rowIndex < rowCount; rowIndex++) {
			if (getRowID(grid, rowIndex) == id) {
				if (!grid.isRowExpand(rowIndex)) {
					if (grid.isRowHasToggle(rowIndex) && grid.getChildrenCount(rowIndex) == 0) {
						loadSubIDs(dic, id, oViewer, rowIndex, filter, eMask);
					}
					grid.expandRow(rowIndex);
				}
				return rowIndex;
			}
		}
		return -1;
	}

	/**
	 * 切换字典连续新增状态
	 * 
	 * @param oViewer
	 */
	public static void dicCycle(BillViewer oViewer) {
		// Flips IsDicCycle between the strings True and False; isDicCycle treats a missing or
		// empty value as off.
		if (isDicCycle(oViewer))
			oViewer.getBillDoc().paraDictionary.set("IsDicCycle", "False"); // 取消
																			// 循环
		else
			oViewer.getBillDoc().paraDictionary.set("IsDicCycle", "True"); // 设置
																			// 循环
	}

	/**
	 * 判断是否处于字典连续新增状态
	 * 
	 * @param oViewer
	 * @return -
	 */
	public static boolean isDicCycle(BillViewer oViewer) {
		String sTmp = oViewer.getBillDoc().paraDictionary.get("IsDicCycle");
		if ((sTmp != null) && (sTmp.length() > 0)) {
			return VarUtil.toBoolean(sTmp);
		} else {
			return false;
		}
	}

	/**
	 * 保存字典时检查规则
	 * 
	 * @param ui
	 * @return -
	 * @throws Throwable
	 */
	public static boolean dicSaveCheckRules(BillViewer ui) throws Throwable {
		// Evaluates each configured check rule in order, and the first one that yields a non-empty
		// description throws a BKError built from it. The method therefore returns true whenever
		// it returns normally, including when no rules exist.
		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		String[] rules = oTbl.getCheckRules();
		if (rules == null || rules.length == 0) {
			return true;
		}
		for (int i = 0; i < rules.length; i++) {
			String sDes = ui.getUIExp().evalCheckRule(oTbl, EBillProperty.ebpCheckRules, rules[i]);
			if (StringUtil.len(sDes) > 0) {
				throw new BKError(ui.getErrDes(oTbl.getParentMetaData(), rules[i], sDes));
			}
		}
		return true;
	}

	/**************************************************************************************
	 * 刷新字典树中的指定行（当前行）
	 * 
	 * @throws Throwable
	 * **************************************************************************************/
	public static void dicRefresh(BillViewer ui) throws Throwable {
		// Reloads the row named by DicActRow. Its column-0 value is converted to an ID (null
		// counts as 0, the root; any other type throws), stored as the bill ID, and pRefresh
		// reloads that node from the database and reselects it.
		BillForm BFUI = ui.BFUI();
		Object oRow = ui.getBillDoc().paraDictionary.get("DicActRow");
		if (oRow == null) {
			DebugUtil.error("DicRefresh\u65f6\u6ca1\u6709\u9009\u4e2d\u884c!");
			return;
		}
		int lRow = VarUtil.toInt(oRow);
		Object cellValue = ModBillFormFunction.getCellData(BFUI, 0, lRow, 0);
		Integer nID = null;
		if (cellValue == null) {
			nID = 0;
		} else if (cellValue instanceof Integer) {
			nID = (Integer) cellValue;
		} else if (cellValue instanceof String) {
			nID = VarUtil.toInt(cellValue);
		} else if (cellValue instanceof UnitDataNum) {
			// UnitDataNum cells are cast straight to Integer, so their data must already be an
			// Integer.
			nID = (Integer) ((UnitDataNum) cellValue).getData();
		} else {
			throw new RuntimeException("wrong type");
		}
		ui.getBillDoc().setBillID(nID);
		pRefresh(ui, nID, true, false, true, null);
	}

	/**
	 * Depth-first fill of grid 0 from a Dictionary. id and each of its following siblings go into
	 * consecutive rows from rowIndex, with grid rows inserted when the grid is too short, and each
	 * row's level is set. Branch nodes recurse into their first child. map records ID to row, and
	 * rowIndex is advanced in place so the caller learns the next free row. Example: root 1 with
	 * children 2 and 3, starting at row 0, fills rows 0, 1 and 2 with 1, 2 and 3.
	 */
	protected static void setTreeData(Dictionary dic, int id, BillForm oBFUI, HashMap<Integer, Integer> map,
			RefParameter<Integer> rowIndex) throws Throwable {
		while (true) {
			debug(dic, id);
			int row = rowIndex.refValue;
			map.put(id, rowIndex.refValue);
			if (oBFUI.getGridRowCount(0) < row + 1) {
				oBFUI.insertRow(0, row, true);
			}
			oBFUI.getGrid(0).setRowLevel(row, dic.getLevel(id));
			ModBillFormFunction.setCellData(oBFUI, 0, row, 0, id);
			rowIndex.refValue++;
			if (dic.getNodeType(id) == Dictionary.BRANCH_WITH_CHILD) {
				Integer[] childIDs = dic.getChildren(id, null, EnumItemMatchMask.eimmAll);
				if (childIDs != null && childIDs.length > 0) {
					setTreeData(dic, childIDs[0], oBFUI, map, rowIndex);
				}
			}
			// moveNext returns -2 when no further sibling exists, which ends this sibling run.
			if ((id = Integer.valueOf(dic.moveNext(id))) == -2) {
				break;
			}
		}
	}

	/**
	 * 加载树的子节点
	 * 
	 * @throws Throwable
	 **/
	private static void loadSubIDs(IDictionary dic, int parentID, BillViewer ui, int rowIndex, IFilterData filter,
			EnumItemMatchMask eMask) throws Throwable {
		// Replaces the child rows of row rowIndex in grid 0 with the children of parentID that
		// pass filter and eMask. Old child rows are removed first. Each child is appended right
		// after the previously added row and bound to its ID through setRowNoShown. The active row
		// saved at entry is restored only when at least one child was added.
		int oldActiveRow = ui.getActiveRow();
		ui.BFUI().getGrid(0).removeAllChildrenRow(rowIndex);
		int id = Integer.valueOf(dic.moveFirstChild(parentID, filter, eMask));
		// A first-child ID of 0 or less means there are no children, so the row is left empty.
		if (id <= 0) {
			return;
		}

		do {
			debug(dic, id);
			// rowIndex is reused as the insertion point, so children appear in the order the
			// dictionary walks them.
			rowIndex = ui.addNewRowAfter(0, rowIndex);
			ui.setRowNoShown(0, rowIndex, BKBookmark.valueOf(id));
			id = dic.moveNext(id, filter, eMask);
		} while (id != -2);
		ui.setActiveRow(oldActiveRow);
	}

	private static void debug(IDictionary dic, int id) {
		DebugUtil.debug("----------dic.getID()=" + id + ",dic.getLevel()=" + dic.getLevel(id) + ",dic.getName()="
				+ dic.getFieldValue(id, "NAME") + ",TLeft:" + dic.getTLeft(id) + "TRight:" + dic.getTRight(id) + ",Status"
				+ dic.getStatus(id));
	}

	public static void dicLoad(BillViewer ui, boolean bLoadDataOnly, boolean bUpdateUIOpts, final int nID) throws Throwable {
		dicLoad(ui, bLoadDataOnly, bUpdateUIOpts, nID, false);
	}

	/**********************************************************************************************
	 * 字典加载
	 * 
	 * @param ui
	 * @param bLoadDataOnly
	 * @param bUpdateUIOpts
	 * @param nID
	 * @param bRunMid
	 * @throws Throwable
	 **********************************************************************************************/
	public static void dicLoad(BillViewer ui, boolean bLoadDataOnly, boolean bUpdateUIOpts, int nID, boolean bRunMid)
			throws Throwable {
		// Loads one item into the form. Header filter controls are cleared, and when another grid
		// was active the tree becomes active again at DicActRow, which must then hold a number. A
		// non-positive nID is replaced by the active tree row's ID. Data comes from the mid-tier
		// LoadObject (bRunMid) or from DICTRESOLVER, and pDicLoad_ShowData shows it with UI
		// options updated.
		BillUIForm uiForm = ui.getBillUIForm();
		if (uiForm != null) {
			// 清除字典表头过滤控件的过滤条件
			uiForm.clearDictFldFilterWhereClause();
		}
		Env env = App.getEnv(ui);

		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		if (oTbl.TableType != EBillTableType.ebttDictionary)
			return;
		BillForm billForm = ui.BFUI();
		if (ui.getActiveGrid() > 0) {
			ui.setActiveGrid(0);
			ui.setActiveRow(Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow")));
		}
		if (billForm != null) {
			// 获取nID
			if (nID <= 0) {
				nID = getRowID(billForm, ui.getActiveRow());
			}
		}
		BillDocument billDoc = ui.getBillDoc();
		billDoc.setBillID(nID);

		RefParameter<BKRowSet[]> arstData = new RefParameter<BKRowSet[]>();
		if (bRunMid) {
			pDicLoad_LoadObject(ui, nID, arstData);
		} else {
			pDicLoad_GetRst(oTbl.Key, nID, arstData, env);
		}

		pDicLoad_ShowData(ui, arstData, false, true, false);
	}

	public static int PopDicAddNew(Object[] paras, BillViewer ui) throws Throwable {
		// paras holds the item key, then optionally width and height; any extra element means both
		// must be present. After a rights check, a new AddNew viewer is built with this viewer as
		// its parent, and initDic opens a blank item in it. AddNewReturn, set by the popup's save,
		// is read right after show; without rights the result is 0.
		String itemKey = VarUtil.toString(paras[0]);
		int width = 500;
		int height = 400;
		if (paras.length > 1) {
			width = VarUtil.toInt(paras[1]);// widths
			height = VarUtil.toInt(paras[2]);// heights
		}
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
		if (ModAscend.pHasRights(App.getEnv(ui), ui, itemKey, false)) {
			BillDocument newDoc = new BillDocument(App.getEnv(ui), metaTable);
			BillViewer newViewer = new BillViewer(ui.getInstanceViewerMgr(), newDoc);
			newDoc.paraDictionary.set("AddNew", true);
			newViewer.setBillParent(ui);
			newViewer.showBill(false, false, false, false, false);
			newViewer.getUIVariable().set("PopDicwidth", width);
			newViewer.getUIVariable().set("PopDicheight", height);
			initDic(newViewer);
			newViewer.show(true, true);
			Integer nID = VarUtil.toInt(newViewer.getBillDoc().paraDictionary.get("AddNewReturn"));
			return nID;
		}

		return 0;
	}

	public static int PopDicModify(Object[] paras, BillViewer ui) throws Throwable {

		// paras holds the item key, the item ID, then optionally width and height. The tree panel
		// is hidden by zeroing FirstSonPanel's width in the item's metadata. The item is loaded
		// into an editable popup flagged AddNew, DicModify True and DicConvert False, and after
		// show the width is written back except in web mode.
		String itemKey = VarUtil.toString(paras[0]);
		int id = VarUtil.toInt(paras[1]);
		int width = 500;
		int height = 400;
		if (paras.length > 2) {
			width = VarUtil.toInt(paras[2]);// widths
			height = VarUtil.toInt(paras[3]);// heights
		}
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
		if (ModAscend.pHasRights(App.getEnv(ui), ui, itemKey, false)) {

			BillDocument newDoc = new BillDocument(App.getEnv(ui), metaTable);
			BillViewer newViewer = new BillViewer(ui.getInstanceViewerMgr(), newDoc);
			newViewer.setBillParent(ui);
			float oldPanelWidth = metaTable.Panel.FirstSonPanel.Width;
			// 弹出窗口中不显示树形结构面板
			metaTable.Panel.FirstSonPanel.Width = 0f;
			RefParameter<BKRowSet[]> arstData = new RefParameter<BKRowSet[]>();
			pDicLoad_GetRst(itemKey, id, arstData, App.getEnv(newViewer));
			newViewer.showBill(false, false, false, false, false);

			newViewer.getBillUIForm().setReadOnly(false);
			newViewer.setPrefSize(new Dimension(width, height));
			pDicLoad_ShowData(newViewer, arstData, false, true, false);
			newDoc.paraDictionary.set("AddNew", true);
			newDoc.paraDictionary.set("DicModify", "True"); // 弹出修改
			newDoc.paraDictionary.set("DicConvert", "False");// 弹出修改

			newViewer.getBillUIForm().getBillForm().foldMainFirstPanel(true);
			newViewer.show(true, true);
			Integer nID = VarUtil.toInt(newViewer.getBillDoc().paraDictionary.get("AddNewReturn"));
			if (!App.isWebMid()) {
				metaTable.Panel.FirstSonPanel.Width = oldPanelWidth;
			}
			return nID;
		}

		return 0;
	}

	public static boolean PopDicDelete(Object[] paras, BillViewer ui) throws Throwable {
		int nResult = 0;
		// Outside web mode a confirm result of 1 or -1 cancels; web mode deletes without asking. paras
		// holds key, ID, then an optional formula and description.
		if(!App.isWebMid()){
			nResult = JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(),App.t("\u786e\u8ba4\u8981\u5220\u9664\u5417?"), "\u63d0\u793a",JOptionPane.YES_NO_OPTION);
		}
		// showConfirmDialog returns 0 for the yes option; outside web mode only that result, or 0
		// left unchanged in web mode, reaches the delete.
		if (nResult == 1 || nResult == -1) {
			return false;
		}
		String itemKey = VarUtil.toString(paras[0]);
		int id = VarUtil.toInt(paras[1]);
		String sFormula = "";
		if (paras.length >= 3) {
			sFormula = VarUtil.toString(paras[2]); // 其他参数
		}
		String sDesc = "";
		if (paras.length >= 4) {
			sDesc = VarUtil.toString(paras[3]); // 其他描述
		}
		RefParameter<BKRowSet[]> aRstRef = new RefParameter<BKRowSet[]>();
		// The delete runs through DICTRESOLVER only; no view or cache is refreshed here.
		DICTRESOLVER.operationDeleteByID(itemKey, id, aRstRef, sFormula, sDesc, ui.getBillDoc(), App.getEnv(ui));
		return true;
	}

	/*****************************************************************************************
	 * 字典删除
	 * 
	 * @param oViewer
	 * @throws Throwable
	 *****************************************************************************************/
	public static void dicDelete(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid) throws Throwable {
		// In web mode, confirmation and deletion are delegated to a UI expression calling
		// DoDicDelete, with the formula and description wrapped in braces. The desktop asks
		// directly and deletes only on yes (0), passing ID 0 so the DicActRow row decides the
		// item. A closed dialog (-1) does nothing.
		if (App.isWebMid()) {
			oViewer.evaluate("if(MsgBox({\u786e\u8ba4\u8981\u5220\u9664\u5417?},1)=1,DoDicDelete({" + sFormula + "},{" + sDesc + "}),false)",
					"dicDelete");
		} else {
			int nResult = 0;
			nResult = JOptionPaneEx.showConfirmDialog(oViewer.BFDIALOG(), App.t("\u786e\u8ba4\u8981\u5220\u9664\u5417?"), "\u63d0\u793a", JOptionPane.YES_NO_OPTION);
			if (nResult == 1)
				return;
			if (nResult == 0) {
				dicDeleteByID(oViewer, sFormula, sDesc, bRunMid, 0);
			}
		}
	}

	public static void dicDeleteByID(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid, int nID)
			throws Throwable {
		// Chain items and tree dictionaries use different delete paths.
		BillMetaLinkedTable mt = oViewer.getMetaTable();
		if (mt.isNewChainItem()) {
			doDicDelete4Chain(oViewer, sFormula, sDesc, bRunMid, nID);
		} else {
			doDicDelete(oViewer, sFormula, sDesc, bRunMid, nID);
		}
	}

	/**
	 * Re-reads the status of nID from the table that holds the dictionary status field. An empty
	 * result tells the chain delete path that the record is gone.
	 */
	private static BKRowSet getOneDictRowSet(BillViewer ui, int nID) throws Throwable {
		final String sql;
		BKRowSet rst = null;

		Env env = ui.getEnv();
		BillMetaTablePropItem table = ui.getMetaTable().getTablePropItem(ui.getMetaTable().GetDicStatusFldLocation());
		sql = "select status from " + table.TableName + " where id=" + nID;
		rst = BKMSysBase.SysDBQuery_DBQuery(sql, true, env);

		return rst;
	}

	private static void doDicDelete4Chain(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid, int ID)
			throws Throwable {
		// Chain-item delete, where a positive ID argument wins over the DicActRow row. After the
		// delete (mid-tier MidDicDelete or DICTRESOLVER), grid 0's row for the item either takes
		// the status still stored in the database or, when the record no longer exists, is
		// removed, the selection cleared and DicActRow set to -1. The list is reloaded only when
		// the ID came from the selected row.
		BillForm oBFUI = oViewer.BFUI();
		BillDocument billDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oTable = billDoc.getMetaTable();
		int nRow = VarUtil.toInt(oViewer.getBillDoc().paraDictionary.get("DicActRow"));
		int nID = ID > 0 ? ID : getRowID(oBFUI, nRow);

		if (nID <= 0)
			return;
		billDoc.setBillID(nID);
		Env env = App.getEnv(oViewer);

		if (bRunMid) {
			ModUIHelper.runMidOpt(oViewer, "MidDicDelete");
		} else {
			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			DICTRESOLVER.operationDeleteByID(oTable.Key, nID, aRst, sFormula, sDesc, billDoc, env);
			// Returned row sets, if any, replace the document's tables 1..GetTableCount in order.
			if (aRst.refValue != null) {
				for (int i = 1; i <= oTable.GetTableCount(); i++) {
					billDoc.setRst(i, aRst.refValue[i - 1]);
				}
			}
		}

		BKRowSet rst = oViewer.BFUI().getGrid(0).getGridRowSet();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			if (rst.bkGetInt("ID") != nID) {
				continue;
			}

			BKRowSet tempRst = getOneDictRowSet(oViewer, nID);
			if (tempRst != null && tempRst.bkSize() > 0) {
				if (rst.existColumn("Status")) {
					rst.bkUpdateInt("Status", tempRst.bkGetInt("Status"));

					if (ID <= 0) {
						refreshTreeList(oViewer, nID, nRow);
					}
				}
			} else {
				rst.bkDeleteRow();
				rst.bkBeforeFirst();
				oViewer.BFUI().clearAllSelection(0);
				oViewer.getBillDoc().paraDictionary.put("DicActRow", -1);

				if (ID <= 0) {
					refreshTreeList(oViewer, nID, nRow);
				}
			}

			break;
		}
	}

	public static void doDicDelete4Chain(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid)
			throws Throwable {
		doDicDelete4Chain(oViewer, sFormula, sDesc, bRunMid, -1);
	}

	private static void doDicDelete(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid, int ID)
			throws Throwable {
		// Tree delete, which refuses nodes that have children by using the nested-set bounds. A
		// leaf has TRight = TLeft + 1 (TLeft 4, TRight 5). TLeft 4 with TRight 9 means descendants
		// exist, and a BKError is thrown. The parent ID is read before deleting, because a removed
		// node can no longer report it.
		BillForm oBFUI = oViewer.BFUI();
		BillDocument billDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oTable = billDoc.getMetaTable();
		int nRow = VarUtil.toInt(billDoc.paraDictionary.get("DicActRow"));
		int nID = ID > 0 ? ID : getRowID(oBFUI, nRow);
		if (nID <= 0)
			return;
		billDoc.setBillID(nID);

		Env env = App.getEnv(oViewer);
		IDictionary dic = BKDictionarys.getDictInstance(env, oTable.Key);
		int tLeft = dic.getTLeft(nID);
		int tRight = dic.getTRight(nID);
		if (tRight - tLeft > 1) {
			throw new BKError("\u8be5\u8282\u70b9\u4e0b\u9762\u8fd8\u6709\u5b50\u8282\u70b9\uff0c\u8bf7\u5148\u5220\u9664\u660e\u7ec6\u8282\u70b9\uff01");
		}
		int parentID = dic.getParentID(nID);

		if (bRunMid) {
			ModUIHelper.runMidOpt(oViewer, "MidDicDelete");
		} else {
			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			DICTRESOLVER.operationDeleteByID(oTable.Key, nID, aRst, sFormula, sDesc, billDoc, env);
			if (aRst.refValue != null) {
				for (int i = 1; i <= oTable.GetTableCount(); i++) {
					billDoc.setRst(i, aRst.refValue[i - 1]);
				}
			}
		}
		// After the redisplay and a cache refresh, the node is reselected if it still exists (only
		// its status changed); otherwise its parent is.
		oViewer.showBill(false, true);
		dic.refresh(nID);
		if (dic.existsItem(nID)) {
			pRefresh(oViewer, nID, false, true, true, dic);
		} else {
			pRefresh(oViewer, parentID, false, true, true, dic); // 刷新父节点
		}
	}

	public static void doDicDelete(BillViewer oViewer, String sFormula, String sDesc, boolean bRunMid) throws Throwable {
		doDicDelete(oViewer, sFormula, sDesc, bRunMid, -1);
	}

	// 批量加载字典中所有表里引用的字典数据
	public static void loadDictionaryData(BillViewer oViewer) throws Throwable {
		// Preloads referenced dictionary items in bulk. For each table, the fields collected are
		// those stored in that table, shown as data-row fields, of an item-ID type, with a column
		// name, without an expand source, and either outside a grid or with a column in the
		// expanded grid. Their distinct IDs are batch-loaded per field.
		int n = 0; // 用来循环计数DB表
		int nTCount = 0;
		BillMetaLinkedTable metaTable = oViewer.getMetaTable();
		BillMetaFieldCollection metaFields = metaTable.MetaFields;
		int tableCount = metaTable.GetTableCount();
		for (n = 1; n <= tableCount; n++) {
			// 记录表n中要处理字段
			ArrayList<BillMetaField> aFlds = new ArrayList<BillMetaField>();
			for (BillMetaField oFld : metaFields.values()) {
				if (oFld.getDBLocation() == n
						&& oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow
						&& (oFld.FieldType == EBillFieldType.ebftItemID
								|| oFld.FieldType == EBillFieldType.ebftMultiItemID 
								|| oFld.FieldType == EBillFieldType.ebftDynamicItemID)
						&& !StringUtil.isBlankOrNull(oFld.DBColumnName)
						&& StringUtil.isBlankOrNull(oFld.getExpandSource())
						&& (oFld.GridIndex < 0 || oFld
								.getColIndexInExpandedGrid() >= 0)) {
					aFlds.add(oFld);
					nTCount++;
				}
			}
			if (nTCount > 0) {
				// A table with no row set or no rows is skipped.
				BKRowSet rst = oViewer.getBillDoc().getRstCanNull(n);
				if (rst == null || rst.bkSize() <= 0) {
					// 表为空则不处理
					continue;
				}
				pLoadDictionaryData_ScanData(rst, aFlds, oViewer);
			}
		}
	}

	private static ArrayList<Integer> pGetDistinctData(Object[][] avData,
			int nRecordCount) {
		// 扫描avData中的所有记录，得到唯一ID串
		ArrayList<Integer> vID = null;
		// Collects the positive IDs found in avData[0] for the first nRecordCount records,
		// flattening multi-ID cells given as Object[], and returns them sorted without duplicates.
		// Example: values 5, {3, 5}, 0 and 7 give [3, 5, 7]. A null avData returns null.
		TreeSet<Integer> setID = null;
		if (avData != null) {
			vID = new ArrayList<Integer>();
			setID = new TreeSet<Integer>();
			Object[] avID = avData[0];
			for (int i = 0; i < nRecordCount; i++) {
				Object ID = avID[i];
				if (ID instanceof Object[]) {// 可能是多项ID
					Object[] tmpIDs = (Object[]) ID;
					int length = tmpIDs.length;
					for (int j = 0; j < length; j++) {
						int t = VarUtil.toInt(tmpIDs[j]);
						if (t > 0) {
							setID.add(t);
						}
					}
				} else {
					int t = VarUtil.toInt(ID);
					if (t > 0) {
						setID.add(t);
					}
				}

			}
			vID.addAll(setID);
		}

		return vID;
	}

	private static void pLoadDictionaryData_ScanData(BKRowSet rst,
			ArrayList<BillMetaField> aFlds, BillViewer ui) throws Throwable {
		// For each field, the whole column is read, its IDs deduplicated and the field's
		// dictionary asked to batch-load them. The cursor bookmark is saved first and restored at
		// the end if it is still valid, because bkFirst moves the cursor.
		BillMetaField oFld = null;
		Iterator<BillMetaField> it = aFlds.iterator();
		BKBookmark curBkmk = rst.getBookMark();
		while (it.hasNext()) {
			oFld = it.next();
			rst.bkFirst();
			Object[][] avData = rst.getRows(-1, null, oFld.DBColumnName);
			// 得到aIDs唯一ID串
			ArrayList<Integer> aIDs = pGetDistinctData(avData, rst.bkSize());
			// 批量加载oFld字段的所有ID数据
			if (aIDs.size() > 0) {
				IDictionary dic = ui.getDictionary(oFld);
				if (dic != null) {
					dic.batchLoading(aIDs);
				}
			}
		}
		// 恢复到处理前的位置
		if (rst.checkBkmk(curBkmk)) {
			rst.setBookMark(curBkmk);
		}
	}

	/**
	 * Enables every item: after confirmation on the desktop, operationStartUse is called with ID
	 * 0. Chain items then change every list row with status -1 to 0 locally and redraw. Tree
	 * dictionaries refresh from the root, rebuild it and reload it.
	 */
	public static void dicStartUseAll(BillViewer ui) throws Throwable {
		String sMsg = App.t("\u662f\u5426\u542f\u7528\u5168\u90e8\u5b57\u5178?");
		final int nID = 0;
		int nResult = 0;
		if (!App.isWebMid()) {
			nResult = JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), sMsg, "\u63d0\u793a", JOptionPane.YES_NO_OPTION);
			if (nResult == 1 || nResult == -1)
				return;
		}
		Env env = App.getEnv(ui);
		DICTRESOLVER.operationStartUse(ui.getBillDoc().getMetaTable().Key, nID, env);
		if (ui.getMetaTable().isNewChainItem()) {
			BKRowSet gridListRst = ui.getBillDoc().getRst(1);
			gridListRst.bkBeforeFirst();
			while (gridListRst.bkNext()) {
				if (gridListRst.bkGetInt("status") == -1) {
					gridListRst.bkUpdateInt("status", 0);
				}
			}
			ui.getBillUIForm().gridRefresh(false, false);
		} else {
			IDictionary dic = BKDictionarys.getDictInstance(env, ui.getBillDoc().getMetaTable().Key);
			dic.refresh(nID);
			pRefresh(ui, nID, false, false, true, dic);
			dicLoad(ui, false, true, nID);
		}
	}

	/* 多级字典启用 */
	public static void dicStartUse4Chain(BillViewer ui, boolean bRunMid) throws Throwable {
		// Enables the selected chain item. Without the mid-tier, it runs an UPDATE from getMainSQL
		// that sets Status to 0 for the item when its Status is -1, limited by the company SQL
		// fragment. It then sets status 0 on the item's row in grid 0 and reloads the list.
		BillForm oBFUI = ui.BFUI();
		if (oBFUI == null)
			return;
		int nRow = Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow"));
		int nID = getRowID(oBFUI, nRow);
		if (nID < 0)
			return;

		ui.getBillDoc().setBillID(nID);
		Env env = App.getEnv(ui);
		if (bRunMid) {
			ModUIHelper.runMidOpt(ui, "MidDicStartUse");
		} else {
			BillMetaTablePropItem oSerTable = ui.getMetaTable().getTablePropItem(ui.getMetaTable().GetDicStatusFldLocation());
			final String corpIDSQL;
			corpIDSQL = UtilSQL.pCorpID(env, ui.getMetaTable());
			String sSQL = getMainSQL(ui, oSerTable, 0);
			// The finished statement reads UPDATE <table> SET
			// Status=0,UpdateByID=...,UpdateTime=... WHERE Status= -1 <company condition> AND <ID
			// column>=<nID>.
			sSQL += " WHERE Status= -1 " + corpIDSQL;
			sSQL += " AND " + oSerTable.getDicIDField().DBColumnName + "=" + nID;
			BillMidLib.MBillContext_DBQuery(sSQL, true, true, App.getEnv(ui));
		}

		BKRowSet rst = ui.BFUI().getGrid(0).getGridRowSet();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			if (rst.bkGetInt("ID") != nID) {
				continue;
			}
			
			if (rst.existColumn("Status")) {
				rst.bkUpdateInt("status", 0);
			}

			break;
		}

		refreshTreeList(ui, nID, nRow);
	}

	public static void dicStartUse(BillViewer ui, boolean bRunMid, boolean bChainData) throws Throwable {

		// bChainData picks between the flat-list and the tree variant of the enable command.
		if (bChainData) {
			dicStartUse4Chain(ui, bRunMid);
		} else {
			dicStartUse(ui, bRunMid);
		}

	}

	public static void dicStartUse(BillViewer ui, boolean bRunMid) throws Throwable {
		// Enables the selected tree item. A branch node with children in a non-chain dictionary
		// asks for confirmation unless AddNew is set, and in web mode nResult stays 0 so it
		// proceeds. Afterwards the cache is refreshed, the node reselected and its data reloaded.
		BillForm oBFUI = ui.BFUI();
		if (oBFUI == null)
			return;
		int nRow = Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow"));
		int nID = getRowID(oBFUI, nRow);
		if (nID < 0)
			return;

		ui.getBillDoc().setBillID(nID);
		Env env = App.getEnv(ui);
		IDictionary dic = BKDictionarys.getDictInstance(env, ui.getBillDoc().getMetaTable().Key);
		if (!dic.isChainDataItem()) {
			if (dic.getNodeType(nID) == Dictionary.BRANCH_WITH_CHILD && !VarUtil.toBoolean(ui.getBillDoc().paraDictionary.get("AddNew"))) {
				String sMsg = App.t("Do you really want to open all sub detail %1%?");
				sMsg = sMsg.replace("%1%", dic.getCaption());
				int nResult = 0;
				if (!App.isWebMid()) {
					nResult = JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), sMsg, "\u63d0\u793a", JOptionPane.YES_NO_OPTION);
				}
				if (nResult == 1 || nResult == -1)
					return;
			}
		}
		if (bRunMid) {
			ModUIHelper.runMidOpt(ui, "MidDicStartUse");
		} else {
			DICTRESOLVER.operationStartUse(ui.getBillDoc().getMetaTable().Key, nID, env);
		}
		dic.refresh(nID);
		pRefresh(ui, nID, false, false, true, dic);
		dicLoad(ui, false, true, nID, bRunMid);
	}

	public static void dicCopyNew(BillViewer ui) throws Throwable {
		// Starts a new item prefilled from the selected one. The selected item's row sets are
		// loaded and the document stream is captured. Blank template row sets (ID -3) then replace
		// them, and setStream re-applies the captured stream on top of the blank sets. The form is
		// redrawn in edit mode with the tree locked.
		Env env = App.getEnv(ui);
		ui.getBillUIForm().setReadOnly(false);
		BillForm oBFUI = ui.BFUI();

		BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
		ParaCollection paraCollection = ui.getBillDoc().paraDictionary;
		int nRow = Integer.parseInt(paraCollection.get("DicActRow"));
		int nID = getRowID(oBFUI, nRow);
		if (nID < 0)
			return;
		ui.getBillDoc().setBillID(nID);
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, nID, aRst, env);
		// Only tables from getDictPrimaryTableIndex on are replaced; earlier tables keep their
		// current row sets.
		for (int i = oTbl.getDictPrimaryTableIndex(); i <= oTbl.GetTableCount(); i++) {
			ui.getBillDoc().setRst(i, aRst.refValue[i - 1]);
		}

		String sTmp = ui.getBillDoc().getStream();
		RefParameter<BKRowSet[]> aRst2 = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, -3, aRst2, env);
		for (int i = oTbl.getDictPrimaryTableIndex(); i <= oTbl.GetTableCount(); i++) {
			ui.getBillDoc().setRst(i, aRst2.refValue[i - 1]);
		}
		ui.getBillDoc().setStream(sTmp);
		// The document's row sets, now holding the copied values, are what pDicLoad_ShowData
		// displays.
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			BKRowSet rst = ui.getBillDoc().getRst(i);
			aRst2.refValue[i-1] = rst;
		}
		pDicLoad_ShowData(ui, aRst2, false, false, true);
		// Grids from 1 on are refreshed because grid 0 is the tree.
		for (int i = 1; i < ui.getBillDoc().getMetaTable().GetGridCount(); i++) {
			ui.setActiveGrid(i);
			ui.getBillUIForm().gridRefresh(true);
		}
		paraCollection.set("DicModify", "False");
		paraCollection.set("DicConvert", "False");
		oBFUI.setGridLock(0, true);
	}

	/**
	 * Hook called with the viewer, the dictionary and the saved ID after the save and before the
	 * tree or list is repositioned.
	 */
	public interface ICallBack {
		public void afterDicSave(BillViewer ui, IDictionary dic, int nID) throws Throwable;
	}

	/*** 暂时清除表格的过滤条件 */
	private static void pSetEmptyGridFilter(BillViewer oViewer) throws Throwable {
		// Stores each non-tree grid's Filter under GridFilter<i>. For grids of database-updating
		// tables the filter is cleared; each grid that had a filter is then refreshed and, in edit
		// mode, gets an empty row. pResetGridFilter reverses this.
		BillUIForm oUIForm = oViewer.getBillUIForm();
		BillDocument oBillDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oMetaTable = oViewer.getBillDoc().getMetaTable();
		// Dictionary tables skip grid 0, the tree.
		int nForm = (oMetaTable.TableType == EBillTableType.ebttDictionary) ? 1
				: 0;
		for (int i = nForm; i <= oMetaTable.GetGridCount() - 1; i++) {// 不包含字典表格
			BillMetaUIGrid oUIGrid = oMetaTable.getUIGrid(i);
			oViewer.setActiveGrid(i);
			String sFilter = oUIGrid.Filter;
			oBillDoc.paraDictionary.set("GridFilter" + i, sFilter);
			if (!StringUtil.isBlankOrNull(sFilter)) {
				int nTblIndex = oUIGrid.TabIndex;
				boolean bUpdateDB = true;
				if (1 <= nTblIndex && nTblIndex <= oMetaTable.GetTableCount()) {
					bUpdateDB = oMetaTable.getTablePropItem(nTblIndex).ForUpdateDB;
				}
				if (bUpdateDB) {
					oUIGrid.Filter = null;
				}

				oUIForm.gridRefresh(true);

				if (!oUIForm.isReadOnly()) {// 增加一行
					oViewer.setActiveRow(oViewer.getLastDataRow() + 1);
					oUIForm.insertNewRow();
				}

			}
		}
	}

	private static void pResetGridFilter(BillViewer oViewer) throws Throwable {
		// Restores each grid's Filter from GridFilter<i>. Grids of database-updating tables that
		// have a filter are refreshed, with a blank row added when the form is editable, and the
		// stored key is removed.
		BillUIForm oUIForm = oViewer.getBillUIForm();
		BillDocument oBillDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oMetaTable = oViewer.getBillDoc().getMetaTable();
		int nForm = (oMetaTable.TableType == EBillTableType.ebttDictionary) ? 1
				: 0;
		for (int i = nForm; i < oMetaTable.GetGridCount(); i++) {
			BillMetaUIGrid oUIGrid = oMetaTable.getUIGrid(i);
			oViewer.setActiveGrid(i);

			String sFilter = oBillDoc.paraDictionary.get("GridFilter" + i);
			oUIGrid.Filter = sFilter;
			if (!StringUtil.isBlankOrNull(sFilter)) {
				int nTblIndex = oUIGrid.TabIndex;
				boolean bUpdateDB = true;
				if (1 <= nTblIndex && nTblIndex <= oMetaTable.GetTableCount()) {
					bUpdateDB = oMetaTable.getTablePropItem(nTblIndex).ForUpdateDB;
				}
				if (bUpdateDB) {
					oUIForm.gridRefresh(true);
					if (!oUIForm.isReadOnly()) {// 增加一行
						oViewer.setActiveRow(oViewer.getLastDataRow() + 1);
						oUIForm.insertNewRow();
					}
				}
			}

			oBillDoc.paraDictionary.remove("GridFilter" + i);
		}
	}

	public static void dicCancel(BillViewer oViewer) throws Throwable {
		dicCancel(oViewer, 0, null);
	}

	public static void dicCancel(BillViewer oViewer, int gridIndex, String IDField) throws Throwable {
		// Cancels editing. It returns to the DicActRow row of gridIndex and reloads the item,
		// using treeDicLoad by IDField, or the mid-tier dicLoad when IDField is null. It then
		// unlocks the grid and clears error marks.
		int dicActRow = VarUtil.toInt(oViewer.getBillDoc().paraDictionary.get("DicActRow"));
		oViewer.setActiveRow(dicActRow);
		oViewer.setActiveGrid(gridIndex);
		if (IDField != null) {
			treeDicLoad(oViewer, IDField);
		} else {
			dicLoad(oViewer, false, false, 0, true);
		}
		oViewer.BFUI().setGridLock(gridIndex, false);
		oViewer.BFUI().removeAllErrInformation();
	}

	public static void dicExit(BillViewer oViewer) throws Throwable {
		// In read-only mode the viewer closes at once. In edit mode the desktop asks and closes
		// only on yes. Web mode evaluates a confirm expression that calls uiclose, and drops a
		// pending __dicSaveExp when the result is not false.
		if (oViewer.getBillUIForm() != null) {
			if (oViewer.getBillUIForm().isReadOnly()) {
				// 浏览状态
				if(App.isWebMid()){
					oViewer.UIClose();
				}else{
					oViewer.UnloadForm();
				}
			} else // 编辑状态
			{
				if(!App.isWebMid()){
					int nResult = 0;
					nResult = JOptionPaneEx.showConfirmDialog(oViewer.BFDIALOG(), App.t("\u5f53\u524d\u5904\u5728\u7f16\u8f91\u72b6\u6001, \u662f\u5426\u53d6\u6d88\u7f16\u8f91\u5e76\u9000\u51fa?"), App.t("\u63d0\u793a"), JOptionPane.YES_NO_OPTION);
					if (nResult == 1)
						return;
					else if (nResult == 0) {
						if(App.isWebMid()){
							oViewer.UIClose();
						}else{
							oViewer.UnloadForm();
						}
					}
				}else{
					Object ret = oViewer.evaluateUIExp("if(MsgBox({\u5f53\u524d\u5904\u5728\u7f16\u8f91\u72b6\u6001, \u662f\u5426\u53d6\u6d88\u7f16\u8f91\u5e76\u9000\u51fa?},1)=1,uiclose(),false)");
					if(!ret.equals(false)){
						if(oViewer.getUIVariable().containsKey("__dicSaveExp")){
							oViewer.getUIVariable().remove("__dicSaveExp");
						}
					}
				}
			}
		}
	}

	/**
	 * Expression helper. With three arguments (item key, field name, ID) it returns that field of
	 * the item, and a non-numeric ID becomes -1. Any other count requires a current dictionary set
	 * on BKDictionarys: two arguments return an empty string, and otherwise the field named by the
	 * first argument is read from the current item. Keys and field names are upper-cased.
	 */
	public static Object dicValue(Env env, Object[] paras) {
		IDictionary dic = null;
		if (paras.length == 3) {
			dic = BKDictionarys.getDictInstance(env, paras[0].toString().toUpperCase());
			int dicID = -1;
			if (StringUtil.isNumeric(paras[2])) {
				// Parsing through Double accepts values such as 12.0 and truncates them to 12.
				dicID = Double.valueOf("" + paras[2]).intValue();
			}
			return dic.getFieldValue(dicID, paras[1].toString().toUpperCase());
		} else {
			dic = BKDictionarys.INSTANCE.getCurDic();
			if (dic == null) {
				throw new BKError(12345, "ModDictionary.dicValue()", "\u6267\u884cdicvalue\u4e4b\u524d\u6ca1\u6709\u8bbe\u7f6ecurdic\u53d8\u91cf");
			}
		}
		if (paras.length == 2) {
			return "";
		} else {
			return dic.getFieldValue(dic.getID(), paras[0].toString().toUpperCase());
		}
	}

	/**********************************************************************************************
	 * 加载树形表格当前行对应的字典数据
	 * 
	 * @param ui
	 * @param sKey
	 *            树形表格中ID字段的Key
	 * @throws Throwable
	 **********************************************************************************************/
	public static boolean treeDicLoad(BillViewer ui, String sKey) throws Throwable {
		// Loads the item whose ID sits in field sKey of the active row. Non-dictionary tables
		// return true at once, and a null value loads ID 0. DicActRow is first set to the active
		// row.
		Env env = App.getEnv(ui);
		if (ui.getBillDoc().getMetaTable().TableType != EBillTableType.ebttDictionary) {
			return true;
		}
		ui.BFUI();
		int nID = 0;
		if (ui.getValue(sKey) != null) {
			nID = Integer.parseInt(ui.getValue(sKey).toString());
		}
		ui.getBillDoc().paraDictionary.set("DicActRow", String.valueOf(ui.getActiveRow()));
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(ui.getBillDoc().getMetaTable().Key, nID, aRst, env);
		pDicLoad_ShowData(ui, aRst, false, true, false);
		return true;
	}

	public static int treeDicStatus(BillViewer oViewer, Object[] paras) throws Throwable {
		// Reads status field paras[1] of the DicActRow row in grid paras[0]; a Double grid
		// argument is divided by 10, so 10.0 selects grid 1. Returns -3 when fewer than two data
		// rows exist, the row is below 2 or the value is empty. In those cases the previous
		// position is restored only when the old grid was above 0, and on success the position
		// stays on the status row.
		int nOldGrid = oViewer.getActiveGrid();
		int nOldRow = oViewer.getActiveRow();
		if (paras[0] instanceof Double) {
			oViewer.setActiveGrid((int) (Double.parseDouble(paras[0].toString()) / 10));
		} else {
			oViewer.setActiveGrid(Integer.parseInt(paras[0].toString()));
		}
		oViewer.setActiveRow(Integer.parseInt(oViewer.getBillDoc().paraDictionary.get("DicActRow").toString()));
		if ((oViewer.getLastDataRow() < 2) || (oViewer.getActiveRow() < 2)) {
			if (nOldGrid > 0) {
				oViewer.setActiveGrid(nOldGrid);
				oViewer.setActiveRow(nOldRow);
			}
			return -3;
		}
		String sRet = oViewer.getValue(paras[1].toString()).toString();
		if (sRet == null || sRet.length() == 0) {
			if (nOldGrid > 0) {
				oViewer.setActiveGrid(nOldGrid);
				oViewer.setActiveRow(nOldRow);
			}
			return -3;
		} else {
			return Integer.parseInt(sRet);
		}
	}

	// 返回当前选中字典节点的状态
	public static int dicStatus(BillViewer ui, Object[] paras) throws Throwable {
		// Returns the status code of the item on the DicActRow row, 0 when DicActRow is blank, and
		// -3 when the row has no positive ID.
		DebugUtil.debugLogger("ActiveRow=" + ui.getActiveRow());
		String actRowID = ui.getBillDoc().paraDictionary.get("DicActRow");
		if (StringUtil.isBlankOrNull(actRowID)) {
			return 0;
		}
		int nRow = Integer.parseInt(actRowID);
		int lDicID = getRowID(ui.getBillForm(), nRow);

		if (lDicID <= 0) {
			DebugUtil.debugLogger("ActiveRow=" + ui.getActiveRow());
			return -3;
		}

		IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(ui), ui.getBillDoc().getMetaTable().Key);
		DebugUtil.debugLogger("ActiveRow=" + ui.getActiveRow());
		return dic.getStatus(lDicID).get();
	}

	public static boolean dicHasChild(BillViewer ui, Object[] paras) throws Throwable {
		// Returns false for a blank DicActRow or a row without a positive ID; otherwise asks the
		// dictionary whether the item has children.
		String actRowID = ui.getBillDoc().paraDictionary.get("DicActRow");
		if (StringUtil.isBlankOrNull(actRowID)) {
			return false;
		}
		int nRow = Integer.parseInt(actRowID);
		int lDicID = getRowID(ui.getBillForm(), nRow);
		if (lDicID <= 0) {
			return false;
		}
		IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(ui), ui.getBillDoc().getMetaTable().Key);
		return dic.hasChild(lDicID);
	}

	public static void treeInitDic(BillViewer ui) throws Throwable {
		// Only the exact text True counts as AddNew, and the flag is stored back as lowercase true
		// or false. DicActRow is reset to 0 before the form is shown.
		BKMItemDBProcess.operationInitialize(ui.getBillDoc().getMetaTable().Key, App.getEnv(ui));
		boolean bAddNew = "True".equals(ui.getBillDoc().paraDictionary.get("AddNew"));
		ui.getBillDoc().paraDictionary.set("AddNew", "" + bAddNew);
		ui.getBillDoc().paraDictionary.set("DicActRow", "0");
		ui.showBill(false, false);
	}

	public static void treeDicModify(BillViewer oViewer, int gridIndex, String IDField) throws Throwable {
		// Marks modify mode and locks gridIndex when the active row's IDField value is
		// non-negative. The previous active grid and row are restored in finally, even when the ID
		// cannot be parsed.
		oViewer.getBillDoc().paraDictionary.set("DicModify", "True");
		int nOldActiveGrid = oViewer.getActiveGrid();
		int nOldActiveRow = oViewer.getActiveRow();
		try {
			int nRow = Integer.parseInt(oViewer.getBillDoc().paraDictionary.get("DicActRow"));
			oViewer.setActiveGrid(gridIndex);
			oViewer.setActiveRow(nRow);

			int nID = Integer.parseInt(oViewer.getValue(IDField).toString());
			if (nID < 0)
				return;
			oViewer.BFUI().setGridLock(gridIndex, true);
		} finally {
			oViewer.setActiveGrid(nOldActiveGrid);
			oViewer.setActiveRow(nOldActiveRow);
		}
	}

	public static void treeDicCancel(BillViewer oViewer, int gridIndex, String IDField) throws Throwable {
		dicCancel(oViewer, gridIndex, IDField);
	}

	public static void treeDicNew(BillViewer oViewer, int gridIndex) throws Throwable {
		dicNew(oViewer, gridIndex);
	}

	public static void treeDicSave(BillViewer ui, int gridIndex, String sKey) throws Throwable {
		// Tree-grid save. Check rules run, every row set is saved through DICTRESOLVER, and the
		// cache entry is refreshed. In modify mode, the returned row sets are written back and the
		// tree column is recomputed from the first ebftGTree field's default formula. For a new
		// item, the ID goes to the AddNew popup, or the tree grid is refreshed; the active row's
		// columns are then filled.
		Env env = App.getEnv(ui);
		BillDocument doc = ui.getBillDoc();
		if (!dicSaveCheckRules(ui)) {
			doc.ResultCode = -1;
			return;
		}

		int count = doc.getMetaTable().GetTableCount(), i;
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		BKRowSet[] rst = new BKRowSet[count];

		for (i = 0; i < count; i++) {
			rst[i] = doc.getRst(i + 1);
			rst[i].bkBeforeFirst();
		}
		aRst.refValue = rst;

		int nID = DICTRESOLVER.operationSaveByID(doc.getMetaTable().Key, aRst, env);
		int nActiveRow = Integer.parseInt(doc.paraDictionary.get("DicActRow"));
		int nTreeCol = ui.BFUI().getGrid(1).getTreeColumn();
		IDictionary dic = BKDictionarys.getDictInstance(env, ui.getMetaKey());
		dic.refresh(nID);

		// DicModify must be present here, because equals is called on the stored value.
		if (doc.paraDictionary.get("DicModify").equals("True")) {
			for (i = 1; i <= ui.getMetaTable().GetTableCount(); i++) {
				aRst.refValue[i - 1].bkBeforeFirst();
				doc.setRst(i, aRst.refValue[i - 1]);
			}
			ui.setActiveGrid(gridIndex);
			ui.setActiveRow(nActiveRow);
			for (BillMetaField oFld : doc.getMetaTable().MetaFields.values()) {
				if (oFld.FieldType == EBillFieldType.ebftGTree) {
					Object v = ui.getUIExp().evaluate(oFld.DefaultFormulaValue, "treeDicSave");
					ui.BFUI().setCellValue(gridIndex, nActiveRow, nTreeCol, v);

					break;
				}
			}
		} else {

			if (doc.getStringPara("AddNew").equalsIgnoreCase("True")) {
				doc.setPara("AddNewReturn", String.valueOf(nID));
			} else {
				// Adding a row to the grid is denied, and ChangeMode AddNew and ChangeID are
				// recorded before refreshTreeGrid runs. Row sets that came back empty leave the
				// document's current ones in place.
				ui.getGridBehavior().setDenyGridAddnew(gridIndex, true);
				doc.setPara("ChangeMode", "AddNew");
				doc.setPara("ChangeID", String.valueOf(nID));
				for (i = 1; i <= doc.getMetaTable().GetTableCount(); i++) {
					if (aRst.refValue[i - 1].bkSize() > 0) {
						aRst.refValue[i - 1].bkBeforeFirst();
						doc.setRst(i, aRst.refValue[i - 1]);
					}
				}
				BillUIHandle.refreshTreeGrid(ui, gridIndex, sKey, null);
				// In continuous-entry mode a new blank item opens right away, and ResultCode -1 is
				// set before returning, skipping the row fill below.
				if (isDicCycle(ui)) {
					treeDicNew(ui, gridIndex);
					doc.ResultCode = -1;
					return;
				}
			}

			BillFormGrid2 oTreeGrid = ui.BFUI().getGrid(gridIndex);
			oTreeGrid.expandRow(0);

			// 设置树形表格当前行的字段值
			final int oldActiveGrid = ui.getActiveGrid();
			int oldActiveRow = ui.getActiveRow();
			int newRow = ui.getActiveRow();
			List<?> colNames = doc.getMetaTable().MetaGrids.Item(gridIndex).getColFields();
			String tableCaption = doc.getMetaTable().Caption;
			// The last two grid columns are skipped. Every other column takes its field's
			// DefaultFormulaValue result when one is set, or else the saved item's value for the
			// field's column; a grid with 5 columns fills columns 0 to 2.
			for (int i2 = 0; i2 < colNames.size() - 2; i2++) {
				BillMetaField oFld = ui.getMetaTable().MetaFields.Item(((BillMetaField) colNames.get(i2)).Key);
				Object v = null;
				if (StringUtil.isBlankOrNull(oFld.DefaultFormulaValue)) {
					v = dic.getFieldValue(nID, oFld.DBColumnName);
				} else {

					v = ui.getUIExp().evaluate(oFld.DefaultFormulaValue,
							"oTbl.Caption:" + tableCaption + ",oFld.Caption:" + oFld.Caption + " \u6267\u884c\u516c\u5f0f");
				}
				ui.BFUI().setCellValue(gridIndex, newRow, i2, v);
			}
			ui.setActiveGrid(oldActiveGrid);
			ui.setActiveRow(oldActiveRow);
		}
		ui.BFUI().setGridLock(gridIndex, false);
	}

	public static void treeDicCopyNew(BillViewer ui, String paraValue) throws Throwable {
		// paraValue is "grid,IDField", e.g. "1,ID". The selected item is loaded into the
		// database-updating tables, grid filters are cleared and restored, and the item is
		// displayed. A blank template row is then filled with every column except ID, TLEFT,
		// TRIGHT, LEVEL, STATUS, NODETYPE and PARENTID, STATUS is set to -1, and moveCurrentToOrig
		// runs on the filled row.
		Env env = App.getEnv(ui);
		String[] paras = paraValue.split(",");
		BillDocument doc = ui.getBillDoc();
		BillForm oBFUI = ui.BFUI();

		BillMetaLinkedTable oTbl = doc.getMetaTable();
		int nRow = VarUtil.toInt(doc.paraDictionary.get("DicActRow"));
		ui.setActiveGrid(VarUtil.toInt(paras[0]));
		ui.setActiveRow(nRow);
		int nID = VarUtil.toInt(ui.getValue(paras[1]));
		if (nID < 0)
			return;
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, nID, aRst, env);
		int index = 1;
		// aRst is read compactly here: the n-th database-updating table takes aRst[n-1], so with
		// tables 1 and 3 updating and 2 not, table 3 takes aRst[1].
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			if (oTbl.getTablePropItem(i).ForUpdateDB) {
				doc.setRst(i, aRst.refValue[index++ - 1]);
			}
		}
		pSetEmptyGridFilter(ui);
		pResetGridFilter(ui);
		pDicLoad_ShowData(ui, aRst, false, false, true);

		RefParameter<BKRowSet[]> aRst2 = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, -3, aRst2, env);
		for (int i = 0; i < aRst.refValue.length; i++) {
			aRst2.refValue[i].bkInsertRow();
			for (int j = 1; j <= aRst.refValue[i].getColumnCount(); j++) {
				String colName = aRst.refValue[i].getColumnName(j);
				// Column names are compared exactly, so these excluded names must match the case
				// the row set reports.
				if (!colName.equals("ID") && !colName.equals("TLEFT") && !colName.equals("TRIGHT")
						&& !colName.equals("LEVEL") && !colName.equals("STATUS") && !colName.equals("NODETYPE")
						&& !colName.equals("PARENTID")) {
					aRst2.refValue[i].bkUpdateObject(j, aRst.refValue[i].bkGetObject(j));
				} else if (colName.equals("STATUS")) {
					aRst2.refValue[i].bkUpdateObject(j, -1);
				}
			}
			aRst2.refValue[i].moveCurrentToOrig();

		}

		index = 1;
		for (int i = 1; i <= doc.getMetaTable().GetTableCount(); i++) {
			if (doc.getMetaTable().getTablePropItem(i).ForUpdateDB) {
				doc.setRst(i, aRst2.refValue[index++ - 1]);
			}
		}

		for (int i = 1; i < doc.getMetaTable().GetGridCount(); i++) {

			int nTblIndex = doc.getMetaTable().getUIGrid(i).TableIndex;
			if (doc.getMetaTable().getTablePropItem(nTblIndex).ForUpdateDB) {
				ui.setActiveGrid(i);
				ui.getBillUIForm().gridRefresh(true);
			}
		}

		doc.paraDictionary.set("DicModify", "False");
		oBFUI.setGridLock(Integer.parseInt(paras[0]), true);
	}

	public static void treeDicDelete(BillViewer ui, int gridIndex, String IDField, String statusField, boolean bMsgBox, String sFormula,
			String sDesc) throws Throwable {
		// Confirms on the desktop when bMsgBox is set, then deletes the IDField item of row
		// DicActRow in gridIndex. If the cache no longer holds the item, ChangeMode Delete is
		// recorded and the grid row is removed, after a reload when fewer than two data rows
		// remain. Otherwise only its status changed: the item is reloaded and statusField gets the
		// refreshed status.
		Env env = App.getEnv(ui);
		int nResult = 0;
		if (bMsgBox && !App.isWebMid()) {
			nResult = JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(),App.t("\u786e\u8ba4\u8981\u5220\u9664\u5417?"), "\u63d0\u793a",JOptionPane.YES_NO_OPTION);
		}
		if (nResult == 1) {
			return;
		} else if (nResult == 0) {
			int nRow = Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow"));
			ui.setActiveGrid(gridIndex);
			ui.setActiveRow(nRow);

			int nID = Integer.parseInt(ui.getValue(IDField).toString());
			if (nID < 0)
				return;
			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			DICTRESOLVER.operationDeleteByID(ui.getBillDoc().getMetaTable().Key, nID, aRst, sFormula, sDesc, ui.getBillDoc(), env);
			IDictionary dic = BKDictionarys.getDictInstance(env, ui.getBillDoc().getMetaTable().Key);
			dic.refresh(nID);
			if (dic.existsItem(nID) == false) {
				ui.getBillDoc().setPara("ChangeMode", "Delete");
				ui.getBillDoc().setPara("ChangeID", String.valueOf(nID));
				if (ui.getLastDataRow() < 2) {
					treeDicLoad(ui, IDField);
				}
				ui.BFUI().getGrid(gridIndex).removeRow(nRow);
			} else {
				// 更新状态
				treeDicLoad(ui, IDField);
				dic = BKDictionarys.getDictInstance(App.getEnv(ui), ui.getBillDoc().getMetaTable().Key);
				dic.refresh(nID);
				ui.setValue(statusField, true, true, true, dic.getStatus(nID).get());
				ui.getBillUIForm().addOperation();
			}
		}

	}

	public static void dicRecover(BillViewer ui, boolean bRunMid) throws Throwable {
		Env env = App.getEnv(ui);
		BillDocument doc = ui.getBillDoc();
		BillForm oBFUI = ui.BFUI();
		// Recovers the selected tree item through the mid-tier MidDicRecover or DICTRESOLVER,
		// copies any returned row sets into the document, refreshes the cache and redisplays. IDs
		// of 0 or less do nothing.
		int nRow = Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow"));
		int nID = getRowID(oBFUI, nRow);
		if (nID <= 0)
			return;

		if (bRunMid) {
			ModUIHelper.runMidOpt(ui, "MidDicRecover");
		} else {
			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			DICTRESOLVER.operationRecover(ui.getBillDoc().getMetaTable().Key, nID, aRst, env);
			if (aRst.refValue != null) {
				BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
				for (int i = 1; i <= oTbl.GetTableCount(); i++) {
					ui.getBillDoc().setRst(i, aRst.refValue[i - 1]);
				}
			}
		}
		IDictionary dic = BKDictionarys.getDictInstance(env, doc.getMetaTable().Key);
		dic.refresh(nID);
		ui.showBill(false, true);
	}

	/**
	 * Builds the UPDATE head shared by enable and recover, such as UPDATE T SET
	 * Status=1,UpdateByID=7,UpdateTime=<literal>, with the current timestamp formatted for the
	 * session's database type. Callers append the WHERE clause.
	 */
	private static String getMainSQL(BillViewer ui, BillMetaTablePropItem oSerTable, int iStatus) throws Throwable {
		final Date date = DateUtil.getCurrDate();
		return new StringBuilder().append("UPDATE ").append(oSerTable.TableName).append(" SET ")
				.append("Status").append("=").append(iStatus).append(",").append("UpdateByID").append("=")
				.append(ui.getEnv().getOperatorID()).append(",").append("UpdateTime").append("=")
				.append(UtilSQL.GenValueSQL(EnumDBType.parse(ui.getEnv().getDBType()), new Timestamp(date.getTime()))).toString();
	}

	public static void dicRecover4Chain(BillViewer ui, boolean bRunMid) throws Throwable {
		Env env = App.getEnv(ui);
		BillDocument doc = ui.getBillDoc();
		BillForm oBFUI = ui.BFUI();
		// Sets Status from 2 to 1 for the selected chain item, or runs MidDicRecover. It then sets
		// status 1 on the item's row in grid 0 and reloads the list.
		int nRow = VarUtil.toInt(doc.getPara("DicActRow"));
		final int nID = getRowID(oBFUI, nRow);
		if (nID <= 0)
			return;

		if (bRunMid) {
			ModUIHelper.runMidOpt(ui, "MidDicRecover");
		} else {
			BillMetaTablePropItem oSerTable = ui.getMetaTable().getTablePropItem(ui.getMetaTable().GetDicStatusFldLocation());
			final String corpIDSQL;
			corpIDSQL = UtilSQL.pCorpID(env, ui.getMetaTable());
			String sSQL = getMainSQL(ui, oSerTable, 1);
			sSQL += " WHERE Status= 2 " + corpIDSQL;
			sSQL += " AND " + oSerTable.getDicIDField().DBColumnName + "=" + nID;
			BillMidLib.MBillContext_DBQuery(sSQL, true, true, App.getEnv(ui));
		}
		BKRowSet rst = ui.BFUI().getGrid(0).getGridRowSet();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			if (rst.bkGetInt("ID") != nID)
				continue;
			if (rst.existColumn("Status")) {
				rst.bkUpdateInt("status", 1);
			}
			break;
		}

		refreshTreeList(ui, nID, nRow);
	}

	private static void refreshTreeList(BillViewer ui, int nID, int nRow) throws Throwable {
		// Re-runs the list expression for grid 0, reloads item nID through the mid-tier, then
		// writes nRow back into DicActRow.
		ui.evaluate("RefreshGrid4NoTbl(0)", "");
		dicLoad(ui, false, true, nID, true);
		ui.getBillDoc().setPara("DicActRow", nRow);
	}

	public static void treeDicRecover(BillViewer ui, Object[] paras) throws Throwable {
		// paras holds the grid, the ID field key and an optional run-mid flag. After the recover,
		// the item is reloaded, the cache refreshed, and the field named by paras[2] receives the
		// refreshed status.
		Env env = App.getEnv(ui);
		BillDocument doc = ui.getBillDoc();
		int nRow = VarUtil.toInt(doc.getPara("DicActRow"));
		ui.setActiveGrid(VarUtil.toInt(paras[0]));
		ui.setActiveRow(nRow);
		String sKey = VarUtil.toString(paras[1]);
		int nID = VarUtil.toInt(ui.getValue(sKey));
		if (nID < 0)
			return;

		IDictionary dic = BKDictionarys.getDictInstance(env, doc.getMetaTable().Key);
		boolean bRunMid = paras.length > 2 ? VarUtil.toBoolean(paras[2]) : false;
		if (bRunMid) {
			ModUIHelper.runMidOpt(ui, "MidDicRecover");
		} else {
			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			DICTRESOLVER.operationRecover(doc.getMetaTable().Key, nID, aRst, env);
		}
		treeDicLoad(ui, sKey);
		dic.refresh(nID);
		ui.setValue(VarUtil.toString(paras[2]), true, true, true, dic.getStatus(nID).get());
		ui.getBillUIForm().addOperation();
	}

	public static void dicNewSave(BillViewer billViewer) {
		throw new RuntimeException("ModDictionary.dicNewSave not impl");
	}

	public static void dicFind(BillViewer oViewer) throws Throwable {
		// Search state lives in the document. LastFind holds the previous hit IDs joined by '|'
		// (e.g. "12|40|41"), and SearchString holds the last text. DicTools.dicFind fills anIDs
		// and sSearch; a positive returned ID is stored, and the tree is expanded to it with the
		// current mask.
		String sLastFind = oViewer.getBillDoc().getStringPara("LastFind");
		ArrayList<Integer> anIDs = new ArrayList<Integer>();
		if (sLastFind != null && sLastFind.length() > 0) {
			anIDs = pIDs2Array(sLastFind);
		}
		String sSearchString = oViewer.getBillDoc().getStringPara("SearchString");
		RefParameter<String> sSearch = new RefParameter<String>();
		if (sSearchString != null && sSearchString.length() > 0) {
			sSearch.refValue = sSearchString;
		} else {
			sSearch.refValue = "";
		}
		EnumItemMatchMask eMask = pGetMask(oViewer);
		oViewer.setDicBrowseFilter(pGetDicFilter(oViewer));
		Integer nRet = DicTools.dicFind(oViewer, eMask, anIDs, sSearch);
		sLastFind = StringUtil.join(anIDs, "|");
		if (nRet != null && nRet > 0) {
			oViewer.getBillDoc().setPara("LastFind", sLastFind);
			oViewer.getBillDoc().setPara("SearchString", sSearch.getValue());
			IDictionary dict = BKDictionarys.getDictInstance(App.getEnv(oViewer), oViewer.getMetaKey());
			pRefresh(oViewer, nRet, false, true, true, null, eMask, dict);
		}
	}

	private static String pGetDicFilter(BillViewer oViewer) throws Throwable {
		DicTreeInfo oDicTree = null;
		oDicTree = oViewer.getDicTreeInfo(0);
		return oDicTree.getDicTreeFilter();
	}

	private static ArrayList<Integer> pIDs2Array(String lastFind) {

		// The pipe is escaped because String.split takes a regular expression, in which a bare '|'
		// would match empty strings.
		return pIDs2Array(lastFind, "\\|");
	}

	static ArrayList<Integer> pIDs2Array(String lastFind, String regex) {
		// Every part must parse as an int, or a NumberFormatException is thrown; "12|40" with
		// "\\|" gives [12, 40].
		String[] asIDs = lastFind.split(regex);
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < asIDs.length; i++) {
			list.add(Integer.valueOf(Integer.parseInt(asIDs[i])));
		}
		return list;
	}

	public static void dicFindNext(BillViewer ui) throws Throwable {
		// With a stored LastFind, continues from the ID on the DicActRow row, whose cell must hold
		// an Integer, and jumps to the next hit. Without it, a fresh search starts.
		String sLastFind = ui.getBillDoc().getStringPara("LastFind");
		ArrayList<Integer> anIDs = null;
		if (sLastFind != null && sLastFind.length() > 0) {
			anIDs = pIDs2Array(sLastFind);
			int nRow = VarUtil.toInt(ui.getBillDoc().getStringPara("DicActRow"));
			Object v = ui.BFUI().getCellValue(0, nRow, 0);
			if (v == null)
				return;
			int nID = (Integer) v;
			int nRetID = DicTools.dicFindNext(ui, pGetMask(ui), anIDs, nID);
			ui.getBillDoc().setBillID(nID);
			if (nRetID > 0) {
				pRefresh(ui, nRetID, false, true, true, null);
			}
		} else {
			dicFind(ui);
		}
	}

	public static void dicSetMask(BillViewer billViewer) throws Throwable {
		// Lets the user pick a mask. A non-null choice is applied to grid 0, saved as a favorite
		// for this item key, and the tree reloaded.
		EnumItemMatchMask eMask = pGetMask(billViewer);
		eMask = DicTools.setMask(billViewer, eMask);
		if (eMask != null) {
			dicSetMask(billViewer, 0, eMask);
			pSavedicMask(billViewer, eMask);
			dicRefresh(billViewer);
		}
	}

	public static void dicSetMask(BillViewer billViewer, int gridIndex, EnumItemMatchMask eMask) throws Throwable {
		dicSetMask(billViewer, gridIndex, eMask, false);
	}

	public static void dicSetMask(BillViewer billViewer, int gridIndex, EnumItemMatchMask eMask, boolean blur) throws Throwable {
		// The mask is cached in the UI variable that pGetMask reads and, when grid gridIndex has
		// tree info, also on that tree.
		billViewer.getUIVariable().put(STR_ITEMMASK, eMask.toString());
		DicTreeInfo dicTreeInfo = billViewer.getDicTreeInfo(gridIndex);
		if (dicTreeInfo != null) {
			dicTreeInfo.setItemMatchMask(eMask, blur);
		}
	}

	private static void pSavedicMask(BillViewer ui, EnumItemMatchMask eMask) throws Throwable {
		final String sMask = eMask.toString();
		final String groupPath = "ERAF_PropertyGroup";
		// Stored under group ERAF_PropertyGroup with the key "<item key>.Mask", the same pair
		// pGetdicMask reads.
		final String favoriteKey = ui.getBillDoc().getMetaTable().Key + ".Mask";
		FavoriteTool.getInstance(App.getEnv(ui)).setFavorite(groupPath, favoriteKey, sMask);
	}

	private static String pGetdicMask(Env env, String sItemKey) {
		String sFilterMask = "";
		final String groupPath = "ERAF_PropertyGroup";
		final String favoriteKey = sItemKey + ".Mask";
		sFilterMask = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
		return sFilterMask;
	}

	public static EnumItemMatchMask pGetMask(BillViewer oViewer) {

		EnumItemMatchMask pGetMask = null;
		// Lookup order is UI variable, then favorite, then eimmAll. A loaded value is written back
		// to the UI variable so later calls skip the favorite lookup.
		String s = oViewer.getUIVariable().get(STR_ITEMMASK);
		if (StringUtil.len(s) == 0) {
			pGetMask = pLoadFilterMask(App.getEnv(oViewer), oViewer.getBillDoc().getMetaTable().Key);
			oViewer.getUIVariable().set(STR_ITEMMASK, "" + pGetMask);

		} else {
			pGetMask = EnumItemMatchMask.parse(s);
		}

		return pGetMask;

	}

	private static EnumItemMatchMask pLoadFilterMask(Env env, String sItemKey) {
		EnumItemMatchMask eMask = EnumItemMatchMask.eimmAll;
		String sFilterMask = pGetdicMask(env, sItemKey);
		if (sFilterMask != null && sFilterMask.length() > 0) {
			eMask = EnumItemMatchMask.parse(sFilterMask);
		}
		return eMask;
	}

	public static void dicItemCaptionSet(BillViewer billViewer) throws Throwable {
		// The tree is reloaded only when DicTools reports that something changed.
		if (DicTools.expressionInput(billViewer)) {
			dicRefresh(billViewer);
		}
	}

	public static void dicImport(BillViewer billViewer) throws Throwable {
		if (DicTools.dicImport(billViewer)) {
			dicRefresh(billViewer);
		}
	}

	public static void dicExport(BillViewer billViewer) throws Throwable {
		DicTools.dicExport(billViewer);
	}

	public static int getRowID(BillForm oBFUI, int rowIndex) throws Throwable {
		BillFormGrid2 grid = oBFUI.getGrid(0);
		return getRowID(grid, rowIndex);
	}

	/**
	 * Reads the ID from column 0 of row rowIndex. A negative row, a missing cell and a cell
	 * without data all give 0, which callers treat as no item.
	 */
	public static int getRowID(BillFormGrid2 grid, int rowIndex) throws Throwable {
		if (rowIndex < 0) {
			return 0;
		}
		BillFormCell2 cellValue = grid.getModel().getCell(rowIndex, 0);
		if (cellValue == null) {
			return 0;
		}
		IUnitData data = cellValue.getUnitData();
		if (data == null) {
			return 0;
		}
		int id = VarUtil.toInt(data.getData());
		return id;
	}

	/**
	 * Binds row rowIndex of grid 0 to item id without showing a row number.
	 */
	static void setRowRefresh(BillViewer controller, int rowIndex, int id) throws Throwable {
		controller.setRowNoShown(0, rowIndex, BKBookmark.valueOf(id));
	}

	public static String dicMtlPropModeChange(BillViewer oViewer, String sItemKeys) throws Throwable {
		// Handles a PropMode change in a property grid row. The SourceSet cell becomes a combo
		// (0), a button (1) or a text edit (2). Mode 0 fills the combo with the captions of the
		// comma-separated item keys and defaults PropSource to the first key. Mode 1 shows
		// PropSource with char 0x17 separators turned into semicolons, cleared when coming from
		// mode 0. Mode 2 clears PropSource. Returns the new SourceSet text, or an empty string.
		int nGrid = oViewer.getActiveGrid();
		int nRow = oViewer.getActiveRow();
		int nCol = oViewer.BFUI().getColumnIndexByKey(nGrid, "SourceSet");
		String sSource = "";
		if (oViewer.getBillDoc().GetFieldValueByKey("PropSource") != null) {
			sSource = oViewer.getBillDoc().GetFieldValueByKey("PropSource").toString();
		}
		int nType = Integer.parseInt(oViewer.getValue("PropMode").toString());
		BillFormGrid2 oGrid = oViewer.BFUI().getGrid(nGrid);
		BillFormTableModel2 model = oGrid.getModel();

		Object vOldValue = oViewer.getOldValue();
		// An old value equal to the new mode means nothing changed, so the cell keeps its type and
		// value.
		if (StringUtil.isBlankOrNull(vOldValue) == false && vOldValue.equals(nType)) {
			return ""; // 没有变更
		}

		switch (nType) {
		case 0: // 来源下拉选择
			model.setCellInternalType(nRow, nCol, UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_COMBOLIST), true,
					false));
			break;
		case 1: // 来源按钮选择
			model.setCellInternalType(nRow, nCol,
					UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_BUTTON), true, false));
			break;
		case 2:// 来源手输
			model.setCellInternalType(nRow, nCol, UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_EDIT), true,
					false));
			break;
		default:
		}

		switch (nType) {
		case 0: // 来源下拉选择
			String[] asItemKey = sItemKeys.split(",");
			oViewer.BFUI().clearCmb(nGrid, nRow, nCol);
			Env env = App.getEnv(oViewer);
			IDictionary dic = null;
			for (int i = 0; i < asItemKey.length; i++) {
				dic = BKDictionarys.getDictInstance(env, asItemKey[i]);
				oViewer.BFUI().appendCmbItem(nGrid, nRow, nCol, dic.getCaption(), dic.getItemKey(), oViewer.getUIExp(), false);
			}
			if (sSource.length() == 0) {
				sSource = asItemKey[0]; // 默认取第一个
				oViewer.setValue("PropSource", false, false, true, sSource);
			}
			oViewer.setValue("SourceSet", false, false, true, sSource.toUpperCase());
			return sSource.toUpperCase();

		case 1: // 来源按钮选择
			if (vOldValue != null && Integer.parseInt(vOldValue.toString()) == 0) {
				// 如果之前是从下拉切换过来，需要清空输入项
				oViewer.setValue("SourceSet", false, false, true, "");
				sSource = "";
			}
			if (sSource.length() > 0) { // 将分隔符转换为分号
				sSource = sSource.replaceAll(String.valueOf(new char[] { 0x17 }), ";");
			}
			oViewer.setValue("SourceSet", false, false, true, sSource);
			return sSource;

		case 2:// 来源手输
			oViewer.setValue("PropSource", false, false, true, "");
			break;
		default:
		}
		return "";
	}

	public static String dicMtlPropDefInit(BillViewer oViewer) throws Throwable {
		// Same pattern for DefValueSet. Mode 0 is a button showing the caption of the item whose
		// ID is in PropDefValue, looked up in dictionary PropSource, falling back to -1. Mode 1 is
		// a combo offering an empty entry plus the PropDefValue entry when it is among the
		// 0x17-separated PropSource values. Mode 2 is a numeric edit when PropFieldType is 1,
		// where non-numeric input is cleared, and a plain edit otherwise.
		int nGrid = oViewer.getActiveGrid();
		int nRow = oViewer.getActiveRow();
		int nCol = oViewer.BFUI().getColumnIndexByKey(nGrid, "DefValueSet");
		int nType = Integer.parseInt(oViewer.getValue("PropMode").toString());
		BillFormGrid2 oGrid = oViewer.BFUI().getGrid(nGrid);
		BillFormTableModel2 model = oGrid.getModel();

		Object vOldValue = oViewer.getOldValue();
		if (vOldValue != null && vOldValue.equals(nType)) {
			return ""; // 没有变更
		}
		boolean bNumeric = false;
		switch (nType) {
		case 0:
			model.setCellInternalType(nRow, nCol,
					UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_BUTTON), true, false));
			break;
		case 1:
			model.setCellInternalType(nRow, nCol, UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_COMBOLIST),
					true, false));
			break;
		case 2:// 手输
			if (oViewer.getBillDoc().GetFieldValueByKey("PropFieldType") != null
					&& (oViewer.getBillDoc().GetFieldValueByKey("PropFieldType").equals(1))) {
				model.setCellInternalType(nRow, nCol, UnitFactory.getInstance().newUnitType2(
						EControlType.parse(EGridColType.eGCT_EDITNUMERIC), true, false));
				bNumeric = true;
			} else {
				model.setCellInternalType(nRow, nCol, UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_EDIT),
						true, false));
			}
			break;

		default:
		}
		switch (nType) {
		case 0:
			vOldValue = oViewer.getValue("PropDefValue");
			// An empty stored default becomes -1 so that parseInt below does not fail.
			if ("".equals(vOldValue)) {
				vOldValue = -1;
			}
			if (Integer.parseInt(vOldValue.toString()) > 0) {
				IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(oViewer), oViewer.getValue("PropSource").toString());
				int id = Integer.parseInt(vOldValue.toString());
				if (dic.existsItem(id)) {
					oViewer.setValue("DefValueSet", false, false, true, dic.getItemCaption(id, oViewer.getUIExp()));
					return dic.getItemCaption(id, oViewer.getUIExp());
				}
			}
			oViewer.setValue("PropDefValue", false, false, true, "-1");
			oViewer.setValue("DefValueSet", false, false, true, "-1");

			break;

		case 1:
			String sSrcList = oViewer.getBillDoc().GetFieldValueByKey("PropSource").toString();
			String[] asTmp = sSrcList.split(String.valueOf(new char[] { 0x17 }));
			String sRet = oViewer.getValue("PropDefValue").toString();
			boolean bFound = false;
			oViewer.BFUI().clearCmb(nGrid, nRow, nCol);
			oViewer.BFUI().appendCmbItem(nGrid, nRow, nCol, "", "", oViewer.getUIExp(), false);
			// Only values equal to the current default are appended, so the combo holds the empty
			// entry plus one entry per match.
			for (int i = 0; i < asTmp.length; i++) {
				if (sRet.equals(asTmp[i])) {
					bFound = true;
					// 增加下拉项
					oViewer.BFUI().appendCmbItem(nGrid, nRow, nCol, asTmp[i], asTmp[i], oViewer.getUIExp(), false);
				}
			}
			oViewer.setValue("SourceSet", false, false, true, oViewer.getBillDoc().GetFieldValueByKey("PropSource").toString());
			if (bFound) {
				return oViewer.getValue("PropDefValue").toString();
			} else {
				oViewer.setValue("PropDefValue", false, false, true, "");
			}
			break;

		case 2:// 手输
			String sValue = oViewer.getValue("PropDefValue").toString();
			if (bNumeric) {
				if (StringUtil.isNumeric(sValue)) {
					oViewer.setValue("DefValueSet", false, false, true, sValue);
					oViewer.setValue("PropDefValue", false, false, true, sValue);
					return sValue;
				} else {
					oViewer.setValue("DefValueSet", false, false, true, "");
					oViewer.setValue("PropDefValue", false, false, true, "");
				}
			} else {
				oViewer.setValue("DefValueSet", false, false, true, sValue);
				return sValue;
			}
		default:
		}
		return "";
	}

	public static void dicPropDefItemSet(BillViewer oViewer) {
		DebugUtil.debug(">ModDictionary.dicPropDefItemSet not impl");
	}

	/**
	 * Radio-style check column. Every data row except the active one is set to 0. A checked active
	 * row stays 1. Otherwise another row is checked: nFirst when the active row is 0 or 1 and
	 * there is not exactly one row (row 1 if nRows is 0), else row LockRowCount + 1. Example:
	 * nFirst 1, nRows 5, nAct 3, LockRowCount 0 checks row 1 and sets row 3 to 0.
	 */
	public static void dicGridOneRowChecked(BillViewer oViewer, String sFldKey) throws Throwable {

		boolean bSelect;
		if (oViewer.getCurValue() != null) {
			bSelect = Integer.parseInt(oViewer.getCurValue().toString()) == 1;
		} else {
			bSelect = false;
		}

		int nLockRowCount = oViewer.getBillDoc().getMetaTable().getUIGrid(oViewer.getActiveGrid()).LockRowCount;
		int nFirst = oViewer.getFirstDataRow();
		int nRows = oViewer.getLastDataRow();
		int nAct = oViewer.getActiveRow();
		for (int i = nFirst; i <= nRows; i++) {
			oViewer.setActiveRow(i);
			if (i != nAct) {
				oViewer.setValue(sFldKey, false, false, true, 0);
			}
		}

		if (!bSelect) {
			int actRow = (nRows != 1 && nAct <= 1) ? (nRows == 0 ? 1 : nFirst) : nLockRowCount + 1;
			oViewer.setActiveRow(actRow);
			oViewer.setValue(sFldKey, false, false, true, 1);

			if (actRow != nAct && nAct != nFirst) {
				oViewer.setActiveRow(nAct);
				oViewer.setValue(sFldKey, false, false, true, 0);
			}

		} else {
			oViewer.setActiveRow(nAct);
			oViewer.setValue(sFldKey, false, false, true, bSelect ? 1 : 0);
		}
		oViewer.setActiveRow(nAct);
	}

	/***
	 * 找出下一级的所有子节点IDs
	 * 
	 * @param env
	 * @param sItemKey
	 * @param nParentID
	 * @param filter
	 * @param eMask
	 * @param dic
	 * @return -
	 */
	public static String getDicSubID(Env env, String sItemKey, int nParentID, IFilterData filter, EnumItemMatchMask eMask, IDictionary dic) {
		// Returns the direct child IDs of nParentID as a string through StringUtil.getString;
		// multi dictionaries skip the lookup and pass null.
		if (dic == null) {
			dic = BKDictionarys.getDictInstance(env, sItemKey);
		}
		int parentID = VarUtil.toInt(nParentID);
		Integer[] ids = null;
		if (!dic.isMultiDict()) {
			ids = dic.getChildren(parentID, filter, eMask);
		}
		return StringUtil.getString(ids);
	}

	public static boolean dicSearch(BillViewer oViewer, String sValue, String sProp, String whereClause,  IDictionary dic)
			throws Throwable {
		// Refreshes the cache from ID 0 and rebuilds the whole tree, then runs a fuzzy query over
		// sProp. A property list without a comma after its first character is doubled, so "NAME"
		// becomes "NAME,NAME". Hits are batch-loaded and the tree expanded to the first one;
		// returns whether any hit was found.
		if (dic == null) {
			dic = BKDictionarys.getDictInstance(App.getEnv(oViewer), oViewer.getMetaTable().Key);
		}
		dic.refresh(0);

		pRefresh(oViewer, 0, true, false, false, dic);     
		if(sProp.indexOf(",") <= 0){
			sProp = sProp + "," + sProp;
		}
		ArrayList<Integer> ids = dic.blurQuery(sValue, sProp, whereClause, (String) null, EnumItemMatchMask.eimmAll,true);  
		
		if (ids.size() > 0) {
			dic.batchLoading(ids);
			int id = ids.get(0);
			pRefresh(oViewer, id, false, true, true, dic);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Depth-first search of a panel layout for the tab whose panel key equals sPanelKey;
	 * Objects.equals lets a null key match a null panel key. For each tab the tab's panel is
	 * checked, then its first and second son panels are searched. A panel without tabs is searched
	 * through its own son panels, and null is returned when nothing matches.
	 */
	public static BillMetaUITab GetUITabByPanelKey(BillMetaUIPanel oPanel, String sPanelKey) throws Throwable {
		BillMetaUITab oUITab = null;
		if (oPanel.Tabs != null) {
			for (int i = 0; i < oPanel.Tabs.Count(); i++) {
				if (Objects.equals(oPanel.Tabs.Item(i).Panel.Key, sPanelKey)) {
					oUITab = oPanel.Tabs.Item(i);
					return oUITab;
				} else if (oPanel.Tabs.Item(i).Panel.FirstSonPanel != null) {
					BillMetaUIPanel oPanelNext = oPanel.Tabs.Item(i).Panel.FirstSonPanel;
					oUITab = GetUITabByPanelKey(oPanelNext, sPanelKey);
					if (oUITab != null) {
						return oUITab;
					}
				}

				if (oPanel.Tabs.Item(i).Panel.SecondSonPanel != null) {
					BillMetaUIPanel oPanelNext = oPanel.Tabs.Item(i).Panel.SecondSonPanel;
					oUITab = GetUITabByPanelKey(oPanelNext, sPanelKey);
					if (oUITab != null) {
						return oUITab;
					}
				}
			}
		} else {
			if (oPanel.FirstSonPanel != null) {
				oUITab = GetUITabByPanelKey(oPanel.FirstSonPanel, sPanelKey);
				if (oUITab != null) {
					return oUITab;
				}
			}

			if (oPanel.SecondSonPanel != null) {
				oUITab = GetUITabByPanelKey(oPanel.SecondSonPanel, sPanelKey);
				if (oUITab != null) {
					return oUITab;
				}
			}
		}
		return oUITab;
	}

	public static boolean dicSearch(BillViewer oViewer, String sValue, String sProperty, Dictionary dic) throws Throwable {
		// Same search with an empty where clause.
		return dicSearch(oViewer, sValue, sProperty, "", dic);
	}

}
