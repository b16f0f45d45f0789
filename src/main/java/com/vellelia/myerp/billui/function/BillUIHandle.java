/*
 * Evaluates named UI formula functions for a bill viewer by dispatching each name, lowercased, to
 * a handler object kept in mapFuncImpl. The constructor fills that map through init(), and eval
 * and parseDepend look the name up and throw on an unknown one. Handlers that also implement
 * IUIFunctionImpl2 get the dependence-aware path. The blur-search handlers share m_BlurField:
 * GetBlurBkmk must run for a grid before IsBlurKey, GetBlurKey, GetBlurDBName or GetBlurCaption
 * read that grid's list. The static helpers rebuild a tree grid after an add, delete or modify,
 * driven by the ChangeMode and row entries in the document's paraDictionary.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.BillGridTreeIcon;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIIconHelper;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.mod.ModDicTree;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.EditBill;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Serves both function interfaces from one name-to-handler map; the three-argument eval forwards
 * to the four-argument one with a null dependence, so every call goes through the same lookup.
 */
public class BillUIHandle implements IUIFunction, IUIFunction2 {
	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run before this body, so noImpl and mapFuncImpl already exist when init()
	 * registers handlers; an instance is fully usable as soon as it is constructed.
	 */
	public BillUIHandle() {
		this.init();
	}

	/**
	 * Per grid, the ordered field keys for blur search, keyed as "|" plus the grid index.
	 * GetBlurBkmk fills an entry, and the other blur handlers take a 1-based position from the
	 * formula and subtract one to index the list.
	 */
	private TreeMap<String, ArrayList<String>> m_BlurField = new TreeMap<String, ArrayList<String>>();

	/**
	 * Keys are always stored lowercased and eval lowercases the incoming name, so lookups ignore
	 * case. A later put with the same key replaces the earlier handler, and the TreeMap keeps keys
	 * sorted for getNames.
	 */
	private TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	/**
	 * Takes the first argument as an integer ID, refreshes the dictionary tree with it and reports
	 * success with true.
	 */
	private class DicTreeRefreshImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Integer nID = VarUtil.toInt(paras[0]);
			ModDicTree.dicTreeRefresh(ui, nID);
			return true;
		}
	}

	/**
	 * Arguments are the tree grid index and the where clause. The clause is stored on that grid's
	 * DicTreeInfo, not applied here.
	 */
	private class SetDicTreeWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Integer gridIndex = VarUtil.toInt(paras[0]);
			String sWhereClause = VarUtil.toString(paras[1], null);
			DicTreeInfo treeInfo = ui.getDicTreeInfo(gridIndex);
			treeInfo.setDicTreeWhereClause(sWhereClause);
			return true;
		}
	}

	/**
	 * The optional second argument is the item ID to refresh; with only the dictionary key passed,
	 * -1 goes to refresh instead.
	 */
	private class RefreshDictionaryImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sDicKey = VarUtil.toString(paras[0]);
			int id = -1;
			if (paras.length > 1) {
				id = VarUtil.toInt(paras[1]);
			}
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), sDicKey);
			oDic.refresh(id);
			return true;
		}
	}

	/**
	 * Same shape as the where-clause handler: the grid's DicTreeInfo keeps the filter text for
	 * later use.
	 */
	private class SetDicTreeFilterImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Integer gridIndex = VarUtil.toInt(paras[0]);
			String sFilter = VarUtil.toString(paras[1], null);
			DicTreeInfo treeInfo = ui.getDicTreeInfo(gridIndex);
			treeInfo.setDicTreeFilter(sFilter);
			return true;
		}
	}

	/**
	 * Arguments are grid index, mask and an optional third blur flag that defaults to false.
	 */
	private class SetDicTreeMaskImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean isBlur = false;
			if (paras.length > 2) {
				isBlur = VarUtil.toBool(paras[2]);
			}

			Integer gridIndex = VarUtil.toInt(paras[0]);
			EnumItemMatchMask eMask = EnumItemMatchMask.parse("" + paras[1]);// 处理Integer类型参数

			ModDictionary.dicSetMask(ui, gridIndex, eMask, isBlur);
			return true;
		}
	}

	/**
	 * Shows a modal multi-select through ModUIHelper. In web-mid mode a set UI variable flag is
	 * consumed and removed, giving true; otherwise a DelayExp is returned for the same viewer.
	 * Because the flag is removed, the next call delays again until it is set once more.
	 */
	private class ShowMultiImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			ModUIHelper.showModalMulti(env, ui, ui, ui.getInstanceViewerMgr(), paras);
			if (App.isWebMid()) {
				ParaCollection uiVars = ui.getUIVariable();
				if (uiVars != null && uiVars.containsKey("__Exp_ModelFinish")
						&& uiVars.getBooleanPara("__Exp_ModelFinish") == true) {
					uiVars.remove("__Exp_ModelFinish");
					return true;
				}
				return new DelayExp(ui, true);
			} else {
				return true;
			}
		}
	}

	private class DicTreeAddNewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.dicTreeAddNew((String) paras[0], ui);
		}
	}

	/**
	 * The three PopDic handlers hand the whole argument array and the viewer to ModDictionary and
	 * return its result unchanged.
	 */
	private class PopDicAddNewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.PopDicAddNew(paras, ui);
		}
	}

	private class PopDicModifyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.PopDicModify(paras, ui);
		}
	}

	private class PopDicDeleteImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.PopDicDelete(paras, ui);
		}
	}

	private class SetFormBodyStyleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			DebugUtil.error("SetFormBodyStyleImpl not impl");
			return true;
		}
	}

	private class GetMaskByBoolImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.getMaskByBool(paras[0].toString());
		}
	}

	/**
	 * Differs from GetDicBlurIDByFind only in the boolean passed to ModDicTree.getDicBlurID, false
	 * here and true there.
	 */
	private class GetDicBlurIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.getDicBlurID(ui, paras, false);
		}
	}

	private class GetDicBlurCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.getDicBlurCount();
		}
	}

	/**
	 * Arguments are two integers; the fourth argument to dicTreeLocate is fixed at true.
	 */
	private class DicTreeLocateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ModDicTree.dicTreeLocate(ui, VarUtil.toInt(paras[0]), VarUtil.toInt(paras[1]), true);
			return true;
		}
	}

	private class GetDicInResultImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.getDicInResult(ui, VarUtil.toInt(paras[0]), VarUtil.toString(paras[1]), VarUtil.toString(paras[2]));
		}
	}

	private class DicTreeFindNextImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.dicTreeFindNext(ui, VarUtil.toInt(paras[0]), VarUtil.toString(paras[1]), VarUtil.toInt(paras[2]));
		}
	}

	/**
	 * These three getters return what the viewer holds for the dictionary browse, with no
	 * arguments read.
	 */
	private class GetDicBrowseWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getDicBrowseWhereClause();
		}
	}

	private class GetDicBrowseFilterImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getDicBrowseFilter();
		}
	}

	private class GetDicBrowseMaskImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getDicBrowseMask();
		}
	}

	private class GetDicBlurIDByFindImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDicTree.getDicBlurID(ui, paras, true);
		}
	}

	private class NoImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			DebugUtil.error(">notimpl:" + f);
			return true;
		}

		/**
		 * Registers this one shared instance under the lowercased name; a later put with the same
		 * key, as done for dictreeexpand, replaces it.
		 */
		public void add(String f) {
			mapFuncImpl.put(f.toLowerCase(), this);
		}
	}

	private final NoImpl noImpl = new NoImpl();

	/**
	 * Uses the void-style UIFunctionImpl base, which must implement IUIFunctionImpl to fit the
	 * map. Registered late in init, it replaces the DicTreeExpand entry that noImpl.add put in
	 * earlier.
	 */
	private class DicTreeExpandImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			ModDicTree.dicTreeExpand(ui, VarUtil.toInt(paras[0]));
		}
	}

	/**
	 * Implements both interfaces. This class's dispatcher tests for IUIFunctionImpl2 first, so it
	 * always reaches the three-argument eval; the plain eval passes a null dependence for other
	 * callers.
	 */
	private class GetSubTotalValueImpl implements IUIFunctionImpl, IUIFunctionImpl2 {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return eval(ui, paras, null);
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
			// Matches eval, which reads the field key from the first argument and records that
			// field as a dependency.
			globalExpProcess.setChildIsDepend(node, 0);// 参考第1个字段
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems) throws Throwable {
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.ItemNotNull((String) paras[0]);
			if (dependItems != null) {
				// 添加依赖项
				dependItems.addDependItem(oFld);
			}

			Object obj = null;
			// The value comes from the field's own grid, whatever grid is active. On a subtotal
			// row, a field with a positive DB location points the document at that row's subtotal
			// bookmark before reading, and any other field is read from the UI form. On a normal
			// row, the document is read with whatever subtotal bookmark it already holds.
			int gridIndex = oFld.GridIndex;
			int rowIndex = ui.getActiveRow();
			BKBookmark vBkmk = ui.getBookMark(gridIndex, rowIndex);
			if (vBkmk != null && vBkmk.isSubTotal()) {
				if (oFld.getDBLocation() > 0) {
					ui.getBillDoc().setSubtotalBkmk(gridIndex, vBkmk);
					obj = ui.getBillDoc().getSubTotalFieldValue(oFld);
				} else {
					obj = ui.getBillUIForm().getSubTotalValueUI(oFld, ui.getActiveRow());
				}
			} else {
				obj = ui.getBillDoc().getSubTotalFieldValue(oFld);
			}

			ui.setActiveRow(rowIndex);// 还原原来的子表记录
			// A null result is turned into an exception, so a formula never receives null from
			// this function.
			if (obj == null) {
				throw new RuntimeException("GetSubTotalValue return is null!");
			}
			return obj;
		}
	}

	private class DoThingForEachRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The grid comes from the first argument, or the active grid when none is given. The
			// formula must start with the formula marker; it is checked on each row and evaluated
			// with that first character stripped.
			int nFirstRow = ui.getFirstDataRow();
			int nGrid = paras.length > 0 ? VarUtil.toInt(paras[0]) : ui.getActiveGrid();
			String sFormula = VarUtil.toString(paras[1]);
			ui.setActiveGrid(nGrid);
			// The last data row is read again on every pass, so rows added by the formula are
			// visited too. Afterwards the active grid and row stay where the loop left them.
			for (int nRow = nFirstRow; nRow <= ui.getLastDataRow(); nRow++) { // 包含最后一个数据行
				ui.setActiveRow(nRow);
				if (BillNormal.IsFormula(sFormula)) {
					ui.evaluateUIExp(sFormula.substring(1));
				}
			}

			return true;
		}
	}

	private class DicFindConfirmImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Runs inside the find dialog but acts on its parent viewer: the parameters, mask and
			// dictionary all come from oldViewer.
			BillViewer oldViewer = ui.getBillParent();
			String sSearch = VarUtil.toString(paras[0]);
			String anID = VarUtil.toString(paras[1]);
			String anIDLists[] = anID.split(",");
			ArrayList<Integer> anIDs = new ArrayList<Integer>();
			// Zero IDs are dropped and the rest kept in order, for example "12,0,7" gives [12, 7],
			// which becomes "12|7" for LastFind.
			for (int i = 0; i < anIDLists.length; i++) {
				int n = VarUtil.toInt(anIDLists[i]);
				if (n != 0)
					anIDs.add(anIDs.size(), n);
			}

			Integer nRet = VarUtil.toInt(paras[2]);

			String sLastFind = StringUtil.join(anIDs, "|");
			EnumItemMatchMask eMask = ModDictionary.pGetMask(oldViewer);

			// Both parameters are stored on the parent's document before pRefresh runs, with the
			// third argument passed through as nRet.
			oldViewer.getBillDoc().setPara("LastFind", sLastFind); //设置自定义参数
			oldViewer.getBillDoc().setPara("SearchString", sSearch); //设置自定义参数
			IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oldViewer), oldViewer.getMetaKey());
			ModDictionary.pRefresh(oldViewer, nRet, false, true, true, null, eMask, dict);
			return true;
		}
	}

	private void init() {
		// Closing returns the viewer that should now be visible; when one comes back it is shown
		// again with its own modal flag and inner parent.
		class _1UICloseImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				BillViewer curViewer = ui.UIClose();
				if (curViewer != null) {
					curViewer.show(curViewer.isMbModal(), curViewer.getShowInnerParent());
				}
			}
		}
		mapFuncImpl.put("UIClose".toLowerCase(), new _1UICloseImpl());

		// Writes the ID picked in a dictionary browse into the parent viewer's field, then
		// advances the parent to the next row and redraws the grid captured before the write.
		class _1SetTreeReturnIDImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				String sFldKey = VarUtil.toString(paras[0]);
				BillViewer parentViewer = ui.getBillParent();
				int lGrid = parentViewer.getActiveGrid();
				int lRow = parentViewer.getActiveRow();
				// When the first argument is not a field of the parent's table, the key is taken
				// instead from the DicTreeFieldKey1 UI variable.
				if (!parentViewer.getMetaTable().MetaFields.exists(sFldKey)) {
					sFldKey = parentViewer.getUIExp().evaluateString("GetVariable(DicTreeFieldKey1)");
				}
				Integer nID = parentViewer.getUIExp().evaluateInt("GetVariable({DicTreeReturnID})", "取得字典浏览的返回值");
				// 0 is mapped to -1, so both mean nothing was picked and the handler returns with
				// no change.
				nID = nID == 0 ? -1 : nID;
				if (nID == null || nID.equals(-1)) {
					return; // 如果没有选择项目，直接返回
				}

				parentViewer.setValue(sFldKey, true, false, true, nID);
				// The row moves down only while a next data row exists: with lRow 3 and last data
				// row 5 it becomes 4, while at 5 it stays 5.
				if (lRow + 1 <= parentViewer.getLastDataRow(true)) {
					lRow++;
				}
				parentViewer.setActiveRow(lRow);
				parentViewer.setFocusRow(lRow);
				parentViewer.redrawGrid(lGrid);
			}
		}
		mapFuncImpl.put("SetTreeReturnID".toLowerCase(), new _1SetTreeReturnIDImpl());

		class _1RevertBillDataImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ui.revertBillData();
			}
		}
		mapFuncImpl.put("RevertBillData".toLowerCase(), new _1RevertBillDataImpl());

		// The optional first argument opens the bill read-only; it defaults to false.
		class _1EditBillImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				boolean readonly = paras.length > 0 ? VarUtil.toBoolean(paras[0]) : false;
				EditBill.pEditBill(ui, readonly);
			}
		}
		mapFuncImpl.put("EditBill".toLowerCase(), new _1EditBillImpl());

		class _1InitDicImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.initDic(ui);
			}
		}
		mapFuncImpl.put("InitDic".toLowerCase(), new _1InitDicImpl());

		class _1TreeInitDicImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.treeInitDic(ui);
			}
		}
		// One handler object serves two names, so TreeInitDic and NewInitDic behave identically.
		UIFunctionImpl impl = new _1TreeInitDicImpl();
		mapFuncImpl.put("TreeInitDic".toLowerCase(), impl);
		mapFuncImpl.put("NewInitDic".toLowerCase(), impl);

		// Arguments are positional with defaults false, true, 0 and false, so passing an ID means
		// passing the two flags before it.
		class _1DicLoadImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				boolean bLoadDataOnly = paras.length > 0 ? VarUtil.toBoolean(paras[0]) : false;
				boolean bUpdateUIOpts = paras.length > 1 ? VarUtil.toBoolean(paras[1]) : true;
				int ID = paras.length > 2 ? VarUtil.toInt(paras[2]) : 0;
				boolean bRunMid = paras.length > 3 ? VarUtil.toBoolean(paras[3]) : false;
				ModDictionary.dicLoad(ui, bLoadDataOnly, bUpdateUIOpts, ID, bRunMid);
			}
		}
		mapFuncImpl.put("DicLoad".toLowerCase(), new _1DicLoadImpl());

		class _1DicStartUseAllImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicStartUseAll(ui);
			}
		}
		mapFuncImpl.put("DicStartUseAll".toLowerCase(), new _1DicStartUseAllImpl());

		class _1DicNewImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicNew(ui);
			}
		}
		mapFuncImpl.put("DicNew".toLowerCase(), new _1DicNewImpl());

		class _1TreeDicNewImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.treeDicNew(ui, VarUtil.toInt(paras[0])); // int DicTreeGridIndex
			}
		}
		mapFuncImpl.put("TreeDicNew".toLowerCase(), new _1TreeDicNewImpl());

		// No arguments calls the one-argument dicSave. One argument uses an empty error
		// description, and two take it from the second. Both are cast to String, so a non-string
		// argument throws ClassCastException.
		class _1DicSaveImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int iCount = paras.length;
				if (iCount > 0) {
					String sErrDescription = "";
					if (iCount > 1)
						sErrDescription = (String) paras[1];

					ModDictionary.dicSave(ui, (String) paras[0], sErrDescription);
				} else {
					ModDictionary.dicSave(ui);
				}
			}
		}
		mapFuncImpl.put("DicSave".toLowerCase(), new _1DicSaveImpl());

		class _1AfterDicSaveImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.doAfterDicSave(ui, null);
			}
		}
		mapFuncImpl.put("AfterDicSave".toLowerCase(), new _1AfterDicSaveImpl());

		class _1AfterChainDicSaveImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int nGridIndex = VarUtil.toInt(paras[0]);
				ModDictionary.doAfterChainDicSave(ui, nGridIndex, null);
			}
		}
		mapFuncImpl.put("AfterChainDicSave".toLowerCase(), new _1AfterChainDicSaveImpl());

		class _1TreeDicSaveImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int nGrid = VarUtil.toInt(paras[0]);
				String sKey = VarUtil.toString(paras[1]);
				ModDictionary.treeDicSave(ui, nGrid, sKey);
			}
		}
		mapFuncImpl.put("TreeDicSave".toLowerCase(), new _1TreeDicSaveImpl());

		// With no arguments ID is 0 and seek is true; with an ID but no flag, seek is on only for
		// IDs of 0 or less, so DicModify(15) passes false.
		class _1DicModifyImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int ID = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
				boolean bSeek = paras.length > 1 ? VarUtil.toBool(paras[1]) : (ID <= 0);
				ModDictionary.dicModify(ui, ID, bSeek); // int ID, boolean bSeek
			}
		}
		mapFuncImpl.put("DicModify".toLowerCase(), new _1DicModifyImpl());

		class _1TreeDicModifyImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.treeDicModify(ui, VarUtil.toInt(paras[0]), VarUtil.toString(paras[1]));
			}
		}
		mapFuncImpl.put("TreeDicModify".toLowerCase(), new _1TreeDicModifyImpl());

		// Positional arguments are formula, description, run-mid flag and ID. Only a fourth
		// argument above zero deletes by ID; otherwise the current item is deleted.
		class _1DicDeleteImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				String sFormula = "";
				String sDesc = "";
				if (paras.length > 0) {
					sFormula = VarUtil.toString(paras[0]);
				}

				if (paras.length > 1) {
					sDesc = VarUtil.toString(paras[1]);
				}

				boolean bRunMid = paras.length > 2 ? VarUtil.toBoolean(paras[2]) : false;
				if (paras.length > 3) {
					int nID = VarUtil.toInt(paras[3]);
					if (nID > 0) {
						ModDictionary.dicDeleteByID(ui, sFormula, sDesc, bRunMid, nID);
						return;
					}
				}
				ModDictionary.dicDelete(ui, sFormula, sDesc, bRunMid);
			}
		}
		mapFuncImpl.put("DicDelete".toLowerCase(), new _1DicDeleteImpl());

		class _1TreeDicDeleteImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				boolean bMsgBox = true;
				// The message-box flag is read when four or more arguments are passed. Otherwise
				// it stays true.
				if (paras.length > 3)
					bMsgBox = VarUtil.toBoolean(paras[3]);

				String sFormula = "";
				String sDesc = "";
				// The first three arguments are required, while the formula and description sit at
				// positions five and six and default to empty strings.
				if (paras.length > 4) {
					sFormula = VarUtil.toString(paras[4]);
				}

				if (paras.length > 5) {
					sDesc = VarUtil.toString(paras[5]);
				}

				ModDictionary.treeDicDelete(ui, VarUtil.toInt(paras[0]), VarUtil.toString(paras[1]), VarUtil.toString(paras[2]), bMsgBox, sFormula, sDesc);
			}
		}
		mapFuncImpl.put("TreeDicDelete".toLowerCase(), new _1TreeDicDeleteImpl());

		class _1DicRecoverImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				boolean bRunMid = paras.length > 0 ? VarUtil.toBoolean(paras[0]) : false;
				ModDictionary.dicRecover(ui, bRunMid);
			}
		}
		mapFuncImpl.put("DicRecover".toLowerCase(), new _1DicRecoverImpl());

		class _1TreeDicRecoverImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.treeDicRecover(ui, paras);
			}
		}
		mapFuncImpl.put("TreeDicRecover".toLowerCase(), new _1TreeDicRecoverImpl());

		class _1DicCancelImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicCancel(ui);
			}
		}
		mapFuncImpl.put("DicCancel".toLowerCase(), new _1DicCancelImpl());

		class _1TreeDicCancelImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.treeDicCancel(ui, VarUtil.toInt(paras[0]), VarUtil.toString(paras[1]));
			}
		}
		mapFuncImpl.put("TreeDicCancel".toLowerCase(), new _1TreeDicCancelImpl());

		class _1DicStartUseImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				boolean bRunMid = paras.length > 0 ? VarUtil.toBoolean(paras[0]) : false;
				// The third argument to dicStartUse is whether the viewer's meta table is a new
				// chain item.
				ModDictionary.dicStartUse(ui, bRunMid, ui.getMetaTable().isNewChainItem());
			}
		}
		mapFuncImpl.put("DicStartUse".toLowerCase(), new _1DicStartUseImpl());

		class _1DicCycleImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicCycle(ui);
			}
		}
		mapFuncImpl.put("DicCycle".toLowerCase(), new _1DicCycleImpl());

		class _1DicCopyNewImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicCopyNew(ui);
			}
		}
		mapFuncImpl.put("DicCopyNew".toLowerCase(), new _1DicCopyNewImpl());

		class _1DicSetMaskImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicSetMask(ui);
			}
		}
		mapFuncImpl.put("DicSetMask".toLowerCase(), new _1DicSetMaskImpl());

		class _1DictRefreshImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicRefresh(ui);
			}
		}
		mapFuncImpl.put("DictRefresh".toLowerCase(), new _1DictRefreshImpl());

		class _1DicFindImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicFind(ui);
			}
		}
		mapFuncImpl.put("DicFind".toLowerCase(), new _1DicFindImpl());

		class _1DicFindNextImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicFindNext(ui);
			}
		}
		mapFuncImpl.put("DicFindNext".toLowerCase(), new _1DicFindNextImpl());

		class _1DicSearchImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				String value = VarUtil.toString(paras[0]);
				String propKey = VarUtil.toString(paras[1]);
				String whereClause = "";
				// The where clause is optional and defaults to an empty string; the last argument
				// to dicSearch is always null.
				if (paras.length > 2)
					whereClause = VarUtil.toString(paras[2]);

				ModDictionary.dicSearch(ui, value, propKey, whereClause, null);
			}
		}
		mapFuncImpl.put("DicSearch".toLowerCase(), new _1DicSearchImpl());

		noImpl.add("DicBlurSearch");

		class _1DicItemCaptionSetImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicItemCaptionSet(ui);
			}
		}
		mapFuncImpl.put("DicItemCaptionSet".toLowerCase(), new _1DicItemCaptionSetImpl());

		class _1DicImportImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicImport(ui);
			}
		}
		mapFuncImpl.put("DicImport".toLowerCase(), new _1DicImportImpl());

		class _1DicExportImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicExport(ui);
			}
		}
		mapFuncImpl.put("DicExport".toLowerCase(), new _1DicExportImpl());

		class _1DicExitImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModDictionary.dicExit(ui);
			}
		}
		mapFuncImpl.put("DicExit".toLowerCase(), new _1DicExitImpl());

		noImpl.add("ShowDicDialog");

		class _1SetFldValueAndCheckImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// The field is resolved through MetaFields.Item and its canonical Key is used for
				// setValue. Triggers run only when the optional third argument is true. The cell
				// check is skipped when the viewer has no UI form.
				BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
				Object value = paras[1];
				boolean runTriggers = paras.length > 2 ? VarUtil.toBoolean(paras[2]) : false;

				ui.setValue(metaFld.Key, runTriggers, true, value);
				if (ui.getBillUIForm() != null) {
					ui.getBillUIForm().checkCell(metaFld, value);
				}
			}
		}
		mapFuncImpl.put("SetFldValueAndCheck".toLowerCase(), new _1SetFldValueAndCheckImpl());

		noImpl.add("GetDefaultVoucherType");

		noImpl.add("ChangeVoucherType");

		noImpl.add("RPTRefreshPanel");

		noImpl.add("GetGridFldText");

		noImpl.add("GetUnitByFlag");

		noImpl.add("SetTreeIcon");

		// Clears one expanded cell group: the virtual row holds a bookmark to a real data row,
		// which is deleted, and then every matching column of the virtual row is set to null.
		class _1DelExpandDateRowImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				BKBookmark vBkmk = ui.getBookMark();
				BillMetaField oExpandColFld = ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
				String sExpandColFldFiter = VarUtil.toString(paras[1]);
				BillMetaFieldCollection oExpandDataFld = new BillMetaFieldCollection();
				BillMetaField oParaExpandDataFld = null;
				// A column is collected when it expands, has an index in the expanded grid and its
				// expand filter equals the second argument, ignoring case.
				for (BillMetaField oDataFld : ui.getBillUIForm().getMetaRow(ui.getActiveGrid(), ui.getActiveRow()).getColFields()) {
					if (oDataFld != null && oDataFld.Expand && oDataFld.getColIndexInExpandedGrid() >= 0 && sExpandColFldFiter.equalsIgnoreCase(ui.expandBill.getExpandColFilter(oDataFld))) {
						oExpandDataFld.Add(oDataFld);
						// Identity comparison: the linked field must be the very object looked up
						// from the first argument, not merely one with the same key.
						if (oDataFld.getLinkDataFld() == oExpandColFld) {
							oParaExpandDataFld = oDataFld;
						}
					}
				}

				// The virtual recordset of that grid's expand table is positioned to the current
				// UI bookmark before its column is read.
				BKRowSet VirTualRst = ui.getBillDoc().getRst(ui.getMetaTable().MetaGrids.Item(oParaExpandDataFld.GridIndex).ExpandTblIndex);
				VirTualRst.setBookMark(vBkmk);
				BKRowSet DataRst = ui.getBillDoc().getRst(oExpandColFld.getDBLocation());
				TableIndexBookmarks bkmk = (TableIndexBookmarks) VirTualRst.bkGetObject(oParaExpandDataFld.DBColumnName);
				// When the cell holds no bookmark nothing is deleted or cleared.
				if (bkmk != null) {
					// 删除对应的数据行
					DataRst.setBookMark(bkmk.getOnlyOneBookmark());
					DataRst.bkDeleteRow();

					// 数据清空
					for (BillMetaField oDataFld : oExpandDataFld.values()) {
						VirTualRst.bkUpdateObject(oDataFld.DBColumnName, null);
					}
				}
			}
		}
		mapFuncImpl.put("DelExpandDateRow".toLowerCase(), new _1DelExpandDateRowImpl());

		noImpl.add("CnnExecuteSql");

		// Each table from 1 up to the table count gets its default filter passed through the UI
		// expression's getString. Unlike the static setTableFilter, this happens whether or not
		// the text carries the formula marker.
		class _1SetDocTableFilterImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				BillMetaLinkedTable metaTable = ui.getMetaTable();
				for (int m = 1; m <= metaTable.GetTableCount(); m++) {
					String sDefaultFilter = metaTable.getTablePropItem(m).getDefaultFilter();

					ui.getBillDoc().setTableFilter(m, ui.getUIExp().getString(sDefaultFilter));
				}
			}
		}
		mapFuncImpl.put("SetDocTableFilter".toLowerCase(), new _1SetDocTableFilterImpl());

		// The third argument is optional; leaving it out passes null, which refreshTreeGrid treats
		// as no status-column update.
		class _1RefreshTreeGridImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int gridIndex = VarUtil.toInt(paras[0]);
				String IDFldKey = VarUtil.toString(paras[1]);
				String sStatusFldKey = null;
				if (paras.length > 2) {
					sStatusFldKey = VarUtil.toString(paras[2]);
				}
				refreshTreeGrid(ui, gridIndex, IDFldKey, sStatusFldKey);
			}
		}
		mapFuncImpl.put("RefreshTreeGrid".toLowerCase(), new _1RefreshTreeGridImpl());

		class _1SetGridTreeLockImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int treeGridIndex = VarUtil.toInt(paras[0]);
				boolean lock = VarUtil.toBoolean(paras[1]);
				setGridTreeLock(ui, treeGridIndex, lock);
			}
		}
		mapFuncImpl.put("SetGridTreeLock".toLowerCase(), new _1SetGridTreeLockImpl());

		noImpl.add("DicTreeStatus");

		// Returns true when the role may run either DicNew or TreeDicNew on the item. When the
		// viewer's meta key contains the given key, the meta key is used, so "Dept" inside a
		// viewer keyed "DeptList" checks "DeptList".
		class _1DicNewRightImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				String itemKey = VarUtil.toString(paras[0]);
				String metaKey = ui.getMetaKey();
				// 如果当前BillKey包括在ItemKey中，则取得实际的BillKey
				if (metaKey.contains(itemKey)) {
					itemKey = metaKey;
				}
				Env env = App.getEnv(ui);
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
				return CRights.hasOperationRight(env, metaRight, itemKey, "DicNew", metaData.MergeRoleRights, env.getRoleID()) || CRights.hasOperationRight(env, metaRight, itemKey, "TreeDicNew", metaData.MergeRoleRights, env.getRoleID());
			}
		}
		mapFuncImpl.put("DicNewRight".toLowerCase(), new _1DicNewRightImpl());

		class _1GetDicTreeItemKeyImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int gridIndex = VarUtil.toInt(paras[0]);
				return ui.getDicTreeInfo(gridIndex).getItemKey();
			}
		}
		mapFuncImpl.put("GetDicTreeItemKey".toLowerCase(), new _1GetDicTreeItemKeyImpl());

		// Finds the item key of the given tree grid, then asks that dictionary for the caption of
		// the ID, evaluated with the viewer's UI expression.
		class _1GetDicTreeCaptionImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int gridIndex = VarUtil.toInt(paras[0]);
				int ID = VarUtil.toInt(paras[1]);
				String itemKey = ui.getDicTreeInfo(gridIndex).getItemKey();
				DebugUtil.debug(">>getDicTreeCaption:" + itemKey);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), itemKey);

				return dic.getItemCaption(ID, ui.getUIExp());
			}
		}
		mapFuncImpl.put("GetDicTreeCaption".toLowerCase(), new _1GetDicTreeCaptionImpl());

		noImpl.add("DicTreeExpand");

		noImpl.add("GetBlurShowKeys");

		class _1GetBlurQueryKeysImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return getBlurQueryKeys(App.getEnv(ui), "" + paras[0]);
			}
		}
		mapFuncImpl.put("GetBlurQueryKeys".toLowerCase(), new _1GetBlurQueryKeysImpl());

		// The favorite is stored under the property key plus ".BlurShowKeys"; getBlurShowKeys
		// later reads it and may reset it to empty when it matches the default.
		class _1SaveBlurShowKeysImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				String groupPath = "ERAF_PropertyGroup";
				String favoriteKey = paras[0] + ".BlurShowKeys";
				FavoriteTool.getInstance(App.getEnv(ui)).setFavorite(groupPath, favoriteKey, "" + paras[1]);
				return true;
			}
		}
		mapFuncImpl.put("SaveBlurShowKeys".toLowerCase(), new _1SaveBlurShowKeysImpl());

		// Same as the show-keys saver, but under the ".BlurQueryKeys" suffix read by
		// getBlurQueryKeys.
		class _1SaveBlurQueryKeysImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				String groupPath = "ERAF_PropertyGroup";
				String favoriteKey = paras[0] + ".BlurQueryKeys";
				FavoriteTool.getInstance(App.getEnv(ui)).setFavorite(groupPath, favoriteKey, "" + paras[1]);
				return true;
			}
		}
		mapFuncImpl.put("SaveBlurQueryKeys".toLowerCase(), new _1SaveBlurQueryKeysImpl());

		// Arguments are show flag, grid and 1-based position. The key at that position in the
		// grid's m_BlurField list is compared, case-sensitively, with each comma-separated entry
		// of the show or query keys. GetBlurBkmk must have filled the grid's list first.
		class _1IsBlurKeyImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				boolean bShow = VarUtil.toBoolean(paras[0]);
				int lGrid = VarUtil.toInt(paras[1]);
				int maket = VarUtil.toInt(paras[2]) - 1;

				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);

				String sBlurKeys = "";
				if (bShow) {
					sBlurKeys = getBlurShowKeys(App.getEnv(ui), dicTreeInfo.getItemKey());
				} else {
					sBlurKeys = BillUIHandle.getBlurQueryKeys(App.getEnv(ui), dicTreeInfo.getItemKey());
				}
				String aBlurKey[] = sBlurKeys.split(",");
				String sKey = m_BlurField.get("|" + lGrid).get(maket);
				for (int i = 0; i < aBlurKey.length; i++) {
					if (aBlurKey[i].equals(sKey)) {
						return true;
					}
				}

				return false;
			}

		}
		mapFuncImpl.put("IsBlurKey".toLowerCase(), new _1IsBlurKeyImpl());

		// Returns the key at a 1-based position: for a list [Code, Name, Spec], position 2 gives
		// "Name".
		class _1GetBlurKeyImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lGrid = VarUtil.toInt(paras[0]);
				int maket = VarUtil.toInt(paras[1]) - 1;

				String sKey = m_BlurField.get("|" + lGrid).get(maket);

				return sKey;
			}

		}
		mapFuncImpl.put("GetBlurKey".toLowerCase(), new _1GetBlurKeyImpl());

		// Maps the positioned key to its DB column name in the grid's dictionary meta table.
		class _1GetBlurDBNameImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lGrid = VarUtil.toInt(paras[0]);
				int maket = VarUtil.toInt(paras[1]) - 1;

				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);

				IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), dicTreeInfo.getItemKey());
				String sKey = m_BlurField.get("|" + lGrid).get(maket);

				return dict.getMetaTable().MetaFields.Item(sKey).DBColumnName;
			}

		}
		mapFuncImpl.put("GetBlurDBName".toLowerCase(), new _1GetBlurDBNameImpl());

		// Same lookup as GetBlurDBName, but returns the field's caption.
		class _1GetBlurCaptionImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lGrid = VarUtil.toInt(paras[0]);
				int maket = VarUtil.toInt(paras[1]) - 1;

				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);

				IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), dicTreeInfo.getItemKey());
				String sKey = m_BlurField.get("|" + lGrid).get(maket);

				return dict.getMetaTable().MetaFields.Item(sKey).Caption;
			}

		}
		mapFuncImpl.put("GetBlurCaption".toLowerCase(), new _1GetBlurCaptionImpl());

		// Arguments are grid, field key and a boolean expression, evaluated on each data row in
		// turn. Values of rows where it holds are joined: rows A, B, C with B rejected build
		// ",A,C", which the mid call trims to "A,C". The active grid and row are left changed.
		class _1GetBlurConfigImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lGrid = VarUtil.toInt(paras[0]);
				String sKey = VarUtil.toString(paras[1]);
				String sExp = VarUtil.toString(paras[2]);

				ui.setActiveGrid(lGrid);
				int fistRow = ui.getFirstDataRow(lGrid);
				int lastRow = ui.getLastDataRow(lGrid);
				String sCofig = "";
				for (int i = fistRow; i <= lastRow; i++) {
					ui.setActiveRow(i);
					boolean bSel = ui.getUIExp().evaluateBoolean(sExp, "");
					if (bSel) {
						sCofig += "," + ui.getValue(sKey);
					}
				}

				if (sCofig.length() > 0) {
					sCofig = StringUtil.mid(sCofig, 1);
				}

				return sCofig;
			}

		}
		mapFuncImpl.put("GetBlurConfig".toLowerCase(), new _1GetBlurConfigImpl());

		// Builds and caches the grid's blur field list, then returns its 1-based positions. With
		// configured keys "Code,Name" and one more qualifying field Spec, the list is [Code, Name,
		// Spec] and the result is "1,2,3".
		class _1GetBlurBkmkImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				boolean bShow = VarUtil.toBoolean(paras[0]);
				int lGrid = VarUtil.toInt(paras[1]);
				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);

				IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), dicTreeInfo.getItemKey());

				BillMetaLinkedTable oTable = dict.getMetaTable();

				ArrayList<String> oBlurField = new ArrayList<String>();

				String sBlurKeys = "";
				if (bShow) {
					sBlurKeys = getBlurShowKeys(App.getEnv(ui), dicTreeInfo.getItemKey());
				} else {
					sBlurKeys = BillUIHandle.getBlurQueryKeys(App.getEnv(ui), dicTreeInfo.getItemKey());
				}

				// With no comma the whole string becomes a single entry, even an empty one.
				if (sBlurKeys.indexOf(",") > 0) {
					String aBlurKey[] = sBlurKeys.split(",");
					for (int i = 0; i < aBlurKey.length; i++) {
						oBlurField.add(aBlurKey[i]);
					}
				} else {
					oBlurField.add(sBlurKeys);
				}

				// Extra fields are appended after the configured ones: only varchar fields of a
				// single table, not already listed. A column whose uppercased name is longer than
				// seven characters and starts with FOREIGN is skipped, so a column named exactly
				// FOREIGN is kept.
				for (BillMetaField oFld : oTable.MetaFields.values()) {
					if (oFld.FieldType == EBillFieldType.ebftVarchar) {
						// 只取单表字段，并排除以FOREIGN开头的外键字段
						if (oTable.IsSingleTable(oFld.getDBLocation())) {
							String sDBName = oFld.DBColumnName.toUpperCase();
							if (oBlurField.indexOf(oFld.Key) == -1 && !(sDBName.length() > 7 && sDBName.substring(0, 7).equalsIgnoreCase("FOREIGN")))
								oBlurField.add(oFld.Key);
						}
					}
				}

				// Replaces any earlier list for this grid, so positions returned by older calls
				// may now point at other keys.
				m_BlurField.put("|" + lGrid, oBlurField);

				String sID = "";

				for (int i = 1; i <= oBlurField.size(); i++) {
					sID += "," + i;
				}

				if (sID.length() > 0) {
					sID = StringUtil.mid(sID, 1);
				}

				return sID;
			}

		}
		mapFuncImpl.put("GetBlurBkmk".toLowerCase(), new _1GetBlurBkmkImpl());

		// Both arguments go through Double, so numbers or numeric text work and fractions are
		// truncated. The second argument is a 0-based column index: with show keys
		// "Code,Name,Spec" the count is 3, so index 2 is visible and 3 is not. Without a comma the
		// count stays 1.
		class _1GetBlurFldVisiableImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int sKeySize = 1;
				String showKeys = "";
				// 字典每行设计的字段数目
				int lGrid = new Double("" + paras[0]).intValue();
				// When the grid's tree info has no item key, the DicTreeItemKey UI variable
				// supplies it.
				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);
				String itemKey = dicTreeInfo.getItemKey();
				if (StringUtil.isBlankOrNull(itemKey)) {
					itemKey = VarUtil.toString(ui.evaluate("getVariable(DicTreeItemKey)", ""));
				}
				showKeys = getBlurShowKeys(App.getEnv(ui), itemKey);
				if (showKeys != null && showKeys.indexOf(",") != -1) {
					sKeySize = showKeys.split(",").length;
				}

				// 结合当前Index，配合字典字段的数量，进行是否可见的判断
				if (new Double("" + paras[1]) >= sKeySize) {
					return false;
				}

				return true;

			}
		}
		mapFuncImpl.put("GetBlurFldVisiable".toLowerCase(), new _1GetBlurFldVisiableImpl());

		class _1GetBlurFldCaptionImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lGrid = new Double("" + paras[0]).intValue();
				int lIdx = new Double("" + paras[1]).intValue();

				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);
				String itemKey = dicTreeInfo.getItemKey();
				if (StringUtil.isBlankOrNull(itemKey)) {
					itemKey = VarUtil.toString(ui.evaluate("getVariable(DicTreeItemKey)", ""));
				}
				IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), itemKey);

				String aKey[] = StringUtil.split(getBlurShowKeys(App.getEnv(ui), itemKey), ",");

				// An index past the configured keys yields an empty caption rather than an error.
				if (lIdx >= aKey.length) {
					return "";
				}

				BillMetaField oField = dict.getMetaTable().GetFldByDicProp(aKey[lIdx], dict.getWhereclause());
				// The entry is resolved with the dictionary's where clause; when no field matches,
				// an exception naming the dictionary caption and the entry is thrown.
				if (oField == null) {
					throw new RuntimeException("字典" + dict.getMetaTable().Caption + "未定义数据列为[" + aKey[lIdx] + "]的字段");
				}

				return oField.Caption;
			}
		}
		mapFuncImpl.put("GetBlurFldCaption".toLowerCase(), new _1GetBlurFldCaptionImpl());

		class _1GetBlurFldValueImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// The third argument is passed to getFieldValue as the record bookmark. This
				// handler uses the tree info item key directly, with no variable fallback.
				int lGrid = new Double("" + paras[0]).intValue();
				int lIdx = new Double("" + paras[1]).intValue();
				int lBkmk = new Double("" + paras[2]).intValue();

				DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(lGrid);
				IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), dicTreeInfo.getItemKey());

				String aKey[] = StringUtil.split(getBlurShowKeys(App.getEnv(ui), dicTreeInfo.getItemKey()), ",");

				if (lIdx >= aKey.length) {
					return "";
				}

				return dict.getFieldValue(lBkmk, aKey[lIdx]);
			}
		}
		mapFuncImpl.put("GetBlurFldValue".toLowerCase(), new _1GetBlurFldValueImpl());

		class _1GetBlurFilterImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// The ExactMatch flag comes from the DictCfg section of the login settings. When
				// it is set the whole input is one search term; otherwise it is split on single
				// spaces.
				boolean bExactMatch = VarUtil.toBoolean(LoginUIIni.getValue("DictCfg", "ExactMatch"));
				String filter = VarUtil.toString(paras[0]);
				String[] sBlurFilter;
				if (bExactMatch) {
					sBlurFilter = new String[] { filter };
				} else {
					sBlurFilter = filter.split(" ");
				}

				String sSQL = "";

				String sConnectSQL = getConnectSQL(ui.getEnv().getEnumDBType(), "'@#'");
				//对SQL中拼接的字段名字母转大写
				sConnectSQL = "UPPER(" + sConnectSQL + ")";
				// Blank terms, such as those from doubled spaces, are skipped. Each remaining term
				// is uppercased, has its single quotes doubled and becomes a LIKE '%term%' test
				// against the uppercased concatenation, and the tests are joined with or.
				for (String sFilter : sBlurFilter) {
					if (StringUtil.isBlankOrNull(sFilter)) {
						continue;
					}
					// 单引号转义，避免拼接出错误的SQL
					sSQL = sSQL + " or " + sConnectSQL + " like '%" + sFilter.toUpperCase().replace("'", "''") + "%' ";
				}

				// Removes the leading " or " (four characters). For input "ab c" the result is
				// "UPPER(...) like '%AB%'  or UPPER(...) like '%C%' ". No usable terms give an
				// empty string.
				if (sSQL.length() > 0) {
					sSQL = sSQL.substring(4);
				}

				return sSQL;
			}

			/**
			 * Chooses how the ten columns are concatenated by DB type: one case group uses the ||
			 * operator, another uses +, and the MySQL-type case uses CONCAT_WS.
			 */
			private String getConnectSQL(EnumDBType dbType, String regex) {
				String sConnectSQL = null;
				String sConnect;
				switch (dbType.get()) {
				case EnumDBType.edbtDB2_V:
				case EnumDBType.edbtOracle_V:
					sConnect = "||";
					sConnectSQL = getConnectSQL(sConnect, regex);
					break;
				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sConnect = "+";
					sConnectSQL = getConnectSQL(sConnect, regex);
					break;
				case EnumDBType.edbtMySQL_V:
					sConnectSQL = getConnectSQL4MySQL(regex);
					break;
				default:
					break;
				}
				return sConnectSQL;
			}

			/**
			 * Appends each column followed by operator, separator and operator, then trims only
			 * the last operator. With "+", the text runs s0+'@#'+s1+...+s9+'@#', ending with the
			 * separator after s9.
			 */
			private String getConnectSQL(String sConnect, String regex) {
				String sConnectSQL = "";
				String sKey;
				String[] fields = new String[] { "s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9" };
				for (String key : fields) {
					sKey = key;
					sConnectSQL += sKey + sConnect + regex + sConnect;
				}
				if (sConnectSQL.length() > 0) {
					sConnectSQL = sConnectSQL.substring(0, sConnectSQL.length() - sConnect.length()); // s0+'@#'+s1+'@#'+...+'@#'+s9
				}
				return sConnectSQL;
			}

			/**
			 * CONCAT_WS takes the separator first and places it only between the ten columns.
			 */
			private String getConnectSQL4MySQL(String regex) {
				String fields = "s0,s1,s2,s3,s4,s5,s6,s7,s8,s9";
				String sConnectSQL = "";

				sConnectSQL = "CONCAT_WS(" + regex + "," + fields + ")";
				return sConnectSQL;
			}
		}
		mapFuncImpl.put("GetBlurFilter".toLowerCase(), new _1GetBlurFilterImpl());

		class _1SetParentDocResultImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// Only a viewer with a parent changes anything; without one the code is silently
				// ignored.
				int resultCode = VarUtil.toInt(paras[0]);
				if (ui.getBillParent() != null) {
					ui.getBillParent().getBillDoc().ResultCode = resultCode;
				}
			}
		}
		mapFuncImpl.put("SetParentDocResult".toLowerCase(), new _1SetParentDocResultImpl());

		class _1SetBillDocResultImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int resultCode = VarUtil.toInt(paras[0]);
				if (ui != null) {
					ui.getBillDoc().ResultCode = resultCode;
				}
			}
		}
		mapFuncImpl.put("SetBillDocResult".toLowerCase(), new _1SetBillDocResultImpl());

		class _1SetRowHeightImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				int gridIndex = VarUtil.toInt(paras[0]);
				// Arguments are grid, mode, fixed-row index and height; all four must be present,
				// since the height is always read from the fourth. Mode 0 targets a single fixed
				// row, and any other value targets every data row.
				boolean fixrow = VarUtil.toInt(paras[1]) == 0;
				int fixrowIndex = 0;
				if (fixrow) {
					fixrowIndex = VarUtil.toInt(paras[2]);
				}
				int rowHeight = VarUtil.toInt(paras[3]);

				BillFormGrid2 grid = ui.BFUI().getGrid(gridIndex);
				if (fixrow) {
					// A positive index is used as given. Zero or a negative index counts from the
					// row count: with 20 rows, -1 gives row 19 and 0 gives row 20.
					if (fixrowIndex > 0) {
						grid.setRowHeight(fixrowIndex, rowHeight);
					} else {
						int row = grid.getRowCount() + fixrowIndex;
						grid.setRowHeight(row, rowHeight);
					}
				} else {
					BillFormTableModel2 model = ui.getBillForm().getGrid(gridIndex).getModel();
					int lastDataRow = ui.getLastDataRow(gridIndex);
					BillFormRow2 row = null;
					for (int rowIndex = ui.getFirstDataRow(gridIndex); rowIndex <= lastDataRow; rowIndex++) {
						row = model.getRowByIndex(rowIndex);
						// Rows not yet filled are loaded first so their bookmark is ready;
						// subtotal rows keep their height.
						if (row.isNeedLoadData()) {
							ui.getBillUIForm().showDtlLineByRow(gridIndex, model, rowIndex);
						}
						if (!row.bookmark.isSubTotal()) {
							grid.setRowHeight(rowIndex, rowHeight);
						}
					}
				}
			}
		}
		mapFuncImpl.put("SetRowHeight".toLowerCase(), new _1SetRowHeightImpl());

		noImpl.add("UIFind");

		class _1RefreshGridControlImpl extends UIFunctionImpl {
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ui.getBillUIForm().RefreshGridControl(VarUtil.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("RefreshGridControl".toLowerCase(), new _1RefreshGridControlImpl());

		// These handlers are registered last with lowercase keys written out. dictreeexpand
		// therefore replaces the DicTreeExpand entry added through noImpl earlier.
		mapFuncImpl.put("dictreerefresh", new DicTreeRefreshImpl());
		mapFuncImpl.put("setdictreewhereclause", new SetDicTreeWhereClauseImpl());
		mapFuncImpl.put("setdictreefilter", new SetDicTreeFilterImpl());
		mapFuncImpl.put("RefreshDictionary".toLowerCase(), new RefreshDictionaryImpl());
		mapFuncImpl.put("setdictreemask", new SetDicTreeMaskImpl());
		mapFuncImpl.put("showmulti", new ShowMultiImpl());
		mapFuncImpl.put("dictreeaddnew".toLowerCase(), new DicTreeAddNewImpl());
		mapFuncImpl.put("setformbodystyle", new SetFormBodyStyleImpl());
		mapFuncImpl.put("getmaskbybool", new GetMaskByBoolImpl());
		mapFuncImpl.put("getdicblurid", new GetDicBlurIDImpl());
		mapFuncImpl.put("getdicblurcount", new GetDicBlurCountImpl());
		mapFuncImpl.put("dictreelocate", new DicTreeLocateImpl());
		mapFuncImpl.put("getdicinresult", new GetDicInResultImpl());
		mapFuncImpl.put("dictreefindnext", new DicTreeFindNextImpl());
		mapFuncImpl.put("getdicbrowsewhereclause", new GetDicBrowseWhereClauseImpl());
		mapFuncImpl.put("getdicbrowsefilter", new GetDicBrowseFilterImpl());
		mapFuncImpl.put("getdicbrowsemask", new GetDicBrowseMaskImpl());
		mapFuncImpl.put("dictreeexpand", new DicTreeExpandImpl());
		mapFuncImpl.put("getsubtotalvalue", new GetSubTotalValueImpl());
		mapFuncImpl.put("DoThingForEachRow".toLowerCase(), new DoThingForEachRowImpl());
		mapFuncImpl.put("PopdicAddNew".toLowerCase(), new PopDicAddNewImpl());
		mapFuncImpl.put("PopdicModify".toLowerCase(), new PopDicModifyImpl());
		mapFuncImpl.put("PopdicDelete".toLowerCase(), new PopDicDeleteImpl());
		mapFuncImpl.put("DicFindConfirm".toLowerCase(), new DicFindConfirmImpl());
		mapFuncImpl.put("GetDicBlurIDByFind".toLowerCase(), new GetDicBlurIDByFindImpl());
	}

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		return eval(ui, f, paras, null);
	}

	/**
	 * Throws for an unknown name like eval does; handlers without IUIFunctionImpl2 add no
	 * dependencies.
	 */
	@Override
	public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		functionName = functionName.toLowerCase();
		IUIFunctionImpl impl = this.mapFuncImpl.get(functionName);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + functionName);
		}

		if (impl instanceof IUIFunctionImpl2) {
			((IUIFunctionImpl2) impl).parseDepend(functionName, node, globalExpProcess);
		}
	}

	/**
	 * The name is lowercased before lookup. IUIFunctionImpl2 handlers get the dependence object
	 * and do not receive the function name.
	 */
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras, IDependence dependence) throws Throwable //
	{
		f = f.toLowerCase();
		IUIFunctionImpl impl = this.mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}

		if (impl instanceof IUIFunctionImpl2) {
			return ((IUIFunctionImpl2) impl).eval(ui, paras, dependence);
		} else {
			return impl.eval(ui, f, paras);
		}
	}

	/**
	 * Returns the lowercased registered names in the TreeMap's sorted order.
	 */
	@Override
	public String[] getNames() {
		String[] keys = new String[this.mapFuncImpl.keySet().size()];
		return this.mapFuncImpl.keySet().toArray(keys);
	}

	/**
	 * Resolves the show keys in order: the saved favorite, then the table's DictBlurFields, then
	 * for new-chain-item tables the data-row columns of the grid whose expand event is "expand()",
	 * or of grid 0, and finally "Code,Name". Every call writes the favorite back: the result
	 * itself, or empty when it equals the default, ignoring case.
	 */
	public String getBlurShowKeys(Env env, String propkey) {
		String blurShowKeys = "";

		String groupPath = "ERAF_PropertyGroup";
		String favoriteKey = propkey + ".BlurShowKeys";

		if (!StringUtil.isBlankOrNull(groupPath)) {
			blurShowKeys = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
		}

		String defaultBlurShowFields = null;
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(propkey);
		if (metaTable != null) {
			defaultBlurShowFields = metaTable.DictBlurFields;
		}
		// The default used for that comparison is DictBlurFields when set, else "Code,Name",
		// trimmed.
		if (defaultBlurShowFields == null || defaultBlurShowFields.isEmpty()) {
			defaultBlurShowFields = "Code,Name";
		}
		defaultBlurShowFields = defaultBlurShowFields.trim();

		// Only the fallback path trims the value; a non-empty saved favorite is returned as
		// stored.
		if (blurShowKeys == null || "".equals(blurShowKeys)) {
			if (metaTable != null) {
				blurShowKeys = metaTable.DictBlurFields;
			}

			if (blurShowKeys == null || blurShowKeys.isEmpty()) {
				// 是否是新的字典类型
				if (metaTable != null && metaTable.isNewChainItem()) {
					blurShowKeys = "";

					// 优先选择Expand的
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

					// 取key
					String[] cols = metaGrid.rows.getDataRow().getColFieldKeys().split(";");
					// Column keys come from the data row separated by ';'. Missing fields, blank
					// column names and the id and status columns, compared ignoring case, are left
					// out, and the DB column names are joined with commas.
					for (String sKey : cols) {
						BillMetaField metaField = metaTable.MetaFields.Item(sKey);
						if (metaField != null
								&& (!("id".equalsIgnoreCase(metaField.DBColumnName)) && (!"status".equalsIgnoreCase(metaField.DBColumnName)))
								&& !StringUtil.isBlankOrNull(metaField.DBColumnName)) {
							blurShowKeys += "," + metaField.DBColumnName;
						}
					}
					// 没有找到合适的
					blurShowKeys = blurShowKeys.length() > 0 ? blurShowKeys.substring(1) : "Code,Name";

				} else {
					blurShowKeys = "Code,Name";
				}
			}

			blurShowKeys = blurShowKeys.trim();
		}

		// 判断与默认值是否相同
		if (!blurShowKeys.equalsIgnoreCase(defaultBlurShowFields)) {
			// Storing empty when the value matches the default means a default choice is kept as
			// an empty favorite; the next call resolves it to the same default again.
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, "" + blurShowKeys);
		} else {
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, "");
		}

		return blurShowKeys;
	}

	/**
	 * Same resolution and write-back as getBlurShowKeys, without the new-chain-item branch; its
	 * fallback is DictBlurFields, then "Code,Name".
	 */
	public static String getBlurQueryKeys(Env env, String propkey) {
		String blurQueryKeys = "";

		String groupPath = "ERAF_PropertyGroup";
		String favoriteKey = propkey + ".BlurQueryKeys";

		if (!StringUtil.isBlankOrNull(groupPath)) {
			blurQueryKeys = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
		}

		String defaultBlurQueryFields = null;
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(propkey);
		if (metaTable != null) {
			defaultBlurQueryFields = metaTable.DictBlurFields;
		}
		if (defaultBlurQueryFields == null || defaultBlurQueryFields.isEmpty()) {
			defaultBlurQueryFields = "Code,Name";
		}
		defaultBlurQueryFields = defaultBlurQueryFields.trim();

		if (blurQueryKeys == null || "".equals(blurQueryKeys)) {
			if (metaTable != null) {
				blurQueryKeys = metaTable.DictBlurFields;
			}

			if (blurQueryKeys == null || blurQueryKeys.isEmpty()) {
				blurQueryKeys = "Code,Name";
			}

			blurQueryKeys = blurQueryKeys.trim();
		}

		// 判断与默认值是否相同
		if (!blurQueryKeys.equalsIgnoreCase(defaultBlurQueryFields)) {
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, "" + blurQueryKeys);
		} else {
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, "");
		}

		return blurQueryKeys;
	}

	/**
	 * Arguments are the key-field key, an optional value-field key and, only when exactly three
	 * are passed, a "True" text flag that forces a reload. Always returns true; when no loaded row
	 * is current, the document is still cleared but no bill is opened.
	 */
	public static Boolean OpenBill(BillViewer oViewer, Object[] aPara) throws Throwable {
		Boolean bOpenBill = false;
		if (aPara.length == 3) {
			bOpenBill = ((String) aPara[2]).equalsIgnoreCase("True");
		}

		if (!bOpenBill) {
			String sChangeMode = oViewer.getBillDoc().paraDictionary.get("ChangeMode");
			if (sChangeMode == null) {
				sChangeMode = "";
			}

			String sGridTreeModifyRow = oViewer.getBillDoc().paraDictionary.get("GridTreeModifyRow");
			// With no force flag, a pending AddNew, Modify or ConvertStatus on the very row
			// recorded in GridTreeModifyRow skips the reload. ChangeMode is reset to empty and the
			// focus row recorded instead. The stored row goes through Integer.parseInt, so
			// non-numeric text throws.
			if ((sChangeMode.equalsIgnoreCase("AddNew") || sChangeMode.equalsIgnoreCase("Modify") || sChangeMode.equalsIgnoreCase("ConvertStatus")) && sGridTreeModifyRow != null
					&& Integer.parseInt(sGridTreeModifyRow) == oViewer.getActiveRow()) {
				// 不重新打开，只重置ChangeMode、GridTreeModifyRow
				oViewer.getBillDoc().paraDictionary.put("ChangeMode", "");
				oViewer.getBillDoc().paraDictionary.put("GridTreeModifyRow", String.valueOf(oViewer.BFUI().getFocusRow(oViewer.getActiveGrid())));
				return true;
			}
		}

		BKBookmark vBkmk = null;
		BillFormRow2 row = oViewer.getRow();
		vBkmk = row == null ? null : row.bookmark;

		if (row != null && !row.isDataLoaded()) {
			oViewer.getBillUIForm().showDtlLineByRow(oViewer.getActiveGrid(), null, oViewer.getActiveRow());
		}

		// The detail line is loaded before clearData, and the row and bookmark are read again
		// afterwards, since the clear can affect what the current row reports.
		oViewer.getBillDoc().clearData();

		// 清除数据之后再重新取得当前行的书签
		row = oViewer.getRow();
		vBkmk = row == null ? null : row.bookmark;

		BillMetaLinkedTable oTable = oViewer.getBillDoc().getMetaTable();

		// Data rows filter the main table to the chosen record. Fixed or subtotal rows clear the
		// main filter and set "1=2", which no row satisfies, on the detail tables.
		if (row != null && row.isDataHasLoaded()) {
			if (!vBkmk.isFixRow() && !vBkmk.isSubTotal()) {
				// the field to get the key(SrcID)
				BillMetaField oFld = oTable.MetaFields.Item((String) aPara[0]);
				if (aPara.length > 1) {
					Object vValue = oViewer.getValue((String) aPara[1]);

					// The value is appended as is with no quoting: column BillID and value 42 give
					// "BillID=42". A bill-ID field also sets the document's bill ID from that
					// value.
					oViewer.getBillDoc().setTableFilter(0, oFld.DBColumnName + "=" + vValue); // Only load data of the specified record of Main Table.
					if (oFld.FieldType == EBillFieldType.ebftBillID) {
						oViewer.getBillDoc().setBillID(VarUtil.toInt(vValue));
					}
				}
				for (int m = 1; m <= oTable.GetTableCount(); m++) {
					// The condition amounts to ForUpdateDB or LoadDataEveryTime; those tables get
					// an empty filter so all their rows for the bill load.
					if (oTable.PropItems.Item(m).ForUpdateDB
							|| (!oTable.PropItems.Item(m).ForUpdateDB && oTable.PropItems.Item(m).LoadDataEveryTime)) {
						oViewer.getBillDoc().setTableFilter(m, "");
					}
				}
			} else {
				if (aPara.length > 1) {
					// the field to get the key(SrcID)
					BillMetaField oFld = oTable.MetaFields.Item((String) aPara[0]);
					if (oFld.FieldType == EBillFieldType.ebftBillID) {
						oViewer.getBillDoc().setBillID(-1);
					}
				}
				// For these rows a bill-ID key field resets the bill ID to -1, but only when a
				// second argument is present.
				oViewer.getBillDoc().setTableFilter(0, "");
				for (int m = 1; m <= oTable.GetTableCount(); m++) {
					if (oTable.PropItems.Item(m).ForUpdateDB
							|| (!oTable.PropItems.Item(m).ForUpdateDB && oTable.PropItems.Item(m).LoadDataEveryTime)) {
						// 固定行或小计行不装载明细数据
						oViewer.getBillDoc().setTableFilter(m, "1=2");
					}
				}
			}

			// The focus row is recorded before the OpenBill operation runs, and the early-return
			// check above compares against this value on later calls.
			oViewer.getBillDoc().paraDictionary.put("GridTreeModifyRow", String.valueOf(oViewer.BFUI().getFocusRow(oViewer.getActiveGrid())));
			oViewer.doUIOpteration("OpenBill");
		}

		return true;
	}

	/**
	 * A formula is evaluated with its marker stripped. A numeric result picks an icon by index
	 * from BillGridTreeIcon, and any other text is treated as a name with ".gif" added, so
	 * "folder" loads "folder.gif". The icon goes on the active row of the active grid.
	 */
	public static void setTreeIcon(BillViewer oViewer, Object[] aParas) throws Throwable {
		String sIcon = VarUtil.toString(aParas[0]);
		if (BillNormal.IsFormula(sIcon)) {
			sIcon = oViewer.evaluateUIExp(sIcon.substring(1, sIcon.length())).toString();
		}
		if (BillHelper.isNumeric(sIcon)) {
			BillGridTreeIcon icon = BillGridTreeIcon.getInstance();
			oViewer.getBillForm().setRowIcon(oViewer.getActiveGrid(), oViewer.getActiveRow(), icon.getIcon(VarUtil.toInt(sIcon)));
		} else {
			BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
			oViewer.getBillForm().setRowIcon(oViewer.getActiveGrid(), oViewer.getActiveRow(), iconHelper.getIcon(sIcon + ".gif"));
		}
	}

	/**
	 * Each table from 1 up to the table count gets its default filter, evaluated first only when
	 * it carries the formula marker; plain text is set unchanged.
	 */
	public static void setTableFilter(BillViewer oViewer, String sPara) throws Throwable {
		BillDocument oDoc = oViewer.getBillDoc();
		String sDefaultFilter = "";
		for (int m = 1; m <= oDoc.getMetaTable().GetTableCount(); m++) {
			sDefaultFilter = oDoc.getMetaTable().PropItems.Item(m).getDefaultFilter();
			if (BillNormal.IsFormula(sDefaultFilter)) {
				sDefaultFilter = (String) oViewer.getUIExp().evaluate(sDefaultFilter.substring(1), "");
				oDoc.setTableFilter(m, sDefaultFilter);
			} else {
				oDoc.setTableFilter(m, sDefaultFilter);
			}
		}
	}

	/**
	 * Focus is set up again after the lock changes so it matches the grid's new state.
	 */
	public static void setGridTreeLock(BillViewer oViewer, int treeGridIndex, boolean lock) {
		oViewer.BFUI().setGridLock(treeGridIndex, lock);
		oViewer.getBillUIForm().initFocus();
	}

	/**
	 * 更新树形表
	 * 
	 * @param oViewer
	 * @param treeGridIndex
	 *            树形表Tag
	 * @param IDFldKey
	 *            ID主键的Key
	 * @param statusFldKeys
	 *            状态列的Key，通过“:”分割，前后是树形表列Key:单据表体记录Key。传Null时为不更新状态列。
	 * @throws Throwable
	 */
	public static void refreshTreeGrid(BillViewer oViewer, int treeGridIndex, String IDFldKey, String statusFldKeys) throws Throwable {
		BillMetaLinkedTable oTbl = oViewer.getBillDoc().getMetaTable();
		BillMetaField oIDFld = oTbl.MetaFields.Item(IDFldKey);
		// The ID field is looked up before this check, and -1 returns before the active grid is
		// switched.
		if (treeGridIndex == -1) {
			return; // 不需要跟新树形表，直接返回
		}
		oViewer.setActiveGrid(treeGridIndex); //切换活动表格
		BillMetaUIGrid oGrid = oTbl.MetaGrids.Item(treeGridIndex); //取得对应列为树形表的表格
		int lTreeTableIndex = oGrid.TableIndex; //取得树形表对应的实体数据表
		BillMetaField oTreeGridFld = oGrid.GridTreeField; //取得树形表列对应的元数据
		CSubTotals oSubTotals = oViewer.GetSubTotals(treeGridIndex); //取得树形表对应的小计
		String sGroupFieldKey = ""; //树的分组字段
		String[] asGroupFieldKey = new String[0];
		int nGroupCount = 0;
		Integer[] asGroupRow = new Integer[0];
		// Group keys from every subtotal are joined in order: subtotals grouped by "Region" and
		// "City" give two keys, where key m sits at tree level m+1 and asGroupRow gets one slot
		// per key.
		if (oSubTotals != null) { //如果小计不为空，说明树形表为分类汇总
			for (int i = 0; i < oSubTotals.GetSubTotalCount(); i++) { //为分组字段赋值
				BillMetaSubtotal oSubTotal = oSubTotals.GetSubTotalByIndex(i);
				if (!StringUtil.isBlankOrNull(oSubTotal.GroupFieldKeys)) {
					sGroupFieldKey += "," + oSubTotal.GroupFieldKeys; // 增加用于分组的字段
				}
			}
			if (sGroupFieldKey.length() > 0) {
				sGroupFieldKey = sGroupFieldKey.substring(1);
				asGroupFieldKey = sGroupFieldKey.split(","); //把分组字段放入到列表中
				nGroupCount = asGroupFieldKey.length;
				if (nGroupCount > 0) {
					asGroupRow = new Integer[nGroupCount];
				}
			}
		}
		BillDocument oDoc = oViewer.getBillDoc();
		BKRowSet rst = oDoc.getRst(lTreeTableIndex);
		BKRowSet rstSub = oDoc.getSubRst(treeGridIndex);
		BillFormGrid2 oTreeGrid = oViewer.BFUI().getGrid(treeGridIndex); //树形表对应的显示表格
		// A missing ChangeMode does nothing more, but the active grid has already been switched to
		// the tree grid.
		String sChangeMode = oDoc.paraDictionary.get("ChangeMode"); // 取得表单参数paraDictionary中对应的表单修改模式 ChangeMode
		if (sChangeMode == null) {
			return;
		}
		BillMetaSubtotalCollection subtotal = oDoc.getMetaTable().getUIGrid(treeGridIndex).getSubTotals();
		// A grid with subtotals needs its subtotal recordset; without one the refresh stops here.
		if (subtotal != null && subtotal.Count() > 0) {
			if (rstSub == null) {
				return;
			}
		}

		// The changed record's ID from ChangeID, -1 when absent, is later used to filter the
		// recordset on delete.
		int nChangeID = -1; // 默认为-1
		if (!StringUtil.isBlankOrNull(oDoc.paraDictionary.get("ChangeID"))) {
			nChangeID = Integer.parseInt(oDoc.paraDictionary.get("ChangeID"));
		}
		int nModifyRow = 0;
		// Dictionary tables take the changed row from DicActRow, others from GridTreeModifyRow. -1
		// means below the group header rows: first data row 1 with two group keys gives row 3.
		if (sChangeMode.equalsIgnoreCase("Delete") || sChangeMode.equalsIgnoreCase("Modify") || sChangeMode.equalsIgnoreCase("ConvertStatus")) {
			if (oDoc.getMetaTable().TableType == EBillTableType.ebttDictionary) {
				nModifyRow = VarUtil.toInt(oDoc.paraDictionary.get("DicActRow"));
			} else {
				assert (oDoc.paraDictionary.get("GridTreeModifyRow") != null);
				nModifyRow = VarUtil.toInt(oDoc.paraDictionary.get("GridTreeModifyRow"));
			}
			if (nModifyRow == -1) {
				nModifyRow = oViewer.getFirstDataRow() + asGroupFieldKey.length;
			}
		}
		// Levels are set on all rows before inserting so the tree lookups see correct levels. The
		// new row is focused in the tree column and recorded as the modified row.
		if (sChangeMode.equalsIgnoreCase("AddNew")) {
			pShowAllRowLevel(treeGridIndex, oViewer, oTreeGridFld, oIDFld); // 展开树的全部明细
			pAddGridTreeItem(oViewer, nChangeID, oIDFld, treeGridIndex, asGroupFieldKey, rstSub, oTreeGrid, oSubTotals, oTreeGridFld, rst); // 增加树形一项
			oViewer.BFUI().setFocusCell(treeGridIndex, oViewer.getActiveRow(), oViewer.getBillUIForm().pGetGridCol(oTreeGridFld), false);

			oViewer.getBillDoc().paraDictionary.put("GridTreeModifyRow", oViewer.getActiveRow());
			if (oViewer.getBillDoc().getMetaTable().TableType == EBillTableType.ebttDictionary) {
				oViewer.getBillDoc().paraDictionary.put("DicActRow", oViewer.getActiveRow());
			}
		} else if (sChangeMode.equalsIgnoreCase("Delete")) {
			// Without grouping, the detail record is deleted from the table bound to the active
			// grid first; if that fails the grid is left untouched. After removing the row, a
			// single remaining row is focused.
			if (asGroupFieldKey.length == 0) {
				oViewer.setActiveRow(nModifyRow);
				BKBookmark v = oViewer.getBookMark(); // 当前记录
				// 从子表删除
				Integer lTblIndex = oViewer.getBillDoc().getMetaTable().GetTableIndexByGridIndex(oViewer.getActiveGrid());
				if (!oViewer.getBillDoc().deleteDtl(lTblIndex, v)) {
					return;
				}
				oViewer.BFUI().removeRow(oViewer.getActiveGrid(), nModifyRow);
				int rowCount = oViewer.getActiveGridRows();
				if (rowCount == 1) {
					oViewer.BFUI().setFocusRow(oViewer.getActiveGrid(), rowCount, true);
				}
			} else {
				// Walks up from the deepest group: item row 7 under city row 5 under region row 2
				// gives asGroupRow [2, 5].
				for (int m = asGroupFieldKey.length - 1; m >= 0; m--) { //取得各级分组所在的父行
					if (m == asGroupFieldKey.length - 1) {
						asGroupRow[m] = oTreeGrid.getParentRowIndex(nModifyRow);
					} else {
						asGroupRow[m] = oTreeGrid.getParentRowIndex(asGroupRow[m + 1]);
					}
				}
				pDelGridTreeItem(oViewer, nChangeID, oIDFld, asGroupFieldKey, rst, rstSub, oTreeGrid, nModifyRow, asGroupRow, true);
			}
			// When more than one data row remains, levels are set again and the active row is
			// clamped to the last row. From row 2 on, the click event runs, and the active row is
			// moved to row 1's bookmark and then to the bookmark now at the remembered index.
			if (oViewer.getLastDataRow() > 1) {
				int lActiveRow = oViewer.getActiveRow();
				pShowAllRowLevel(treeGridIndex, oViewer, oTreeGridFld, oIDFld);
				int lLastRow = oViewer.getLastDataRow();
				if (lActiveRow > lLastRow) {
					oViewer.setActiveRow(lLastRow);
					lActiveRow = lLastRow;
				}
				if (lActiveRow >= 2 && lLastRow > 1) {
					pTreeEventClick(oViewer, treeGridIndex);
					oViewer.setActiveRowByBookMark(treeGridIndex, oViewer.getBillUIForm().getRowBookMark(treeGridIndex, 1));
					oViewer.setActiveRowByBookMark(treeGridIndex, oViewer.getBillUIForm().getRowBookMark(treeGridIndex, lActiveRow));
				}
			} else {
				oViewer.setActiveRow(oViewer.getLastDataRow());
				pTreeEventClick(oViewer, treeGridIndex);
				oViewer.BFUI().setFocusCell(treeGridIndex, 1, oViewer.getBillUIForm().pGetGridCol(oTreeGridFld), false);
			}
		} else if (sChangeMode.equalsIgnoreCase("Modify") || sChangeMode.equalsIgnoreCase("ConvertStatus")) {
			BillDocument oBillDoc = oViewer.getBillDoc();
			// Without grouping, the row named by GridTreeModifyRow is refilled in place from the
			// recordsets.
			if (asGroupFieldKey.length == 0) { //如果分组字段长度为0
				int rowIndex = VarUtil.toInt(oBillDoc.paraDictionary.get("GridTreeModifyRow"));
				oViewer.setActiveRow(rowIndex);
				pShowLineValue(treeGridIndex, rowIndex, oViewer, oGrid.getDataRow());
			} else {
				Object vCurGroupValue = null;
				Boolean bChange = false;

				// For each level from the deepest up, the group row is found and the record's
				// current group value is read from the first DB-updating table that has the
				// column. Any difference from the value shown on that group row sets bChange.
				for (int m = asGroupFieldKey.length - 1; m >= 0; m--) {
					// 从后面先开始处理，这样删除了一行或增加一行的时候，前面的不会因此而有所变化
					BillMetaField oFld = oBillDoc.getMetaTable().MetaFields.Item(asGroupFieldKey[m]);
					if (m == asGroupFieldKey.length - 1) {
						asGroupRow[m] = oTreeGrid.getParentRowIndex(nModifyRow); //取得父行索引
					} else {
						asGroupRow[m] = oTreeGrid.getParentRowIndex(asGroupRow[m + 1]);
					}
					for (int l = 1; l <= oBillDoc.getMetaTable().GetTableCount(); l++) {
						if (oBillDoc.getMetaTable().PropItems.Item(l).ForUpdateDB) { // 若果当前表为基础表
							if (oBillDoc.getRst(l).existColumn(oFld.DBColumnName)) { // 判断包含的记录集中是否由当前列名
								if (oBillDoc.getRst(l).bkIsBeforeFirst()) { // 记录集的当前行位于首行之前
									oBillDoc.getRst(l).bkFirst(); // 指向第一行
								}
								vCurGroupValue = BillHelper.ConvertValue(oBillDoc.getRst(l).bkGetObject(oFld.DBColumnName),
										oFld);
								break;
							}
						}
					}
					oViewer.setActiveRow(asGroupRow[m]);
					if (!vCurGroupValue.equals(oViewer.getValue(oFld.Key))) {
						bChange = true;
					}
				}
				// A changed group value moves the item: it is removed, along with any group rows
				// it leaves empty, and added again under the right groups. Otherwise the row is
				// refilled in place.
				if (bChange) {
					pShowAllRowLevel(treeGridIndex, oViewer, oTreeGridFld, oIDFld);
					pDelGridTreeItem(oViewer, nChangeID, oIDFld, asGroupFieldKey, rst, rstSub, oTreeGrid, nModifyRow,
							asGroupRow, false); // 删除树形一项
					pAddGridTreeItem(oViewer, nChangeID, oIDFld, treeGridIndex, asGroupFieldKey, rstSub, oTreeGrid,
							oSubTotals, oTreeGridFld, rst); // 增加树形一项
				} else {
					oViewer.setActiveRow(nModifyRow);
					pShowLineValue(treeGridIndex, nModifyRow, oViewer, oGrid.getDataRow());
					oViewer.setRowNoShown(treeGridIndex, nModifyRow);
				}
				// Reached only in the grouped branch: keys in the form "treeCol:bodyField" copy
				// the body field's value into the tree's status column on the modified row and
				// refresh its icon.
				if (sChangeMode.equalsIgnoreCase("ConvertStatus") && !StringUtil.isBlankOrNull(statusFldKeys)) {
					String[] asFlds = statusFldKeys.split(":");
					BillMetaField oGridTreeStatusFld = oViewer.getBillDoc().getMetaTable().MetaFields.Item(asFlds[0]);
					BillMetaField oStatusFld = oViewer.getBillDoc().getMetaTable().MetaFields.Item(asFlds[1]);
					oViewer.setActiveGrid(treeGridIndex);
					oViewer.setActiveRow(nModifyRow);
					oViewer.setValue(oGridTreeStatusFld.Key, true, false,
							oViewer.getBillDoc().GetFieldValueByObject(oStatusFld));
					oViewer.ShowTreeIcon(treeGridIndex, nModifyRow, oTreeGridFld);
				}

			}
		}
	}

	/**
	 * Despite its name, sets missing levels rather than expanding rows. Starting after the first
	 * data row, each row that still needs data and has level 0 or less is given one. Subtotal rows
	 * take the document's subtotal level, and data rows evaluate the tree field's LevelValue
	 * formula. The previous active grid and row are restored.
	 */
	private static void pShowAllRowLevel(Integer nGrid, BillViewer oViewer, BillMetaField oGridTreeFld, BillMetaField oIDFld) throws Throwable {
		int lR2 = oViewer.getFirstDataRow();
		int lOldActiveGrid = oViewer.getActiveGrid();
		int lOldActiveRow = oViewer.getActiveRow();
		oViewer.setActiveGrid(nGrid);
		BillFormGrid2 oTreeGrid = oViewer.BFUI().getGrid(nGrid);
		BillFormRow2 row = null;
		BillFormTableModel2 model = oTreeGrid.getModel();
		for (Integer lRow = lR2 + 1; lRow <= oViewer.getLastDataRow(); lRow++) {
			oViewer.setActiveRow(lRow);
			row = model.getRowByIndex(lRow);
			BKBookmark vBkmk = row.bookmark;
			if (row.isNeedLoadData()) {
				Integer nLevel = oTreeGrid.getRowLevel(lRow);
				if (nLevel <= 0) {
					if (vBkmk.isSubTotal()) {
						oViewer.getBillDoc().setSubtotalBkmk(nGrid, vBkmk);
						nLevel = oViewer.getBillDoc().getSubtotalLevel(nGrid);
						oViewer.BFUI().getGrid(nGrid).setRowLevel(lRow, nLevel);
					} else {
						oViewer.getBillDoc().setBookmark(oViewer.getBillDoc().getMetaTable().MetaGrids.Item(nGrid).TableIndex, vBkmk);
						nLevel = (Integer) oViewer.getUIExp().evaluate(oGridTreeFld.LevelValue, "");
						oViewer.BFUI().getGrid(nGrid).setRowLevel(lRow, nLevel);
					}
				}
			}
		}
		oViewer.setActiveGrid(lOldActiveGrid);
		oViewer.setActiveRow(lOldActiveRow);
	}

	private static void pAddGridTreeItem(BillViewer oViewer, Integer nID, BillMetaField oIDFld, int lTreeGridIndex, String[] asGroupFieldKey, BKRowSet rstSub, BillFormGrid2 oTreeGrid, CSubTotals oSubTotals, BillMetaField oTreeGridFld,
			BKRowSet rst) throws Throwable {
		// Without grouping, the new row is added after the last data row, given the level from
		// LevelValue, filled from the recordsets and given its icon.
		if (asGroupFieldKey.length == 0) {
			oViewer.setActiveRow(oViewer.getLastDataRow());
			int newRow = oViewer.addNewRow();
			Integer lLevel = oViewer.getUIExp().evaluateInt(oTreeGridFld.LevelValue, "");
			oTreeGrid.setRowLevel(newRow, lLevel);
			pShowLineValue(lTreeGridIndex, newRow, oViewer, oViewer.getMetaTable().MetaGrids.Item(lTreeGridIndex).getDataRow());
			oViewer.ShowTreeIcon(lTreeGridIndex, oViewer.getActiveRow(), oTreeGridFld);
		} else {
			Boolean bShouldAddSubTotal = false;
			BillMetaLinkedTable oTable = oViewer.getBillDoc().getMetaTable();
			BillMetaField oFld;
			Integer nParentRow = 0;
			int nModifyRow = 0;
			Integer[] asRow = null;
			// Works down the group levels, keeping nParentRow as the group row found or created
			// for the level before.
			for (int m = 0; m < asGroupFieldKey.length; m++) {
				bShouldAddSubTotal = false;
				Object vCurGroupValue = null;
				oFld = oTable.MetaFields.Item(asGroupFieldKey[m]);
				// The group value comes from the first DB-updating table that has the column,
				// moved to its first row if it sits before the first row.
				for (int l = 1; l <= oTable.GetTableCount(); l++) {
					if (oTable.PropItems.Item(l).ForUpdateDB
							&& oViewer.getBillDoc().getRst(l) != null && oViewer.getBillDoc().getRst(l).existColumn(oFld.DBColumnName)) {
						if (oViewer.getBillDoc().getRst(l).bkIsBeforeFirst()) {
							oViewer.getBillDoc().getRst(l).bkFirst();
						}
						vCurGroupValue = BillHelper.ConvertValue(oViewer.getBillDoc().getRst(l).bkGetObject(oFld.DBColumnName), oFld);
						break;
					}
				}
				if (vCurGroupValue != null) {
					String oldFilter = rstSub.getstrFilter();
					String sFilter = BillCommon.getFldFilter(oTable, oFld.Key, vCurGroupValue, App.getEnv(oViewer));
					rstSub.setFilter(sFilter);

					int rstSize = rst == null ? 0 : rst.bkSize();
					// When both recordsets hold rows after filtering by the value, the group
					// already exists. Its row is looked up under the current parent and becomes
					// the new parent.
					if (!(rstSize <= 0 || rstSub.bkSize() <= 0)) { // 分组已存在，找到对应的行
						rstSub.setFilter(oldFilter);
						// pGetRowByValue returns null when nothing matches; the null checks below
						// treat that like 0.
						nParentRow = pGetRowByValue(oViewer, lTreeGridIndex, vCurGroupValue, oFld, m + 1, nParentRow);
						continue;
					}

					// 在等级为m+1的树中找到比vCurGroupValue大一点点的节点
					// 如果找不到，需要加到当前节点的最后，或者加到grid的最后
					rstSub.setFilter(oldFilter);

					// Top-level groups are searched among rows at level m+1, nested ones among the
					// direct children of the parent. The new group goes just before the first row
					// whose value the new one precedes.
					if (nParentRow == null || nParentRow == 0) {
						asRow = oTreeGrid.getModel().getRowsByLevel(m + 1);
					} else {
						asRow = oTreeGrid.getModel().getChildrenRowIndex(nParentRow, false); // 此为单层的子集
					}
					for (int l = 0; l < asRow.length; l++) {
						oViewer.setActiveRow(asRow[l]);
						if (VarUtil.before(vCurGroupValue, oViewer.getValue(asGroupFieldKey[m]))) {
							bShouldAddSubTotal = true;
							nModifyRow = asRow[l] - 1;
							break;
						}
					}

					if (!bShouldAddSubTotal) {
						bShouldAddSubTotal = true;
						// With no later sibling, the group is appended after the last data row at
						// top level. Nested, it goes after the active row's subtree: active row 6
						// with 2 children gives row 8.
						nModifyRow = nParentRow == null || nParentRow == 0 ? oViewer.getLastDataRow() : (oViewer.getActiveRow() + oTreeGrid.getChildrenCount(oViewer.getActiveRow()));
					}

					if (bShouldAddSubTotal) {
						// The new group row is bound to a fresh subtotal bookmark, given level m+1
						// and filled from subtotal definition m.
						nParentRow = pAddSubTotalDtl(lTreeGridIndex, nModifyRow, m, vCurGroupValue, oViewer, oFld);
						BillMetaSubtotal oSubTotal = oSubTotals.GetSubTotalByIndex(m);
						oViewer.getBillDoc().setSubtotalBkmk(lTreeGridIndex, oViewer.getBookMark(lTreeGridIndex, nParentRow));
						oTreeGrid.setRowLevel(nParentRow, m + 1);
						pShowLineValue(lTreeGridIndex, nParentRow, oViewer, oSubTotal);
						oViewer.ShowTreeIcon(lTreeGridIndex, oViewer.getActiveRow(), oTreeGridFld);
					}
				}
			}

			// The item row goes after the parent's last child: parent 4 with 3 children inserts
			// after row 7. It gets the parent's level plus one, is selected and is recorded as
			// GridTreeModifyRow.
			if (nParentRow != null && nParentRow > 0) {
				int nChildSize = oTreeGrid.getChildrenCount(nParentRow); // 子节点有多少
				oTreeGrid.expandRow(nParentRow);
				oViewer.setActiveRow(nParentRow + nChildSize);

				int newRowIndex = oViewer.addNewRowAfter(lTreeGridIndex, nParentRow + nChildSize); // 在父节点的最后一个子节点之后
				oTreeGrid.setRowLevel(newRowIndex, oTreeGrid.getRowLevel(nParentRow) + 1); // 设置行的级别
				oViewer.setActiveRow(newRowIndex);
				pShowLineValue(lTreeGridIndex, newRowIndex, oViewer,
						oViewer.getBillDoc().getMetaTable().MetaGrids.Item(lTreeGridIndex).getDataRow());
				oViewer.ShowTreeIcon(lTreeGridIndex, oViewer.getActiveRow(), oTreeGridFld);
				oTreeGrid.expandRow(nParentRow);
				oTreeGrid.setSelectedRow(newRowIndex, false, true);
				oViewer.getBillDoc().paraDictionary.put("GridTreeModifyRow", newRowIndex);
			}
		}
	}

	// 显示行的值
	private static void pShowLineValue(int gridIndex, int rowIndex, BillViewer oViewer, BillMetaUIGridRow row) throws Throwable {
		// Each column takes its value from the first DB-updating recordset that has it, always
		// from that set's first row. Columns found in none get their default value if one exists,
		// and otherwise are left unchanged. Null column entries are skipped.
		BillMetaLinkedTable oTable = oViewer.getMetaTable();
		BillMetaField oFld;
		Boolean bHasSetValue = false;

		for (BillMetaField elem : row.getColFields()) {
			if (elem == null) {
				continue;
			}
			oFld = elem;
			bHasSetValue = false;
			for (int l = 1; l <= oTable.GetTableCount(); l++) {
				if (oTable.PropItems.Item(l).ForUpdateDB
						&& oViewer.getBillDoc().getRst(l).existColumn(oFld.DBColumnName)) {
					oViewer.getBillDoc().getRst(l).bkFirst();
					oViewer.setValue(gridIndex, rowIndex, oFld, false, false, true,
							oViewer.getBillDoc().getRst(l).bkGetObject(oFld.DBColumnName));
					bHasSetValue = true;
					break;
				}
			}
			if (!bHasSetValue) {
				if (oViewer.getUIExp().FldHasDefaultValue(oFld)) {
					oViewer.setValue(gridIndex, rowIndex, oFld, false, false, true, oViewer.getUIExp().FldDefaultValue(oFld));
					continue;
				}
			}
		}
	}

	/**
	 * Searches rows at the given level, or only the parent's direct children, for the first whose
	 * field value equals vCurValue. The active row is restored either way, and null means no
	 * match.
	 */
	private static Integer pGetRowByValue(BillViewer oViewer, Integer lTreeGrid, Object vCurValue, BillMetaField oFld, Integer lLevel, Integer lParentRow) throws Throwable {
		BillFormGrid2 oTreeGrid = oViewer.BFUI().getGrid(lTreeGrid);
		int lOldActiveRow = oViewer.getActiveRow();

		Integer[] asRow = null;
		if (lParentRow == null || lParentRow == 0) {
			asRow = oTreeGrid.getModel().getRowsByLevel(lLevel);
		} else {
			asRow = oTreeGrid.getModel().getChildrenRowIndex(lParentRow, false); // 此为单层的子集
		}

		for (int l = 0; l < asRow.length; l++) {
			oViewer.setActiveRow(asRow[l]);
			if (oViewer.getValue(oFld) != null && oViewer.getValue(oFld).equals(vCurValue)) {
				oViewer.setActiveRow(lOldActiveRow);
				return asRow[l];
			}
		}

		// 没有找到，返回NULL
		oViewer.setActiveRow(lOldActiveRow);
		return null;
	}

	/**
	 * 增加一行子合计
	 */
	// nRow 当前合计前一行
	private static int pAddSubTotalDtl(int gridIndex, Integer nRow, Integer lLevel, Object vCurGroupValue, BillViewer oViewer, BillMetaField oGroupFld) throws Throwable {
		// The caller passes the zero-based group index as lLevel and sets the grid level to that
		// plus one itself. The new grid row is bound to the subtotal bookmark of the document
		// record, and its index is returned.
		oViewer.setActiveRow(nRow);
		int newRow = oViewer.addNewRowAfter(gridIndex, nRow); // 在nRow之后新增一行

		oViewer.setActiveRow(newRow);

		BKBookmark bkmk = oViewer.getBillDoc().addNewSubTotal(gridIndex, lLevel, oGroupFld, vCurGroupValue, App.getEnv(oViewer));
		oViewer.getBillUIForm().setRowBookMark(gridIndex, newRow, bkmk.getSubTotalBookmark());
		return newRow;
	}

	// 删除一项
	private static void pDelGridTreeItem(BillViewer oViewer, Integer nID, BillMetaField oIDFld, String[] asGroupFieldKey, BKRowSet rst, BKRowSet rstSub,
			BillFormGrid2 oTreeGrid, Integer nModifyRow, Integer[] asGroupRow, boolean handleFocusCell) throws Throwable {
		// Both recordsets get their previous filters back at the end. When the ID filter finds no
		// record, neither the recordsets nor the grid change.
		String sRstFilter = rst.getstrFilter();
		String sFilter = oIDFld.DBColumnName + "=" + nID;
		BillDocument oBillDoc = oViewer.getBillDoc();
		rst.setFilter(sFilter);
		String sSubRstFilter = rstSub.getstrFilter();
		BillMetaField oFld = null;
		if (rst.bkSize() > 0) {
			boolean bOne = true;
			// From the deepest level up, each group holding only this item loses its subtotal
			// record, and nModifyRow climbs to that group row. The walk stops at the first group
			// with more than one child.
			for (int m = asGroupFieldKey.length - 1; m >= 0; m--) {
				if (oTreeGrid.getChildrenCount(asGroupRow[m]) > 1) {
					bOne = false;
					break;
				}
				oFld = oBillDoc.getMetaTable().MetaFields.Item(asGroupFieldKey[m]);
				rstSub.setFilter(BillCommon.getFldFilter(oBillDoc.getMetaTable(), oFld.Key, rst.bkGetObject(oFld.DBColumnName), App.getEnv(oViewer)));
				if (rstSub.bkSize() > 0) {
					rstSub.bkDeleteRow();
				}
				nModifyRow = asGroupRow[m];
			}
			// 分组下只剩这一项时，连同分组行一起删除
			if (bOne || (oTreeGrid.getChildrenCount(nModifyRow) == 1)) {
				oTreeGrid.removeAllChildrenRow(nModifyRow, false);
				oTreeGrid.removeRow(nModifyRow, false);
			} else {
				oTreeGrid.removeRow(nModifyRow, handleFocusCell);
			}
			rst.bkDeleteRow();
		}
		rst.setFilter(sRstFilter);
		rstSub.setFilter(sSubRstFilter);
	}

	/**
	 * The grid's click event may hold several expressions separated by ';'; each is evaluated in
	 * order. A null or empty event does nothing.
	 */
	private static void pTreeEventClick(BillViewer oViewer, Integer lGrid) throws Throwable {
		String sEvent = oViewer.getBillDoc().getMetaTable().MetaGrids.Item(lGrid).EventClick;
		if (sEvent != null && sEvent.length() > 0) {
			String[] asEvent = sEvent.split(";");
			for (int l = 0; l < asEvent.length; l++) {
				oViewer.getUIExp().evaluate(asEvent[l], "");
			}
		}
	}
}
