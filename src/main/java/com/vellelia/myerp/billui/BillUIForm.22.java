package com.vellelia.myerp.billui;

import com.vellelia.myerp.Favorite.FavoriteGridColumnTool;
import com.vellelia.myerp.Favorite.FavoriteSizeTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.RunnableNoThrow;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.logging.Logger;

// Bill UI form. Its Handle listener reacts to grid and dictionary events of the bill form,
// resolves dictionaries for fields and cells, and forwards clicks, unit changes and tooltips
// to the viewer.
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	/**
	 * Receives a fine-level message for each unit change that is handled.
	 */
	private static final Logger eventLog;

	/*
	 * 底层抽象界面
	 */
	protected BillViewer billViewer;
	protected BillForm billForm;


	/**
	 * While true, unit changes from the bill form are ignored.
	 */
	public boolean mbLoading = false;

	/**
	 * Listener for the bill form. It resolves dictionaries for head fields and grid cells, saves
	 * grid layout changes as favourites, and passes clicks, edits and tooltips to the viewer.
	 */
	class Handle implements BillFormListener {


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
		public void isTransFocusCellAllowed(int girdIndex, int rowIndex,
				int columnIndex, RefParameter<Boolean> allowed) {
			BillMetaField oFld = BillUIForm.this.pGetGridField(girdIndex, columnIndex);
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
	}

}
