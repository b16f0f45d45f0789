package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.RunnableNoThrow;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import java.util.BitSet;
import javax.swing.JComponent;

/**
 * This is a bill form container that forwards form events to its BillViewer.
 */
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
    protected BillViewer billViewer;
    protected BillForm billForm;

    /**
     * This is indexed by grid number. needDynamicData fills only grids whose bit is set, while
     * ensureGridLoadData refreshes a grid whose bit is clear.
     */
    public BitSet isGridLoadData = new BitSet();

    /**
     * Handles BillForm events by evaluating the bill's expressions on the viewer. Errors are shown
     * in an error box, not propagated, except where a method declares Throwable.
     */
    class Handle implements BillFormListener {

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
            String control = name;
            oFld = billViewer.getMetaTable().MetaFields.Item(control);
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
                case 0:
                case 18:
                    sDictOwnerData = oFld.getMetaUITextBox().DictOwnerData;
                    break;
                case 19:
                    sDictOwnerData = oFld.getMetaUITextButton().DictOwnerData;
                    break;
                case 8:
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

    }
}
