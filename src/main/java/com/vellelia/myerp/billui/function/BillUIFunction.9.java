package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.JExportTypeDialog;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expression.ExpressionTranslater;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;
import net.sf.json.JSONObject;

public class BillUIFunction implements IUIFunction, IUIFunction2
{
    /**
     * Copies a server file, addressed relative to the config path, into the local temp directory.
     * paras[1] defaults to true, and when it is false nothing is done. paras[2] defaults to false,
     * and true forces a download even if a temp copy exists. Always returns true, also when the
     * server has no such file.
     */
    public class DownLoadFileImpl implements IUIFunctionImpl
    {

        // 获取附件管理器
        private IAttachmentMgr attachmentMgr;

        public DownLoadFileImpl()
        {
            attachmentMgr = Factories.createAttachmentMgr(null);
        }

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            byte[] bytes;
            Env env = App.getEnv(ui);
            // Concatenating with "" turns a null first parameter into the text "null" instead of
            // throwing.
            String absFileName = "" + paras[0];
            boolean bTmpPath = true;

            if (paras.length > 1)
            {
                bTmpPath = VarUtil.toBoolean(paras[1]);
            }

            boolean keepNew = false;
            if (paras.length > 2)
            {
                keepNew = VarUtil.toBoolean(paras[2]);
            }

            if (bTmpPath)
            {
                String filePath = App.getTmpPath() + File.separator + absFileName;
                File file = new File(filePath);
                if (file.exists() && !keepNew)
                {
                } else
                {
                    bytes = null;
                    try
                    {
                        // A failed download is handled like an empty file: it is logged and the
                        // call still returns true.
                        bytes = BKMSysBase.downLoadAbsFile(App.getConfigPath(env) + absFileName, env);
                    } catch (Throwable e)
                    {
                        bytes = null;
                    }

                    if (bytes == null || bytes.length == 0)
                    {
                        DebugUtil.error(">服务器上没有此文件:" + absFileName);
                        return true;
                    }

                    File newFile = new File(filePath);

                    FileUtil.writeFile(bytes, newFile);

                    // On the web middle tier the written file is pushed to the client, through the
                    // attachment manager when one was created and otherwise through
                    // AttachmentUtil.
                    if (App.isWebMid())
                    {
                        if (attachmentMgr != null)
                        {
                            attachmentMgr.writeWebCommand(env, filePath);
                            return true;
                        } else
                        {
                            AttachmentUtil.writeWebCommand(newFile);
                            return true;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Fetches a file and opens it. The name is tried first as a local path, then under the temp
     * directory. paras[1] forces a fresh download. paras[2] also forces one and saves the copy
     * under a time-stamped name.
     */
    @Deprecated
    public class OpenFileImpl implements IUIFunctionImpl
    {
        // 获取附件管理器
        private IAttachmentMgr attachmentMgr;

        public OpenFileImpl()
        {
            attachmentMgr = Factories.createAttachmentMgr(null);
        }

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            byte[] bytes;
            Env env = App.getEnv(ui);
            String absFileName = "" + paras[0];
            boolean keepNew = false;

            if (paras.length > 1)
            {
                keepNew = VarUtil.toBoolean(paras[1]);
            }

            boolean needTempName = false;
            if (paras.length > 2)
            {
                needTempName = VarUtil.toBoolean(paras[2]);
                // A time-stamped copy implies keepNew, so it is always downloaded fresh and never
                // reuses an existing local file.
                keepNew = needTempName;
            }

            String fileName = absFileName;
            File file = new File(absFileName);
            if (!file.exists())
            {
                fileName = App.getTmpPath() + File.separator + absFileName;
                file = new File(fileName);
            }

            if (file.exists() && !keepNew)
            {
            } else
            {
                bytes = null;
                try
                {
                    bytes = BKMSysBase.downLoadAbsFile(App.getConfigPath(env) + absFileName, env);
                } catch (Throwable e)
                {
                    bytes = null;
                }

                if (bytes == null || bytes.length == 0)
                {
                    // On the web middle tier a missing server file still sends the client a
                    // command for the local path instead of logging an error.
                    if (App.isWebMid() && attachmentMgr != null)
                    {
                        attachmentMgr.writeWebCommand(env, file.getPath());
                        return true;
                    } else
                    {
                        DebugUtil.error(">服务器上没有此文件:" + absFileName);
                        return true;
                    }
                }

                if (needTempName)
                {
                    // Slashes are turned into backslashes so that a single lastIndexOf finds the
                    // last separator of either kind, leaving only the bare file name.
                    absFileName = absFileName.replace("/", "\\");
                    int nLast = absFileName.lastIndexOf("\\");
                    absFileName = absFileName.substring(nLast + 1);
                    nLast = absFileName.lastIndexOf(".");
                    // The name must contain a dot, because a lastIndexOf result of -1 makes
                    // substring(0, -1) throw. "report.xls" becomes "report" plus a 14-digit
                    // timestamp plus ".xls".
                    String tempFile = absFileName.substring(0, nLast) + DateUtil.format(new Date(), "yyyyMMddHHmmss") + absFileName.substring(nLast);
                    fileName = App.getTmpPath() + File.separator + tempFile;
                }
                File filePath = new File(fileName);
                FileUtil.writeFile(bytes, filePath);
                file = filePath;
            }

            if (App.isWebMid())
            {
                if (attachmentMgr != null)
                {
                    attachmentMgr.writeWebCommand(env, file.getPath());
                    return true;
                } else
                {
                    AttachmentUtil.writeWebCommand(file);
                }
            } else
            {
                // On the desktop the file is handed to cmd /c so it opens with its associated
                // program. The quotes keep a path containing spaces as a single argument.
                String str = "cmd /c \"" + file.getPath() + "\"";
                Runtime.getRuntime().exec(str);
            }
            return true;
        }
    }

    /**
     * Sums paras[0] over the rows of the active grid whose fields, listed in paras[1] separated by
     * ";", equal the values at the same positions in paras[2]. The value list needs at least as
     * many entries as the field list. The active row moves while scanning and is restored
     * afterwards.
     */
    public class GetUISumValueByFilterImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int nOldRow = ui.getActiveRow();
            String fldName = VarUtil.toString(paras[0]);
            String[] aFilterFld = StringUtil.split(VarUtil.toString(paras[1]), ";");
            String[] aFilterFldValue = StringUtil.split(VarUtil.toString(paras[2]), ";");
            BigDecimal vSumValue = BigDecimal.ZERO;
            boolean bMeetFilter = false;
            BillMetaField oFld = null;
            // The bound is inclusive, so getActiveGridRows is taken as the last row index.
            for (int i = ui.getFirstDataRow(); i <= ui.getActiveGridRows(); i++)
            {
                ui.setActiveRow(i);
                bMeetFilter = true;
                for (int j = 0; j < aFilterFld.length; j++)
                {
                    oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(aFilterFld[j]);
                    // Both sides go through ConvertValue with the field's type, so the filter text
                    // "1" can match a numeric cell value of 1.
                    if (!BillHelper.ConvertValue(ui.getValue(aFilterFld[j]), oFld).equals(BillHelper.ConvertValue(aFilterFldValue[j], oFld)))
                    {
                        bMeetFilter = false;
                        break;
                    }
                }
                if (bMeetFilter)
                {
                    vSumValue = vSumValue.add(VarUtil.toBigDecimal(ui.getValue(fldName)));
                }
            }
            ui.setActiveRow(nOldRow);
            return vSumValue;

        }

    }

    /**
     * Sums a child-table field over the rows linked to the active row of the parent grid, matched
     * through the parent's primary field and the relation field.
     */
    private class UISumValueSonGridImpl implements IUIFunctionImpl, IUIFunctionImpl2, IFunctionParseDepend
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            return eval(ui, paras, null);
        }

        @Override
        public Object eval(BillViewer ui, Object[] paras, IDependence dependItems) throws Throwable
        {
            BillMetaLinkedTable metaTable = ui.getMetaTable();
            String fldKey = VarUtil.toString(paras[0]);
            BillMetaField fld = metaTable.MetaFields.ItemNotNull(fldKey);
            if (dependItems != null)
            {
                // Recording the summed field as a dependency lets the expression be re-evaluated
                // when that field changes; the plain eval passes null and records nothing.
                dependItems.addDependItem(fld);
            }
            BillMetaTablePropItem propItem = metaTable.getTablePropItem(fld.getDBLocation());
            BillMetaField parentPrimaryField = propItem.parent.GetPrimaryField();
            int parentGridIndex = parentPrimaryField.GridIndex;
            int activeRowIndex = ui.getActiveRow(parentGridIndex);
            // The parent key is appended unquoted, so a relation column "SOID" with parent key 42
            // gives the filter "SOID=42".
            String filter = propItem.parentRelationField.getDBColumnName() + "=" + ui.getUIValue(parentPrimaryField, activeRowIndex);

            return ui.getBillDoc().getSumValue(fldKey, filter);
        }

        @Override
        public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable
        {
            globalExpProcess.setChildIsDepend(node, 0);
        }

    }

    public class LoopImpl implements IUIFunctionImpl
    {
        @Override
        // {WHILE;Expression;UIExpression}
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            // The condition is re-evaluated on each pass, so the loop ends only once the UI
            // expression changes state that makes it false.
            while (ui.evaluateBooleanExp(VarUtil.toString(paras[0]), "", true))
            {
                ui.evaluateUIExp(VarUtil.toString(paras[1]));
            }
            return true;
        }
    }

    /**
     * Dictionaries always export in batch mode keyed by "Code", without asking. Other tables show
     * a dialog, and cancelling it exports nothing.
     */
    public class CreateExcelTemplateImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String saveUIOpt = paras.length > 0 ? paras[0].toString() : "";
            String primaryKey = paras.length > 1 ? paras[1].toString() : "";
            String sFields = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

            boolean bBatch = false;

            BillMetaLinkedTable oTable = ui.getMetaTable();

            if (oTable.TableType != EBillTableType.ebttDictionary)
            {
                JExportTypeDialog dlg = new JExportTypeDialog(null, "导出模板类型选择：");
                dlg.init();
                dlg.setVisible(true);

                if (dlg.isCobfirmed())
                {
                    bBatch = dlg.isBatchExport();
                    // Single export always uses the bill ID field. Batch export prefers an
                    // explicit primaryKey, then "No" if the head has that field, and otherwise
                    // keeps the bill ID field.
                    String relationalKey = oTable.getBillIDField().Key;
                    if (bBatch)
                    {
                        if (!StringUtil.isBlankOrNull(primaryKey))
                        {
                            relationalKey = primaryKey;

                        } else if (ui.getMetaTable().TableType == EBillTableType.ebttDictionary)
                        {
                            relationalKey = "Code";
                        } else if (ui.getMetaTable().HeadFields.exists("No"))
                        {
                            relationalKey = "No";
                        }
                    }
                    ModExcel.exportExcelTemplate(ui, null, bBatch, relationalKey, saveUIOpt, sFields);
                }
            } else
            {
                ModExcel.exportExcelTemplate(ui, null, true, "Code", saveUIOpt, sFields);
            }

            return true;
        }
    }

    public class WageExpressionInputImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            // The modal dialog cannot run on the web middle tier, so the call fails with error
            // 12345.
            if (App.isWebMid())
            {
                throw new BKError(12345, f, "Web版本不支持WageExpressionInput等模态窗口公式或子操作，请修改配置。");
            }

            String expressionFieldKey = VarUtil.toString(paras[0]);
            String expressionDesFieldKey = VarUtil.toString(paras[1]);
            String dicWageType = "WageType";
            String dicWageItem = "WageItem";
            String dicDepartment = "Department";
            // Beyond two parameters, all five must be given, because paras[3] and paras[4] are
            // read without a length check.
            if (paras.length > 2)
            {
                dicWageType = VarUtil.toString(paras[2]);
                dicWageItem = VarUtil.toString(paras[3]);
                dicDepartment = VarUtil.toString(paras[4]);
            }
            // The cast requires the expression field to hold a String or null.
            String expression = (String) ui.getValue(expressionFieldKey);
            int wageItemID = VarUtil.toInt(ui.getValue("ID"));
            int wageTypeID = VarUtil.toInt(ui.getValue("WageTypeID"));
            WageExpressionInputDialog dlg = new WageExpressionInputDialog(ui, expression, dicWageType, dicWageItem, dicDepartment, wageItemID, wageTypeID);
            if (dlg.isAffirm())
            {
                // Both the edited expression and its translated form are written only when the
                // dialog is affirmed.
                expression = dlg.getExpression();
                ui.setValue(expressionFieldKey, expression);
                expression = dlg.getTransferExpression();
                ui.setValue(expressionDesFieldKey, expression);
            }
            return true;
        }
    }

    /**
     * Appends a row to grid paras[3] for each formula in WageFormula.xml whose Type equals
     * paras[4]. Name, caption and result go into the columns named by paras[0] to paras[2]. Only
     * the active grid is restored afterwards.
     */
    public class AddWageFormula4ExpressionInputImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String sName = VarUtil.toString(paras[0]);
            String sCaption = VarUtil.toString(paras[1]);
            String sFormulaResult = VarUtil.toString(paras[2]);
            int lOldGrid = ui.getActiveGrid();
            int lGrid = VarUtil.toInt(paras[3]);
            int lFormulaType = VarUtil.toInt(paras[4]);
            ui.setActiveGrid(lGrid);
            int nRow = -1;
            FormulaCollection formulas = ExpressionTranslater.getFormulaData("WageFormula.xml").getFormulaCollection();
            BillUIForm uiForm = ui.getBillUIForm();
            for (int i = 0; i < formulas.Count(); i++)
            {
                Formula formula = (Formula) formulas.Item(i);

                if (lFormulaType == formula.Type)
                {
                    nRow = uiForm.insertNewRowAfter(lGrid, -1);
                    ui.setActiveRow(nRow);
                    ui.setValue(sName, formula.Name);
                    ui.setValue(sCaption, formula.Caption);
                    ui.setValue(sFormulaResult, formula.Result);
                }
            }
            ui.setActiveGrid(lOldGrid);
            return true;
        }
    }

    /**
     * Builds combo box items as "caption,value" pairs joined by ";", read from the dictionary's
     * children of 0. Two entries give "A,1;B,2", and an empty dictionary gives "". Passing a
     * second parameter requires a third as well.
     */
    public class Dic2ComboBoxImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String sDicKey = VarUtil.toString(paras[0]);
            String sValue = "ID";
            String sCaption = "Name";

            if (paras.length > 1)
            {
                sValue = VarUtil.toString(paras[1]);
                sCaption = VarUtil.toString(paras[2]);
            }

            IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDicKey);
            Integer[] IDs = (Integer[]) oDic.getChildren(0, null, EnumItemMatchMask.eimmAll);

            String ret = "";
            for (int i = 0; i < IDs.length; i++)
            {
                String tmp = oDic.getFieldValue(IDs[i].intValue(), sCaption) + "," + oDic.getFieldValue(IDs[i].intValue(), sValue) + ";";
                ret += tmp;
            }
            if (ret.isEmpty())
            {
                return ret;
            }
            // Drops the trailing ";" left by the loop.
            return ret.substring(0, ret.length() - 1);
        }
    }

    public class ShowSliderImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String value = "" + paras[0];
            if (App.isWebMid())
            {
                // On the web middle tier, progress is reset to 0 and a showslider command is
                // queued on the current context for the client.
                WebBillViewerContainer.setProgress(ui.getClientID(), ui.getContextID(), 0);
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", "showslider");
                cmd.put("contextID", ui.getContextID());
                cmd.put("tip", value);
                cmd.put("showslider", true);
                IContext context = ContextUtil.get();
                CommonApp.addCommands(context, cmd);
            } else
            {
                ui.showSlider(value);
            }
            return true;
        }
    }

    public class HideSliderImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            if (App.isWebMid())
            {
                // On the web middle tier, setting progress to 100 is the only step taken, and no
                // command is queued.
                WebBillViewerContainer.setProgress(ui.getClientID(), ui.getContextID(), 100);
            } else
            {
                ui.hideSlider();
            }
            return true;
        }
    }

    /**
     * Clears the rows behind a grid, rebuilds them with a fresh ExpandBill, then redisplays. Both
     * optional flags default to true.
     */
    public class ReExpandImpl implements IUIFunctionImpl
    {
        // {REEXPAND;GridIndex;ShowWholeBill;DelAll}
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int nGrid = VarUtil.toInt(paras[0]);
            boolean bShowWholeBill = true;
            if (paras.length > 1)
            {
                bShowWholeBill = VarUtil.toBoolean(paras[1]);
            }
            boolean bDeleteRst = true;
            if (paras.length > 2)
            {
                bDeleteRst = VarUtil.toBoolean(paras[2]);
            }

            if (bDeleteRst)
            {
                int lTblIndex = ((BillMetaUIGrid) (ui.getBillDoc().getMetaTable().MetaGrids.Item(nGrid))).TableIndex;
                BKRowSet rst = ui.getBillDoc().getRst(lTblIndex);
                // Each row is marked deleted and then stepped past, and bkUpdateBatch applies all
                // deletions together.
                rst.bkFirst();
                while (!rst.bkIsAfterLast())
                {
                    rst.bkDeleteRow();
                    rst.bkNext();
                }
                rst.bkUpdateBatch();
            }

            int lTblIndex = ui.getBillDoc().getMetaTable().GetTableIndexByGridIndex(nGrid);
            BKRowSet rst = ui.getBillDoc().getRst(lTblIndex);
            // A grid whose table has no row set skips this clearing step.
            if (rst != null)
            {
                rst.bkFirst();
                while (!rst.bkIsAfterLast())
                {
                    rst.bkDeleteRow();
                    rst.bkNext();
                }
                rst.bkUpdateBatch();
            }
            ui.expandBill = new ExpandBill();
            ui.expandBill.expandBill(ui);

            // True reopens the whole bill. False refreshes only this grid, which becomes the
            // active one.
            if (bShowWholeBill)
            {
                ui.getBillUIForm().openBill();
            } else
            {
                ui.setActiveGrid(nGrid);
                ui.getBillUIForm().gridRefresh(true, false);
            }
            return true;
        }
    }

    /**
     * Toggles the selection field between 0 and 1 on every row of the active grid whose cell
     * exists and is enabled. Returns false when there are no bookmarks.
     */
    public class SelectReverse implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int gridIndex = ui.getActiveGrid();
            Vector<BKBookmark> bkmks = ui.getAllBookmark(gridIndex, false, true);
            if (bkmks == null)
            {
                return false;
            }
            String sKey = "Select";
            // The field key comes from paras[1], not paras[0]; with fewer than two parameters the
            // "Select" field is used.
            if (paras.length > 1)
            {
                sKey = paras[1].toString();
            }
            BillForm billForm = ui.BFUI();
            BillUIForm uiForm = ui.getBillUIForm();
            BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
            int colIndex = uiForm.getGridColumnIndexByField(gridIndex, metaField);
            for (BKBookmark bkmk : bkmks)
            {
                int iRow = ui.setActiveRowByBookMark(gridIndex, bkmk);
                if (uiForm.existField(gridIndex, iRow, metaField, bkmk))
                {
                    ui.setRowNoShownEtc(gridIndex, iRow, bkmk);
                    if (billForm.getCellEnable(gridIndex, iRow, colIndex))
                    {
                        // Only an Integer 1 counts as selected, and any other value is set to 1.
                        int value = ui.getValue(metaField).equals(Integer.valueOf(1)) ? 0 : 1;
                        ui.setValue(gridIndex, iRow, metaField, false, false, true, Integer.valueOf(value));
                    }
                }
            }
            return true;
        }
    }

    /**
     * Sums a field over the data rows of its own grid, whichever grid is active, skipping null
     * cells. The active grid and row are put back afterwards.
     */
    public class SumValueUIImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            BigDecimal vResult = BigDecimal.ZERO;
            String key = VarUtil.toString(paras[0]);
            BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
            int lNewGrid = oFld.GridIndex;
            int lOldGrid = ui.getActiveGrid();
            int lOldActiveRow = ui.getActiveRow();
            ui.setActiveGrid(lNewGrid);
            int nRow = ui.getFirstDataRow();
            for (int i = nRow; i <= ui.getLastDataRow(); i++)
            {
                ui.setActiveRow(i);
                if (ui.getValue(oFld) != null)
                {
                    Object value = ui.getValue(oFld);
                    BigDecimal v2 = VarUtil.toBigDecimal(value);
                    vResult = vResult.add(v2);
                }
            }
            // The grid is restored before the row, so the saved row index applies to the grid it
            // was taken from.
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldActiveRow);
            return vResult;
        }
    }
}
