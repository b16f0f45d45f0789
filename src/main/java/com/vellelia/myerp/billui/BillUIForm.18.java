package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.BillMetaTimerTasks;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
   /**
    * 按状态设置表单单元格内容
    */
   private CellStatusManager cellStatusManager = null;

   protected IBillFormToolBar toolBar = null;

   /**
    * Evaluates the task's UI expression through the form's viewer on each tick.
    */
   public static class BillUITimerAction implements ITimerAction {
      private int _timerID;
      private String _action = "";
      private BillUIForm _uiForm = null;
      private int _taskKey = 0;

      BillUITimerAction(BillUIForm uiForm, String action, int taskKey) {
         this._uiForm = uiForm;
         this._action = action;
         this._taskKey = taskKey;
      }

      void setTimerID(int timerID) {
         this._timerID = timerID;
      }

      int getTimerID() {
         return this._timerID;
      }

      int getTaskKey() {
         return this._taskKey;
      }

      @Override
      public void doAction() throws Throwable {
         // Does nothing when the action is empty or no viewer is attached, e.g. a tick arriving
         // after clear.
         if (!_action.isEmpty() && this._uiForm != null && this._uiForm.getBillViewer() != null) {
            this._uiForm.getBillViewer().evaluateUIExp(this._action);
         }
      }
   }

   protected BillViewer billViewer;
   protected BillForm billForm;
   private int mlActiveGrid = 0;

   private HashMap<Integer, BillUITimerAction> mapTimerAction = null;
	private  IBillViewerMgr _viewerMgr = null;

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
                  if (((BillMetaField) (oTable.MetaFields.Item(sColKey))).ControlObj != null) {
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
}
