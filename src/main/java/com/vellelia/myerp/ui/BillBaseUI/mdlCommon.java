/*
 * Static helpers shared by bill screens fall into three groups. The CMidEntry wrappers serialize a
 * BillDocument with saveToStr and call a named method on the middle-tier class
 * BillBaseMid_CMidEntry through ERARequest, returning its boolean reply. The grid routines walk
 * the rows of a BillViewer by moving its active grid and row, reading values with getValue or
 * evaluating UI expressions on each row; many of them save the active grid and row first and put
 * them back afterwards. The checks and lookups build SQL text, run it through
 * BillMidLib.MBillContext_DBQuery, and report failure by returning false, throwing BKError or
 * RuntimeException, or showing a dialog.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.VelleliaERACost.Period;
import com.vellelia.myerp.ui.PeriodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 通用函数模块，所有模块共享
 */

public class mdlCommon {
    /**
     * Request subclass that fixes the dispatcher class name passed to the Request constructor.
     * Each wrapper below then supplies only the remote class, the method name and the environment,
     * in the constructor's argument order.
     */
    private static class ERARequest extends Request {
        ERARequest(Env env, String className, String methodName) {
            super(
                className, methodName
                , "com.vellelia.myerp.midera.MidDispatchERA", env);
        }

    }

    /** 将值转为SQL字符串常量内容，单引号加倍 */
    private static String sqlQuote(Object value) {
        // String.valueOf turns a null value into the text null, which is then quoted like any
        // other value. Each single quote is doubled so the value can sit inside a quoted SQL
        // literal, e.g. O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Passes the serialized bill as parameter 0 and the string array as parameter 1. The return
     * slot is declared with addReturnBoolean before request() is sent, and getReturnValue is read
     * only after request() has run. Every CMidEntry wrapper in this class follows that same order.
     */
    public static Boolean CMidEntry_B_CreateEstimation(final Env env, final BillDocument oDoc, final String[] avPara) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_CreateEstimation");
        // The whole document, head and grids, travels as one string produced by saveToStr; the
        // middle tier works on that copy, not on the live viewer.
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, avPara);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Same call pattern as the estimation wrapper, with only the serialized bill as parameter 0.
     */
    public static Boolean CMidEntry_B_BillArriveChargeBack(final Env env, final BillDocument oDoc) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_BillArriveChargeBack");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Unlike CMidEntry_B_CreateEstimation, the second parameter here is a single string rather
     * than a string array.
     */
    public static Boolean CMidEntry_B_CreateChargeBackByEstimation(final Env env, final BillDocument oDoc, final String avPara) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_CreateChargeBackByEstimation");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, avPara);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Sends the serialized bill plus the two bill type IDs as parameters 1 and 2, in that order;
     * swapping them would swap the in and out types on the remote side.
     */
    public static Boolean CMidEntry_B_CreateDummyStock(final Env env, final BillDocument oDoc,
            final int lDummyInTypeID, final int lDummyOutTypeID) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_CreateDummyStock");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lDummyInTypeID);
        r.addPara(2, lDummyOutTypeID);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Parameter 1 is the bill ID and parameter 2 the stock type, passed as integers exactly as
     * given.
     */
    public static Boolean CMidEntry_B_SetStockOutByReturn(final Env env, final BillDocument oDoc, final int lBillID,
            final int sStockType) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_SetStockOutByReturn");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lBillID);
        r.addPara(2, sStockType);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Same parameter layout as CMidEntry_B_SetStockOutByReturn: serialized bill, bill ID, stock
     * type.
     */
    public static Boolean CMidEntry_B_SetToManageBySaleOut(final Env env, final BillDocument oDoc, final int lBillID,
            final int sStockType) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_SetToManageBySaleOut");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lBillID);
        r.addPara(2, sStockType);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * Same parameter layout as the two methods above, aimed at the B_SetStockOutBySaleReturn
     * remote method.
     */
    public static Boolean CMidEntry_B_SetStockOutBySaleReturn(final Env env, final BillDocument oDoc, final int lBillID,
            final int sStockType) {
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry",
            "B_SetStockOutBySaleReturn");
        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lBillID);
        r.addPara(2, sStockType);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());
    }

    /**
     * 获得多选值的个数
     * 
     * @param oUIDoc
     *            当前viewer
     * @param para
     *            [多选Grid索引，多选字段key，是否累计各行]
     * @return 返回多选值个数
     * @throws Throwable
     */
    public static int GetMultiItemCount(BillViewer oUIDoc, Object[] para) throws Throwable {
        // The active grid and row are saved so the cursor can be put back after the rows have been
        // visited.
        int lOldGrid = oUIDoc.getActiveGrid();
        int lOldRow = oUIDoc.getActiveRow();

        // para must carry at least the grid index and the field key; a third element, the subtotal
        // flag, is optional and defaults to false.
        if (para.length < 2) {
            throw new RuntimeException("参数设置错误！");
        }

        int lActiveGrid = VariantConvertor.toInt(para[0]);
        BillMetaField oFld = null;
        // The field is found by a case-insensitive scan of the metadata keys; the first match
        // wins.
        for (BillMetaField oField : oUIDoc.getMetaTable().MetaFields.values()) {
            if (oField.Key.equalsIgnoreCase(VariantConvertor.toString(para[1]))) {
                oFld = oField;
                break;
            }
        }

        Boolean bSubTotal = false;
        if (para.length > 2) {
            bSubTotal = VariantConvertor.toBoolean(para[2]);
        }

        // Switching the grid here also decides which grid's current row is read in the
        // single-value branch.
        oUIDoc.setActiveGrid(lActiveGrid);

        int lItemCount = 0;
        // 表格且需累计时，合计各行的多选个数
        if (lActiveGrid >= 0 && bSubTotal) {
            if (bSubTotal) {
                // The loop runs from getFirstDataRow through getGridRows inclusive. Rows holding
                // "A;B" and "C" add up to 2 + 1 = 3.
                for (int lRow = oUIDoc.getFirstDataRow(); lRow <= oUIDoc.getGridRows(lActiveGrid); lRow++) {
                    oUIDoc.setActiveRow(lRow);
                    String[] asItemValue = StringUtil.split(VariantConvertor.toString(oUIDoc.getValue(oFld.Key)), ";");
                    lItemCount += asItemValue.length;
                }
            }
        } else {
            // 只计算当前值的多选个数
            String[] asItemValue = StringUtil.split(VariantConvertor.toString(oUIDoc.getValue(oFld.Key)), ";");
            lItemCount = asItemValue.length;
        }
        // The saved grid and row are restored before returning, so callers see the viewer as they
        // left it.
        oUIDoc.setActiveGrid(lOldGrid);
        oUIDoc.setActiveRow(lOldRow);
        return lItemCount;
    }

    /**
     * 行检测条件
     * 
     * @param oUIDoc
     *            当前UIdoc
     * @param para
     *            [表格索引,行检查条件,错误说明,是否每条错误都提示]
     * @return true:检查通过 否则检查不通过
     * @throws Throwable
     */
    public static Boolean RowsCheck(BillViewer oUIDoc, Object[] para) throws Throwable {
        // The cursor is saved here but is put back only on the passing path; a throw leaves it on
        // the row where the check stopped.
        int lOldGrid = oUIDoc.getActiveGrid();
        int lOldRow = oUIDoc.getActiveRow();

        // para layout: [grid index, boolean UI expression, error text, throw-per-row flag]; the
        // last two are optional.
        if (para.length < 2) {
            throw new RuntimeException("参数设置错误！");
        }
        int lActiveGrid = VariantConvertor.toInt(para[0]);
        oUIDoc.setActiveGrid(lActiveGrid);
        String sErrDes = "";
        if (para.length > 2) {
            sErrDes = VariantConvertor.toString(para[2]);
        } else {
            sErrDes = "";
        }

        Boolean bEachErr = false;
        if (para.length > 3) {
            bEachErr = VariantConvertor.toBoolean(para[3]);
        }

        Boolean bNotHasErr = true;
        String sErrRow = "";
        int lRowBkmk;
        // Visits every row from the first data row through the last row of the chosen grid.
        for (int lRow = oUIDoc.getFirstDataRow(); lRow <= oUIDoc.getGridRows(lActiveGrid); lRow++) {
            oUIDoc.setActiveRow(lRow);
            BKBookmark bkmk = oUIDoc.getBookMark(lActiveGrid, lRow);
            // A bookmark whose text is not numeric is mapped to -1. Those rows, rows with a
            // bookmark of 0 or less, and subtotal or fixed rows are all skipped.
            lRowBkmk = (StringUtil.isNumeric(bkmk.toString()) ? bkmk.getI() : -1);
            if (lRowBkmk <= 0 || bkmk.isSubTotal() || bkmk.isFixRow()) {
                continue;
            }
            // para[1] is evaluated as a UI expression against the active row; a false result marks
            // the row as failing.
            Boolean bErr = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(VariantConvertor.toString(para[1])));
            if (!bErr) {
                // Reported row numbers are lRow - 1. Failures at rows 3 and 5 build ",2,4", and
                // the leading comma is stripped below to give "2,4".
                sErrRow = sErrRow + "," + (lRow - 1);

                // With the per-row flag set, the first failing row throws at once and later rows
                // are not checked.
                if (bEachErr) {
                    throw new BKError((lRow - 1) + " 行错误:" + sErrDes);
                }

                bNotHasErr = false;
            }
        }

        if (sErrRow.length() > 0) {
            sErrRow = StringUtil.mid(sErrRow, 1);
        }

        // Without the per-row flag, all failing rows are collected and reported together in one
        // BKError; on success the method returns true.
        if (!bEachErr && !bNotHasErr) {
            throw new BKError(sErrRow + " 行错误:" + sErrDes);
        }

        oUIDoc.setActiveGrid(lOldGrid);
        oUIDoc.setActiveRow(lOldRow);
        return true;
    }

    /**
     * asPara holds [column delimiter, bill key of the invoice table, key of the bill number field,
     * key of the invoice number field]. Returns false when the dialog is cancelled or the row
     * count is negative.
     */
    public static Boolean ImportInvoiceNo(BillViewer oUIDoc, String[] asPara) throws Throwable {
        Env env = App.getEnv(oUIDoc);
        JFileChooser jfc = App.getStaticFileChooser(".txt", "Text");
        jfc.setDialogTitle("打开文件");
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);

        // The file dialog is parented to the bill form's component.
        int ret = jfc.showOpenDialog(oUIDoc.getBillForm().toComponent());

        File file = null;
        if (ret == JFileChooser.APPROVE_OPTION) {
            file = jfc.getSelectedFile();

            BufferedReader oText = new BufferedReader(new FileReader(file));
            // 跳过标题行
            oText.readLine();
            oText.readLine();

            // 装入文本信息
            HashMap<String, String> oInvoiceNos = new HashMap<String, String>();
            String sText = "";
            // 读出发票号
            String sNos = "";
            while ((sText = oText.readLine()) != null) {
                // Blank lines and lines containing "//" are ignored. Each other line is a record
                // whose column 8 is the bill number and column 4 the invoice number; column 5
                // gives how many following lines to skip, e.g. "3" skips the next three lines.
                if (sText.length() > 0 && StringUtil.instr(sText, "//") < 0) {
                    String[] asText = StringUtil.split(sText, asPara[0]);
                    // Builds a quoted, comma-led list such as ",'A','B'"; mid below strips the
                    // leading comma. If a bill number repeats, the map keeps the last invoice
                    // number read.
                    sNos = sNos + ",'" + sqlQuote(asText[8]) + "'";
                    oInvoiceNos.put(asText[8], asText[4]);

                    int lCount = VariantConvertor.toInt(asText[5]);
                    for (int i = 1; i <= lCount; i++) {
                        oText.readLine();
                    }
                }
            }
            oText.close();
            sNos = StringUtil.mid(sNos, 1);

            // 发票表
            BillMetaLinkedTable oITable = BillUIHelp.getMetaTable(asPara[1]);
            String sNOField = oITable.MetaFields.Item(asPara[2]).DBColumnName;
            String sINOField = oITable.MetaFields.Item(asPara[3]).DBColumnName;
            // coalesce turns a missing invoice number into an empty string, so the length test
            // below treats null and empty alike.
            String sSQL = "select " + sNOField + ",coalesce(" + sINOField + ",'') as InvoiceNo from " + oITable.HeadTableName() + " where " + sNOField + " in (" + sNos + ")";
            BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

            String sList = "";
            int lCount = oRst.bkSize();
            if (lCount < 0) {
                return false;
            }
            oRst.bkFirst();
            for (int i = 0; i < lCount; i++) {
                String sNO = oRst.bkGetString(1);
                String sOldInvoiceNO = oRst.bkGetString(2);
                String sInvoiceNO = oInvoiceNos.get(sNO);
                Boolean bUpdate = false;
                // No stored number means update without asking; an equal number, ignoring case,
                // means no update; a different number prompts, and only the YES answer (0)
                // updates. Both answers are logged to the summary.
                if (sOldInvoiceNO.length() > 0) {
                    if (!sOldInvoiceNO.equalsIgnoreCase(sInvoiceNO)) {
                        if (JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(),
                            "发票“" + sNO + "”的实体票号为：" + sOldInvoiceNO + "，是否替换为:" + sInvoiceNO + "？", "实体票号替换",
                            JOptionPane.YES_NO_OPTION) == 0) {
                            sList = sList + "发票“" + sNO + "”的实体票号为：" + sOldInvoiceNO + "，替换为:" + sInvoiceNO + "。" + "\r\n";
                            bUpdate = true;
                        } else {
                            sList = sList + "发票“" + sNO + "”的实体票号为：" + sOldInvoiceNO + "，不替换为:" + sInvoiceNO + "。" + "\r\n";
                            bUpdate = false;
                        }
                    } else {
                        bUpdate = false;
                    }
                } else {
                    bUpdate = true;
                }

                if (bUpdate) {
                    // One update is issued per matched bill, with both the new invoice number and
                    // the bill number quoted.
                    sSQL = "update " + oITable.HeadTableName() + " set " + sINOField + "='" + sqlQuote(sInvoiceNO) + "' where " + sNOField + "='" + sqlQuote(oRst.bkGetString(1)) + "'";
                    BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
                }
                oRst.bkNext();
            }

            // The summary is shown only when at least one replacement prompt was answered.
            if (sList.length() > 0) {
                JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(), sList, "实体票号替换清单", JOptionPane.YES_NO_OPTION);
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the active row to one past the last row before trying to add, e.g. a grid with 5 rows
     * makes row 6 active. Returns whatever row is active afterwards; when adding is denied, that
     * is still the row set here.
     */
    public static int AppendNewRow(BillViewer oUIDoc, int lGrid) throws Throwable {
        oUIDoc.setActiveGrid(lGrid);
        oUIDoc.setActiveRow(oUIDoc.getGridRows(lGrid) + 1);
        if (oUIDoc.getGridBehavior().getDenyGridAddnew(oUIDoc.getActiveGrid())) {
            App.showErrorBox(new Throwable("不能执行添加行操作"));
        } else {
            oUIDoc.addNewRow();
        }
        return oUIDoc.getActiveRow();
    }

    /**
     * 判断是否已封帐，是则不能再修改单据
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */
    public static Boolean CheckAccountClosure(BillViewer oUIDoc) throws Throwable {
        // The corporation account wrap ID on the bill selects the closure flag and closure date.
        int lCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
        String sSQL = "select AccountClosure,AccountClosureDate from CP_CorporationAccountWrap where ID=" + lCorpAwID;
        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
        // When no wrap record is found the check passes.
        if (oRst.bkSize() > 0) {
            // Bill types matching "1:5:1" are excluded here; CheckAccountClosureReserve applies
            // its check to exactly that set.
            if (!mdlBillType.IsInBillTypeByID(App.getEnv(oUIDoc), VariantConvertor.toInt(oUIDoc.getValue("BillTypeID")),
                "1:5:1")) {
                // Only bills whose type has one of the listed bill classes are controlled; any
                // other type passes without a date check.
                sSQL = "select BillClass from CP_BillType where (BillClass=0 or  BillClass=1 or BillClass=2 or BillClass=3 or (BillClass=9 and BussType=13)) and ID=" + lBillTypeID;
                BKRowSet oRstBillClass = BillMidLib.MBillContext_DBQuery(sSQL, env);
                if (oRstBillClass.bkSize() <= 0) {
                    // 不在需控制的单据类别内
                    return true;
                }

                // When the closure flag is 1, a bill date on or before the closure date throws,
                // e.g. closure on the 31st and a bill dated the 31st is refused. The method never
                // returns false; failure is signalled only by the exception.
                if (oRst.bkGetInt(1) == 1) {
                    Date dBillDate = VariantConvertor.toDate(oUIDoc.getValue("BillDate"));
                    if (dBillDate.getTime() <= oRst.bkGetDate(2).getTime()) {
                        throw new RuntimeException("单据日期" + VariantConvertor.toString(dBillDate) + "小于等于封帐日期" + VariantConvertor.toString(oRst.bkGetDate(2)) + "，不能操作。");
                    }
                }
            }
        }

        return true;
    }

    /**
     * 判断单据日期是否不晚于前一会计期结束日期，是则不能修改单据
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */
    public static Boolean CheckAccountClosureReserve(BillViewer oUIDoc) throws Throwable {
        // Column 3 supplies the current period ID used below.
        String sSQL = "select AccountClosure,AccountClosureDate,CurrentPeriodID from CP_CorporationAccountWrap where ID=" + VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

        if (oRst.bkSize() > 0) {
            // Only bill types matching "1:5:1" are checked, the opposite of CheckAccountClosure.
            if (mdlBillType.IsInBillTypeByID(App.getEnv(oUIDoc), VariantConvertor.toInt(oUIDoc.getValue("BillTypeID")),
                "1:5:1")) {
                // 获取当前会计期的 ID
                int sPeriod = oRst.bkGetInt(3);
                // 根据ID获得会计月份实体
                Period period = Period.getPeriod(env, sPeriod);
                // With no previous period there is no end date to compare, so the bill passes.
                if (period.GetPreivousPeriod(env) == null) {
                    return true;
                }
                // The previous period's end date is the cut-off. When the closure flag is 1, a
                // bill dated on or before it throws BKError, e.g. an end date of the 31st refuses
                // bills dated the 31st or earlier.
                Date dEndDate = period.GetPreivousPeriod(env).getEndDate();
                if (oRst.bkGetInt(1) == 1) {
                    if (VariantConvertor.toDate(oUIDoc.getValue("BillDate")).getTime() <= dEndDate.getTime()) {
                        throw new BKError("单据日期" + VariantConvertor.toString(oUIDoc.getValue("BillDate")) + "小于等于前一会计期结束日期" + dEndDate + "，不能操作。");
                    }
                }
            }
        }
        return true;
    }

    /**
     * The grid index comes from the field's metadata and the column index is looked up by key on
     * the form. The column is then enabled or disabled; the method always returns true.
     */
    public static Boolean SetColumnEnable(BillViewer oUIDoc, String sKey, Boolean bNotLocked) {
        BillMetaField oField = oUIDoc.getMetaTable().MetaFields.Item(sKey);
        BillForm BFUI = oUIDoc.BFUI();

        int lGridIndex = oField.GridIndex;
        int lCol = BFUI.getColumnIndexByKey(lGridIndex, sKey);

        BFUI.setColumnEnabled(lGridIndex, lCol, bNotLocked);
        return true;
    }

    /**
     * 清空活动表格数据
     * 
     * @param oUIDoc
     *            ：所在BillViewer
     * @param sKey
     *            ：辅助检查字段key
     * @return Boolean
     * @throws Throwable
     */
    public static Boolean ClearGridUI(BillViewer oUIDoc, int lGrid, String sKey) throws Throwable {
        int lOldGrid = oUIDoc.getActiveGrid();

        oUIDoc.setActiveGrid(lGrid);
        // The row count is read once before rows are removed, and each pass works on
        // the first data row. Only the active grid is put back, not the active row.
        for (int i = oUIDoc.getGridRows(lGrid); i >= oUIDoc.getFirstDataRow(); i--) {
            oUIDoc.setActiveRow(oUIDoc.getFirstDataRow());

            // The deny check runs on every pass, so a grid that refuses deletion shows one prompt
            // per row and deletes nothing.
            if (oUIDoc.getGridBehavior().getDenyGridDelete(oUIDoc.getActiveGrid())) {
                JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(), "不能执行删除已有数据的操作", "提示",
                    JOptionPane.YES_NO_OPTION);
            } else {
                oUIDoc.deleteRow();
            }
        }

        oUIDoc.setActiveGrid(lOldGrid);
        return true;
    }

    /**
     * 设置上级UI对象变量值
     * 
     * @param oUIDoc
     *            :当前UI对象
     * @param sKey
     * @param Value
     *            :变量值
     * @return
     * @throws Throwable
     */
    public static Boolean SetParentUIVariable(BillViewer oUIDoc, String sKey, Object Value) throws Throwable {
        // The parent viewer's UI variable is overwritten with set if the key already exists;
        // otherwise it is added with put.
        BillViewer oUIParentDoc = oUIDoc.getBillParent();
        if (oUIParentDoc.getUIVariable().exists(sKey)) {
            oUIParentDoc.getUIVariable().set(sKey, Value);
        } else {
            oUIParentDoc.getUIVariable().put(sKey, Value);
        }
        return true;
    }

    /**
     * The value is turned into text before it reaches the parent. Null becomes empty, a Date is
     * formatted by DateUtil with the pattern shown, an array is joined with ";", and anything else
     * uses toString. For example, {"A","B"} produces AddParaValue(Key,{A;B}) evaluated on the
     * parent.
     */
    public static Boolean SetParentParaValue(BillViewer oUIDoc, String sKey, Object Value) throws Throwable {
        BillViewer oUIParentDoc = oUIDoc.getBillParent();
        String sValue = "";
        if (Value != null) {
            if (Value instanceof Date) {
                sValue = DateUtil.format(Value, "yyyy-mm-dd");
            } else if (Value instanceof Object[]) {
                sValue = StringUtil.join((Object[]) Value, ";");
            } else {
                sValue = Value.toString();
            }
        }
        oUIParentDoc.evaluateUIExp("AddParaValue(" + sKey + ",{" + sValue + "})");
        return true;
    }

    /**
     * 设置上级UI对象字段值
     * 
     * @param oUIDoc
     *            ：当前UI对象
     * @param sKey
     *            ：列对应key
     * @param Value
     *            ：字段值
     * @return
     * @throws Throwable
     */
    public static Boolean SetParentValue(BillViewer oUIDoc, String sKey, Object Value) throws Throwable {
        // Delegates with triggers turned off.
        return SetParentValue(oUIDoc, sKey, Value, false);
    }

    /**
     * 设置上级UI对象字段值
     * 
     * @param oUIDoc
     *            ：当前UI对象
     * @param sKey
     *            ：列对应key
     * @param Value
     *            ：字段值
     * @param bRunTriggers
     *            是否执行字段触发器
     * @return
     * @throws Throwable
     */
    public static Boolean SetParentValue(BillViewer oUIDoc, String sKey, Object Value, Boolean bRunTriggers) throws Throwable {
        BillViewer oUIParentDoc = oUIDoc.getBillParent();
        // The run-triggers flag is passed straight through to the parent's setValue.
        oUIParentDoc.setValue(sKey, bRunTriggers, false, Value);
        return true;
    }

    /**
     * 取得上级UI对象字段值
     * 
     * @param oUIDoc
     *            ：当前UIDoc对象
     * @param sKey
     *            ：字段对应key
     * @return
     * @throws Throwable
     */
    public static Object GetParentValue(BillViewer oUIDoc, String sKey) throws Throwable {
        // Without a parent viewer an empty string is returned instead of null.
        if (oUIDoc.getBillParent() != null) {
            return oUIDoc.getBillParent().getValue(sKey);
        }
        return "";
    }

    /**
     * 通过会计月份的id来生成判断日期的来源的SQL语句，此方法可用于视图（SQL语句），和直接SQL查询 where里
     * 
     * @param env
     * @param sDateField
     *            需要判定日期是否在会计期间内的字段名
     * @param lPeriodID
     *            相应会计期间的ID
     */
    public static String GetDateWhereSQL(Env env, String sDateField, int lPeriodID) throws Throwable {
        // Builds an inclusive range predicate against the period's start and end dates using
        // subqueries. For "h.BillDate" and period 7 the result is "h.BillDate>=(select startdate
        // from CP_Period where id=7) and h.BillDate<=(select enddate from CP_Period where id=7)";
        // the DB2 form wraps both subqueries in cast(... as date).
        switch (env.getDBType()) {
            case EnumDBType.edbtDB2_V:
                return sDateField + ">=cast((select startdate from CP_Period where id=" + lPeriodID + ") as date) and " + sDateField + "<=cast((select enddate from CP_Period where id=" + lPeriodID + ") as date)";
            // Oracle and any unlisted database type throw instead of returning a predicate.
            case EnumDBType.edbtOracle_V:
                throw new BKError("暂不支持Oracle数据库");
            case EnumDBType.edbtSQLServer_V:
            case EnumDBType.edbtSybase_V:
                return sDateField + ">=(select startdate from CP_Period where id=" + lPeriodID + ") and " + sDateField + "<=(select enddate from CP_Period where id=" + lPeriodID + ")";
            case EnumDBType.edbtMySQL_V:
                return sDateField + ">=(select startdate from CP_Period where id=" + lPeriodID + ") and " + sDateField + "<=(select enddate from CP_Period where id=" + lPeriodID + ")";
        }
        throw new BKError("未知的数据库类型");
    }

    /**
     * Returns ";"-joined entries of the form "Caption(表n),=Key", grouped by table index, e.g.
     * "Name(表0),=Name;Qty(表1),=Qty". Only fields with a UI location above 0 are included.
     */
    public static String GetAllFieldByBillKey(BillViewer oUIDoc, int iKey) {
        String sFld = "";
        BillMetaData oMetaData = BillUIHelp.getBillMetaData();

        // The numeric key is turned into a bill key by BillKey2ID before the metadata table is
        // fetched.
        BillMetaLinkedTable oTable = oMetaData.MetaTables.Item(BillKey2ID.getBillKeyByID(iKey)).getLinkedTable();

        for (int lTblIdx = 0; lTblIdx <= oTable.GetTableCount(); lTblIdx++) {
            for (BillMetaField oFld : oTable.MetaFields.values()) {
                if ((oFld.getUILocation().get() > 0) && (oFld.getDBLocation() == lTblIdx)) {
                    sFld = sFld + ";" + oFld.Caption + "(表" + oFld.getDBLocation() + "),=" + oFld.Key;
                }
            }
        }
        return StringUtil.mid(sFld, 1);
    }

    /**
     * 判断指定字段值是否唯一
     * 
     * @param oUIDoc
     * @param sKey
     *            该字段唯一的字段key
     * @return
     * @throws Throwable
     */
    public static Boolean CheckFieldValueIsOnly(BillViewer oUIDoc, String sKey) throws Throwable {
        BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
        // The ID field is taken from the table properties of whichever table holds the bill ID.
        BillMetaField oIDField = oTable.MetaFields.Item(oTable.getTablePropItem(oTable.getBillIDTableIndex()).BillIDField.Key);
        int lBillID = VariantConvertor.toInt(oUIDoc.getValue(oIDField));

        BillMetaField oField = oTable.MetaFields.Item(sKey);
        Object vValue = oUIDoc.getValue(oField.Key);

        String sTableName = "";

        // Head fields (grid index below 0) search the head table; grid fields search the table
        // mapped to their grid.
        if (oField.GridIndex < 0) {
            sTableName = oTable.getTableName();
        } else {
            sTableName = oTable.getTableName(oTable.GetTableIndexByGridIndex(oField.GridIndex));
        }

        String sSQL = "";
        // A bill with an ID of 0 or less searches every row; a saved bill excludes rows carrying
        // its own ID, so it does not collide with itself.
        if (lBillID <= 0) {
            sSQL = "select " + oField.DBColumnName + " from " + sTableName + " where " + oField.DBColumnName + "='" + sqlQuote(vValue) + "'";
        } else {
            sSQL = "select " + oField.DBColumnName + " from " + sTableName + " where " + oField.DBColumnName + "='" + sqlQuote(vValue) + "' and " + oIDField.DBColumnName + "<>" + lBillID;
        }

        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        // Any matching row means the value is already in use, so the method returns false.
        if (oRst.bkSize() > 0) {
            return false;
        }
        return true;
    }

    /**
     * 根据单据类型或单据key显示一张单据
     * 
     * @param env
     * @param viewerMgr
     *            父viewer控制器
     * @param lBillTypeID
     *            单据类型ID，当为使用BillKey时，为billKeyID
     * @param lBillID
     *            单据编号
     * @param isBillKeyID
     *            是否以参照对象BillKeyID为参数，还是以billtype为参数 在进销存使用billtypeid,erp使用billkeyID 以BillTypeUI模块加载为界限
     * @return
     * @throws Throwable
     */
    public static Boolean ShowBillExModal(Env env, IBillViewerMgr viewerMgr, int lBillTypeID, int lBillID, boolean isBillKeyID, boolean p) throws Throwable {
        // When isBillKeyID is false the number is a bill type ID resolved through mdlBillType;
        // otherwise it is a bill key ID resolved through BillKey2ID.
        String sBillKey = ""; // 单据key
        if (!isBillKeyID) {
            sBillKey = mdlBillType.GetBillKeyByID(env, lBillTypeID); // 获取参照类 key
        } else {
            sBillKey = BillKey2ID.getBillKeyByID(lBillTypeID);
        }
        BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable(sBillKey));
        BillViewer oNewUI = new BillViewer(viewerMgr, oNewDoc);
        // When p is set, the UI variable P receives the passed ID before the bill is shown, so the
        // new viewer's expressions can read it.
        if (p) {
            oNewUI.evaluateUIExp("SetUIVariable(P," + lBillTypeID + ")");
        }
        // The same number is passed to showBillEx whichever way the bill key was found. The method
        // always returns true.
        oNewUI.showBillEx(lBillTypeID, 0, lBillID, sBillKey);
        return true;
    }

    /**
     * 获取当前版本号
     * 
     * @return
     */
    public static String GetVersion() {
        // Reads the Version value from the login UI ini settings.
        return App.getLoginUIIni("Version", "Value");
    }

    /**
     * 获取当前版本数组
     * 
     * @return [rbv版本，主版本，次版本]
     */
    public static String[] GetArrayVersion() {
        // The version string is split on "_", e.g. "trunk_3_2" gives ["trunk","3","2"]; the array
        // has as many entries as the split produces. An empty string yields the default triple
        // "trunk", "0", "0".
        String sVersion = GetVersion();
        String[] asVersion = null;
        if (sVersion.length() > 0) {
            asVersion = StringUtil.split(sVersion, "_");
        } else {
            asVersion = new String[3];
            asVersion[0] = "trunk";
            asVersion[1] = "0";
            asVersion[2] = "0";
        }
        return asVersion;
    }

    /**
     * The formula is evaluated on each row that has a positive bookmark and is neither a subtotal
     * nor a fixed row. The first false result throws with the row number l - 1 and the formula's
     * result as text.
     */
    public static Boolean CheckEachRow(BillViewer oUIDoc, int lGridIndex, String sFormula) throws Throwable {
        int lOldActiveGrid = oUIDoc.getActiveGrid();
        int lOldActiveRow = oUIDoc.getActiveRow();

        oUIDoc.setActiveGrid(lGridIndex);
        Boolean bCheckEachRow = true;
        try {
            for (int l = oUIDoc.getFirstDataRow(); l <= oUIDoc.getGridRows(lGridIndex); l++) {
                oUIDoc.setActiveRow(l);
                BKBookmark bkmk = oUIDoc.getBookMark();
                if (bkmk.getI() > 0 && !bkmk.isSubTotal() && !bkmk.isFixRow()) {
                    Object vResult = oUIDoc.evaluateUIExp(sFormula);
                    if (!VariantConvertor.toBoolean(vResult)) {
                        bCheckEachRow = false;
                        throw new BKError((l - 1) + " 行错误:" + VariantConvertor.toString(vResult));
                    }
                }
            }
            return bCheckEachRow;
        } catch (Exception e) {
            oUIDoc.setActiveGrid(lOldActiveGrid);
            oUIDoc.setActiveRow(lOldActiveRow);
            throw new BKError(e.getMessage());
        }

    }

    /**
     * @param metaData
     *            单据meta对象
     * @param sExpFormulaKey
     * @param sSplit
     * @param aParaArray
     * @return 公式参数个数
     */
    public static int GetParaArrayByExpFormula(BillMetaData metaData, String sExpFormulaKey, String sSplit, RefParameter<String[]> aParaArray) {
        // Looks up the formula by key and stores its para text split on ";" into aParaArray,
        // returning the piece count. When the collection or the key is missing, 0 is returned and
        // aParaArray is left untouched.
        BillMetaExpFormula oExpFormula = null;
        if (metaData.getExpFormulaCollection() != null) {
            if (metaData.getExpFormulaCollection().exists(sExpFormulaKey)) {
                oExpFormula = metaData.getExpFormulaCollection().Item(sExpFormulaKey);
                aParaArray.setValue(StringUtil.split(oExpFormula.para, ";"));
                return aParaArray.refValue.length;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The row updated is the fixed ID 1000 when the metadata has a CorporationAccountWrap table,
     * otherwise the environment's corp ID. Both codes are quoted; the method always returns true.
     */
    public static Boolean pUpdateToGPCorp(String sTaxCode, String sUnitCode, Env env) {
        Boolean bCorpWrap = GetCorporationAccountWrapExist();

        String sSQL = "UPDATE GP_CORPORATION SET TaxCode='" + sqlQuote(sTaxCode) + "',UnitCode='" + sqlQuote(sUnitCode)
                + "' where ID=" + (bCorpWrap ? 1000 : env.getCorpID());

        BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

        return true;
    }

    public static Boolean GetCorporationAccountWrapExist() {
        // True when the shared bill metadata contains a table keyed CorporationAccountWrap.
        return BillUIHelp.getBillMetaData().MetaTables.exists("CorporationAccountWrap");
    }

    public static String GetFilterByMultiDicValue(BillViewer ui, String sKey) throws Throwable {
        BillMetaField oFld = ui.getMetaTable().MetaFields.Item(sKey);
        BillMetaUIDictionary oUIDic = oFld.getMetaUIDictionary();
        IDictionary oDic = ui.getDictionary(oFld);

        Object vValue = ui.getValue(sKey);
        String sDicID = VariantConvertor.toString(vValue);
        int iValue = 0;
        Boolean bIsSingleNode = false;

        // A numeric value whose dictionary node is a leaf is returned as-is.
        if (StringUtil.isNumeric(vValue)) {
            iValue = VariantConvertor.toInt(vValue);
            if (oDic.getNodeType(iValue) == Dictionary.LEAF) {
                bIsSingleNode = true;
            }
        }

        if (bIsSingleNode) {
            return sDicID;
        } else {
            // Otherwise, multi-select fields build the filter from the viewer's left-side
            // selections and the item table's DicChainDataItem flag; a field that is not
            // multi-select yields an empty string.
            if (oUIDic.MultiSelected) {
                Vector<Integer[]> sLeft = ui.getMultDicLeftValue(oFld);
                boolean bChainDataItem = BillUIHelp.getBillMetaData().MetaTables.Item(oFld.getItemKey()).getLinkedTable().DicChainDataItem;

                return BillUICondition.getDicMultValue(oFld, sLeft, ui, bChainDataItem, sDicID);
            }
            return "";
        }
    }

    /**
     * 物料最高采购单价检查
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */
    public static Boolean ChkTopPurchasePrice(BillViewer oUIDoc, String lItemID, double BasicPrice) throws Throwable {
        // The item ID string is converted to an int before it goes into the query.
        String sSQL = "select BillID,PurchasePriceT from CP_MaterialAW where ItemID =" + VariantConvertor.toInt(lItemID);

        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        if (oRst.bkSize() > 0) {
            oRst.bkFirst();
            // Fails only when a maximum price is set (above 0) and the price passed in exceeds it,
            // e.g. a maximum of 10 and a price of 12 returns false. A maximum of 0 or no material
            // record passes; only the first record is read.
            if ((oRst.bkGetDouble("PurchasePriceT") > 0) && (oRst.bkGetDouble("PurchasePriceT") < BasicPrice)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 物料档案基础单位最低销售价格检查
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */
    public static Boolean ChkSaleAbbr(BillViewer oUIDoc, String lItemID, int lFlag, double BasicValue) throws Throwable {
        // lFlag 1 compares BasicValue with the minimum sale quantity; any other value compares it
        // with the minimum sale price.
        String sErr = "";

        String sSQL = "select ItemID,SaleQtyL,SalePriceL from CP_MaterialAW where ItemID =" + VariantConvertor.toInt(lItemID);

        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        if (!oRst.bkIsAfterLast()) {
            if (lFlag == 1) {
                // Fails when a minimum is set (above 0) and is greater than BasicValue, e.g. a
                // minimum quantity of 5 against 3 throws BKError. With no record, or when the test
                // does not fail, the method returns true.
                if ((oRst.bkGetDouble("SaleQtyL") > 0) && (oRst.bkGetDouble("SaleQtyL") > BasicValue)) {
                    sErr = "物料销售数量不能小于最低销售数量";
                } else {
                    return true;
                }
            } else {
                if ((oRst.bkGetDouble("SalePriceL") > 0) && (oRst.bkGetDouble("SalePriceL") > BasicValue)) {
                    sErr = "物料销售单价不能小于最低销售单价";
                } else {
                    return true;
                }
            }
        }
        if (sErr.length() == 0) {
            return true;
        }
        throw new BKError(12345, "mdlCommon.ChkSaleAbbr()", sErr);
    }

    /**
     * 功能描述：检测在参照赠品及捆绑销售时，所选择的原销售单出库计数及出库单据的加权单价计算不合法的所有有问题的出库单 参数：AnaLyze 财务分析标识 参数：CorpAwID 库存组织
     * 参数：DealerID 客户 参数：ItemID 物料 参数：sWhere 条件
     * 
     * @return
     * @throws Throwable
     */
    public static Boolean GetAllStatErrInfo(BillViewer oUIDoc, int AnaLyze, int CorpAwID, int DealerID, int ItemID, String sWhere) throws Throwable {
        // AnaLyze 0出库单;1财务分析
        String sSQL = "";
        // AnaLyze 0 queries stock bills; any other value queries invoices. The invoice query
        // aliases its columns to CostPrice and CostMoney so the loop below reads the same names in
        // both cases. sWhere is appended after " and " as raw SQL, so it must be a complete
        // predicate.
        if (AnaLyze == 0) {
            sSQL = "select h.No,CostPrice,CostMoney from SCM_StockBill h join SCM_StockBillDtl d on h.BillID = d.BillID  " +
                    "where " +
                    "h.Status in (10,11) and BillTypeID in " +
                    "(select id from cp_billtype where BillClass=0 and BussType=2 and Essence=1 and CostEssence=0 ) " +
                    " and (CostPrice=0 or CostMoney=0 ) and CorpAWID=" + CorpAwID + " and DealerID=" + DealerID + " and ItemID=" + ItemID +
                    " and " + sWhere;
        } else {
            sSQL = "select h.No,BasicPrice as CostPrice,BasicCostMoney as CostMoney from SCM_Invoice h join SCM_InvoiceDtl d on h.BillID = d.BillID  " +
                    "where " +
                    "h.Status in (10,11) and BillTypeID in " +
                    "(select id from cp_billtype where BillClass=1 and BussType=2  " +
                    ") " +
                    " and (BasicPrice=0 or BasicCostMoney=0 ) and CorpAWID=" + CorpAwID + " and DealerID=" + DealerID + " and ItemID=" + ItemID +
                    " and " + sWhere;
        }

        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

        String s = App.t("异常单据如下所示：") + "\r\n" + "\r\n";

        // Each line shows the bill number and a tab, then "单价：0" when CostPrice is 0, otherwise
        // "数量:0".
        while (!oRst.bkIsAfterLast()) {
            s =
                    s + oRst.bkGetString("No") + "\t" +
                            ((oRst.bkGetDouble("CostPrice") == 0) ? "    单价：" + "0" + "    " : "    数量:" + "0" + "    ") + "\r\n";
            oRst.bkNext();
        }

        // The dialog is shown even when no rows were found; its answer is ignored and the method
        // returns true.
        JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(), s, "提示", JOptionPane.YES_NO_OPTION);

        return true;
    }

    /**
     * 查询采购订单明细相关的采购订单及采购付款单
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */
    public static Boolean GetAllDeliverErrInfo(BillViewer oUIDoc, int BillDtlID) throws Throwable {
        // The message has two sections: purchase orders holding the detail ID, then payment lines
        // whose source detail belongs to an invoice detail whose DOrderID equals that ID.
        String s = App.t("异常单据如下所示：") + "\r\n" + "\r\n";
        s = s + App.t("采购订单:") + "\r\n";
        String sSQL = "select No,BasicSum from SCM_Porder h join SCM_PorderDtl d on d.BillID=h.BillID where d.BillDtlID=" + BillDtlID;

        Env env = App.getEnv(oUIDoc);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

        while (!oRst.bkIsAfterLast()) {
            s =
                    s + oRst.bkGetString("No") + "\t" + ": " + StringUtil.formatNum(oRst.bkGetDouble("BasicSum"), "0.00") + "\r\n";
            oRst.bkNext();
        }

        s = s + "\r\n" + App.t("采购付款单:") + "\r\n";
        sSQL = "select no,DHookBasicMoney from SCM_TransFunds h join SCM_TransFundsDtl d on h.BillID=d.BillID  where DSourceDtlID in (select BillDtlID from SCM_InvoiceDtl where DOrderID=" + BillDtlID + ")";

        oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        while (!oRst.bkIsAfterLast()) {
            s =
                    s + oRst.bkGetString("No") + "\t" + ": " + StringUtil.formatNum(oRst.bkGetDouble("DHookBasicMoney"), "0.00") + "\r\n";
            oRst.bkNext();
        }

        JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(), s, "提示", JOptionPane.YES_NO_OPTION);

        return true;
    }

    /**
     * 物料需求表处理：按需求日期逐日计算预计可用量
     * 
     * @param oUIDoc
     * @return
     * @throws Throwable
     */

    public static Boolean ProcessProspectDtlRpt(BillViewer oUIDoc, String BeginDate, String EndDate) throws Throwable {

        // An empty begin date leaves the head recordset unchanged.
        if (BeginDate.length() > 0) {
            BKRowSet oRst = oUIDoc.getBillDoc().rstHead();
            // Rows are sorted by demand date; the first day's figures come from the current row of
            // the sorted set.
            oRst.bkSort("DemandDate");
            double WillProcessQty = 0;
            double UsableQtyToday = 0;
            double SafeAmount = 0;
            Date dBeginDate = VariantConvertor.toDate(BeginDate);
            Date dEndDate = VariantConvertor.toDate(EndDate);
            // The loop runs DateUtil.between(begin, end) + 1 times, with i as the day offset from
            // the begin date.
            for (int i = 0; i <= DateUtil.between(dBeginDate, dEndDate); i++) {

                if (i == 0) {
                    WillProcessQty = oRst.bkGetDouble("WillProcessBasicQty");
                    // Projected usable = last day qty - to-process qty + purchase, manufacturing
                    // and work order sums - outbound sum. For example, 100 - 20 + 30 + 0 + 0 - 10
                    // = 100.
                    UsableQtyToday = (oRst.bkGetDouble("LastDayBasicQty") - WillProcessQty + oRst.bkGetDouble("POrderSum") + oRst.bkGetDouble("MOrderSum") + oRst.bkGetDouble("WOrderSum") - oRst.bkGetDouble("OutStockSum"));
                    oRst.bkUpdateDouble("ProspectUsableQty", UsableQtyToday);
                    // Day 0's safety amount and to-process quantity are carried forward unchanged
                    // to every later day.
                    SafeAmount = oRst.bkGetDouble("SafeAmount");

                } else {
                    Date dDemandDate = DateUtil.dateAdd("d", i, dBeginDate);
                    // A row found for the date takes the previous day's projection as its
                    // LastDayBasicQty, so each day chains from the one before.
                    oRst.bkFind("DemandDate='" + dDemandDate + "'", 0, 1, 1);
                    if (!oRst.bkIsAfterLast()) {
                        oRst.bkUpdateDouble("SafeAmount", SafeAmount);
                        oRst.bkUpdateDouble("LastDayBasicQty", UsableQtyToday);
                        oRst.bkUpdateDouble("WillProcessBasicQty", WillProcessQty);
                        UsableQtyToday = (oRst.bkGetDouble("LastDayBasicQty") - WillProcessQty + oRst.bkGetDouble("POrderSum") + oRst.bkGetDouble("MOrderSum") + oRst.bkGetDouble("WOrderSum") - oRst.bkGetDouble("OutStockSum"));
                        oRst.bkUpdateDouble("ProspectUsableQty", UsableQtyToday);

                    } else {
                        // A date with no row gets a new row with all supply and demand columns
                        // zeroed, so its projection is the previous day's projection minus the
                        // to-process quantity, e.g. 100 - 20 = 80.
                        oRst.insertRow();
                        oRst.bkUpdateDate("DemandDate", (java.sql.Date) dDemandDate);
                        oRst.bkUpdateDouble("SafeAmount", SafeAmount);
                        oRst.bkUpdateDouble("LastDayBasicQty", UsableQtyToday);
                        oRst.bkUpdateDouble("WillProcessBasicQty", WillProcessQty);

                        oRst.bkUpdateDouble("CurUsableBasicQty", 0);
                        oRst.bkUpdateDouble("AffirmPOrderQty", 0);
                        oRst.bkUpdateDouble("BegPOrderQty", 0);
                        oRst.bkUpdateDouble("FloatingPOrderQty", 0);
                        oRst.bkUpdateDouble("NotEnterPABasicQty", 0);
                        oRst.bkUpdateDouble("POrderSum", 0);
                        oRst.bkUpdateDouble("AffirmMOrderQty", 0);
                        oRst.bkUpdateDouble("FloatingMOBasicQty", 0);
                        oRst.bkUpdateDouble("MOrderSum", 0);
                        oRst.bkUpdateDouble("AffirmWOrderQty", 0);
                        oRst.bkUpdateDouble("FloatingWOBasicQty", 0);
                        oRst.bkUpdateDouble("WOrderSum", 0);
                        oRst.bkUpdateDouble("FloatingSOrderQty", 0);
                        oRst.bkUpdateDouble("NotEnterSABasicQty", 0);
                        oRst.bkUpdateDouble("NotSendMWOrderQty", 0);
                        oRst.bkUpdateDouble("OutStockSum", 0);
                        UsableQtyToday = (oRst.bkGetDouble("LastDayBasicQty") - WillProcessQty + oRst.bkGetDouble("POrderSum") + oRst.bkGetDouble("MOrderSum") + oRst.bkGetDouble("WOrderSum") - oRst.bkGetDouble("OutStockSum"));
                        oRst.bkUpdateDouble("ProspectUsableQty", UsableQtyToday);
                    }
                }
            }
            // The sorted and extended recordset is written back as the head table's recordset.
            oUIDoc.getBillDoc().setRst(oUIDoc.getMetaTable().pHeadTableIndex(), oRst);

        }
        return true;
    }

    /**
     * 获得所有组织的仓库类型列表字符串，用于查看帮助
     * 
     * @param env
     * @return
     * @throws Throwable
     */
    public static String GetWareHouseTypeList(Env env)
            throws Throwable {
        // -1 selects the all-organizations form used for help text.
        return GetWareHouseTypeList(env, -1);
    }

    /**
     * 获得仓库类型列表字符串
     * 
     * @param env
     * @param lCorpAwID
     *            组织编号，当为-1时，显示所有，用于查看帮助
     * @return
     * @throws Throwable
     */
    public static String GetWareHouseTypeList(Env env, int lCorpAwID)
            throws Throwable {
        String sSQL;
        // With -1 every wrap row is queried, but only the first row's flags are read below.
        if (lCorpAwID == -1) {
            sSQL = "select ToManage,ConsignmentStock,CommissionSale from CP_CorporationAccountWrap where ID>-1";
        } else {
            sSQL =
                    "select ToManage,ConsignmentStock,CommissionSale from CP_CorporationAccountWrap where ID=" + lCorpAwID;
        }

        // The list is made of "name,value" pairs joined by ";", and the plain warehouse entry is
        // always present. With ToManage and CommissionSale set the result is "普通仓库,0;代管,1;委托代销,3".
        String sList = "普通仓库,0";
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        if (oRst.bkSize() > 0) {
            oRst.bkFirst();
            if (oRst.bkGetInt("ToManage") == 1) {
                sList += ";代管,1";
            }
            if (oRst.bkGetInt("ConsignmentStock") == 1) {
                sList += ";受托代销,2";
            }
            if (oRst.bkGetInt("CommissionSale") == 1) {
                sList += ";委托代销,3";
            }
        }
        return sList;
    }

    /**
     * 显示单据关联单据（需要传递参数）
     * 
     * @param oUIDoc
     * @param sBillKey
     *            关联单据Key
     * @param sPara
     *            参数,用冒号表示变量名和变量值，|表示变量间间隔
     * @return
     * @throws Throwable
     */
    public static Boolean ShowAscendDtl(BillViewer oUIDoc, String sBillKey, String sPara) throws Throwable {
        BillDocument oNewDoc = new BillDocument(App.getEnv(oUIDoc), BillUIHelp.getMetaTable(sBillKey));
        // The new viewer shares the calling viewer's instance manager.
        BillViewer oNewUIDoc = new BillViewer(oUIDoc.getInstanceViewerMgr(), oNewDoc);

        // 获取变量名和值
        String[] ArrayKeyValue = StringUtil.split(sPara, "|");
        for (int i = 0; i < ArrayKeyValue.length; i++) {
            String[] sKeyValues = StringUtil.split(ArrayKeyValue[i], ":");
            String sKey = sKeyValues[0];
            String sValue = sKeyValues[1];

            if (sKey.length() > 0) {
                oNewUIDoc.evaluateUIExp("ExtraValueSet({" + sKey + "}," + sValue + ")");
            }
        }

        // 加入查询标识
        oNewUIDoc.evaluateUIExp("ExtraValueSet({WillDoQuery},{1})");
        oNewUIDoc.UIOperation(oNewDoc.getMetaTable().EntryUIOptKey);
        return true;
    }

    public static Period getCurrentPeriod(Env env) throws Throwable {

        // The current date comes from PeriodManager, and the period containing it is looked up; a
        // null period throws BKError.
        PeriodManager instance = PeriodManager.getInstance();
        // 获得当前日期
        BKDate currentDate = instance.getM_sCurrentDate(env);
        // 根据当前日期获得当前会计月
        Period period = Period.getPeriod(env, currentDate.getValue().getTime());

        if (period == null) {

            throw new BKError("系统没有初始化或者没有设置相关会计期,请先进行初始化或者设置相关会计期!");
        }

        return period;
    }

    /**
     * 获取开始期间会计月
     * 
     * @param env
     *            ： 登录全局变量
     * @return Start period
     * @throws Throwable
     */
    public static Period getStartPeriod(Env env) throws Throwable {

        PeriodManager instance = PeriodManager.getInstance();
        // 获得当前日期
        BKDate currentDate = instance.getM_sCurrentDate(env);
        // 判断当前日期是否在启用期间内
        if (instance.getStartPeriod(env, currentDate)) {
            // 如果在启用期间内，改用启用日期
            currentDate = instance.getM_sStartDate();
        }

        Period period = Period.getPeriod(env, currentDate.getValue().getTime());

        if (period == null) {

            throw new BKError("系统没有初始化，请先进行初始化。");
        }

        return period;
    }

    /**
     * 判断录入新批号，并弹出相关批号的有效期限
     * 调用时参数	参数1：视图表格序列（0：单据表格、1：第一个子表表格、2：第二个子表表格.... ） | 参数2：单表赋true
     * 
     * @param ui
     * @param paras  参数1：视图表格序列（0：单据表格、1：第一个子表表格、2：第二个子表表格.... ） | 参数2：单表赋true
     * 
     * @return
     */

    public static Boolean CheckNewBatchNo(BillViewer ui, Object[] paras) throws Throwable {
        int lOldGrid = ui.getActiveGrid();
        int lOldRow = ui.getActiveRow();

        boolean bAllowSave = false;

        // Grid 1 is the default. A non-empty paras[0] selects another grid, and paras[1] is read
        // only when paras[0] is also non-empty.
        ui.setActiveGrid(1);
        if (paras.length > 0) {
            if (!"".equals(paras[0].toString())) {
                ui.setActiveGrid(VariantConvertor.toInt(paras[0]));
            }
            if (paras.length > 1) {
                if (!"".equals(paras[0].toString())) {
                    bAllowSave = VariantConvertor.toBoolean(paras[1]);
                }
            }
        }
        String sBatchNoKey;
        String sInvalidDayKey;
        String sValidDayKey;
        String sValidDaysKey;
        String sItemIDKey;
        String sBeforeValidDayKey;
        
        // Grid 2 uses field keys ending in 2; every other grid uses the plain keys.
        if (ui.getActiveGrid() == 2) {
            sBatchNoKey = "BatchNo2";
            sInvalidDayKey = "InvalidDay2";
            sValidDayKey = "ValidDay2";
            sValidDaysKey = "ValidDays2";
            sItemIDKey = "ItemID2";
            sBeforeValidDayKey = "BeforeValidDay2";
        } else {
            sBatchNoKey = "BatchNo";
            sInvalidDayKey = "InvalidDay";
            sValidDayKey = "ValidDay";
            sValidDaysKey = "ValidDays";
            sItemIDKey = "ItemID";
            sBeforeValidDayKey = "BeforeValidDay";
        }

        
        BKBookmark bkmk = null;
        String sWhereClause = "";
        for (int lRow = ui.getFirstDataRow(); lRow <= ui.getActiveGridRows(); lRow++) {
            ui.setActiveRow(lRow);
            bkmk = ui.getBookMark();
            if (bkmk.isFixRow() || bkmk.isSubTotal() || "".equals(ui.getValue(sBatchNoKey))) {
                continue;
            }

            // Builds " or (ItemID=5 and BatchNo='B1') or (ItemID=6 and BatchNo='B2')"; mid(..., 4)
            // below drops the leading " or" to leave a valid disjunction.
            sWhereClause += " or (ItemID=" + VariantConvertor.toInt(ui.getValue(sItemIDKey)) + " and BatchNo='" + sqlQuote(ui.getValue(sBatchNoKey)) + "')";
        }
        String sSQL = "";
        // With no batch numbers entered there is nothing to look up, so the cursor is restored and
        // the check passes.
        if (sWhereClause.length() == 0) {
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldRow);
            return true;
        } else {
            // Matches are looked for among stock bill details whose header status is 10 or more.
            sSQL = "select BillDtlID,ItemID,BatchNo,ValidDay,InvalidDay,ValidDays,BeforeValidDay from scm_stockbill h,scm_stockbilldtl d where h.billid=d.billid and h.status>=10";
            sSQL += " and (" + StringUtil.mid(sWhereClause, 4) + ")";
        }

        Env env = App.getEnv(ui);
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

        if (oRst.bkSize() == 0) {
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldRow);
            return true;
        }


        // When saving is not allowed, any existing match throws, naming the first matched batch
        // number.
        if (!bAllowSave) {
            oRst.bkFirst();
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldRow);
            throw new BKError(12345, "BillBaseUI.mdlCommon.CheckNewBatchNo()", "所输入批号" + oRst.bkGetString("BatchNo") + "与系统中已有批号相同");
        }

        // Sorting by BillDtlID makes the smallest matching detail the one offered first.
        oRst.bkSort("BillDtlID");
        for (int lRow = ui.getFirstDataRow(); lRow <= ui.getActiveGridRows(); lRow++) {
            ui.setActiveRow(lRow);
            bkmk = ui.getBookMark();
            if (bkmk.isFixRow() || bkmk.isSubTotal() || "".equals(ui.getValue(sBatchNoKey))) {
                continue;
            }
            oRst.bkFirst();
            while (!oRst.bkIsAfterLast()) {
                if (ui.getValue(sBatchNoKey).toString().equals(oRst.bkGetString("BatchNo")) && (VariantConvertor.toInt(ui.getValue(sItemIDKey)) == oRst.bkGetInt("ItemID"))) {
                    // OK copies the validity dates and days from the matching record and stops
                    // scanning for that row. Cancel clears the row's batch number and throws, so
                    // the user must re-enter it.
                    if (0 == JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), "所输入批号" + oRst.bkGetString("BatchNo") + "与系统中已有批号相同，是否确认？", App.t("提示"), JOptionPane.OK_CANCEL_OPTION)) {
                        ui.setValue(sValidDayKey, oRst.bkGetDate("ValidDay"));
                        ui.setValue(sInvalidDayKey, oRst.bkGetDate("InvalidDay"));
                        ui.setValue(sValidDaysKey, oRst.bkGetInt("ValidDays"));
                        ui.setValue(sBeforeValidDayKey, oRst.bkGetDate("BeforeValidDay"));
                        break;
                    } else {
                        ui.setValue(sBatchNoKey, "");

                        ui.setActiveGrid(lOldGrid);
                        ui.setActiveRow(lOldRow);
                        throw new BKError(12345, "BillBaseUI.mdlCommon.CheckNewBatchNo()", "批号已清空，请重新输入。");
                    }
                }
                oRst.bkNext();
            }
        }
        ui.setActiveGrid(lOldGrid);
        ui.setActiveRow(lOldRow);
        return true;
    }


    /**
     * 调帐单——转储或分割 生成盘点盈亏单
     * 
     * @param oDoc
     * @param lOverageTypeID
     * @param lShortageTypeID
     * @return
     */
    public static boolean CMidEntry_B_CreateStockTaking(final Env env, final BillDocument oDoc, final int lOverageTypeID, final int lShortageTypeID) {

        // Sends the serialized bill, then the overage and shortage bill type IDs as parameters 1
        // and 2.
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry", "B_CreateStockTaking");

        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lOverageTypeID);
        r.addPara(2, lShortageTypeID);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());

    }
    /**
     * 调帐单——保留盘点盈亏单
     * 
     * @param oDoc
     * @param lOverageTypeID
     * @param lShortageTypeID
     * @return
     */
    public static boolean CMidEntry_B_CreateStockTakingReserve(final Env env, final BillDocument oDoc, final int lOverageTypeID, final int lShortageTypeID) {

        // Same parameters as CMidEntry_B_CreateStockTaking, aimed at the
        // B_CreateStockTakingReserve remote method.
        ERARequest r = new ERARequest(env, "BillBaseMid_CMidEntry", "B_CreateStockTakingReserve");

        String sBillDoc = oDoc.saveToStr();
        r.addPara(0, sBillDoc);
        r.addPara(1, lOverageTypeID);
        r.addPara(2, lShortageTypeID);
        r.addReturnBoolean();
        r.request();

        return VariantConvertor.toBoolean(r.getReturnValue());

    }
    
    /**
     * 下推检查：选中行须输入供应商及大于0的单价，且下推数量不能超过申请数量
     * 
     * @param oUIDoc
     * @param sSumFldKey    已下推数量字段
     * @param sDtlFldKey    申请数量字段
     * @param lGrid    表格序列
     *@throws Throwable 
     */
    public static void CheckBegOrderPriceComparison(BillViewer oUIDoc, String sSumFldKey, String sDtlFldKey, int lGrid) throws Throwable {
        int lOldActiveGrid = oUIDoc.getActiveGrid();
        int lOldActiveRow = oUIDoc.getActiveRow();

        oUIDoc.setActiveGrid(lGrid);

        // The first column field of type ebftSelect in this grid is the selection column; a
        // nonzero value marks a row as selected.
        ArrayList<BillMetaField> oFields = oUIDoc.getMetaTable().getUIGrid(lGrid).getColFields();

        Iterator it = oFields.iterator();
        BillMetaField fld = null;
        BillMetaField selectFld = null;
        while (it.hasNext()) {
            fld = (BillMetaField) it.next();
            if (fld.FieldType == EBillFieldType.ebftSelect) {
                selectFld = fld;
                break;
            }
        }

        String sErr = "";
        String sDtlID = "";
        HashMap<String, Double> dicSrcRow = new HashMap<String, Double>();

        int lRows = oUIDoc.getActiveGridRows();
        // Rows are walked from 1 through the active grid's row count.
        for (int n = 1; n <= lRows; n++) {
            oUIDoc.setActiveRow(n);
            if (VariantConvertor.toDouble(oUIDoc.getValue(selectFld)) != 0) {
                // A selected row is flagged when SupplierID is below 0 or PushPrice is 0 or less;
                // both messages carry the row's DtlNO.
                if(VariantConvertor.toDouble(oUIDoc.getValue("SupplierID")) < 0){
                    sErr += "行号：" + oUIDoc.getValue("DtlNO") + "\n请输入供应商。\n";
                }
                if (VariantConvertor.toDouble(oUIDoc.getValue("PushPrice")) <= 0)
                    sErr += "行号：" + oUIDoc.getValue("DtlNO") + "\n请输入大于0的单价。\n";
                // Rows are grouped by BILLDTLID. The first row stores its sDtlFldKey value minus
                // its sSumFldKey value, and later rows with the same ID add their sDtlFldKey
                // value. For example, 10 - 4 = 6, then a second row with 3 makes 9.
                sDtlID = VariantConvertor.toString(oUIDoc.getValue("BILLDTLID"));
                if (dicSrcRow.containsKey(sDtlID))
                    dicSrcRow.put(sDtlID, VariantConvertor.toDouble(oUIDoc.getValue(sDtlFldKey)) + VariantConvertor.toDouble(dicSrcRow.get(sDtlID)));
                else
                    dicSrcRow.put(sDtlID, VariantConvertor.toDouble(oUIDoc.getValue(sDtlFldKey)) - VariantConvertor.toDouble(oUIDoc.getValue(sSumFldKey)));
            }
        }

        // The second pass reports each ID once, at the first row that carries it, when its total
        // is above 0. It then removes the ID and stops early once every ID has been reported.
        if (dicSrcRow.size() > 0) {
            for (int n = 1; n <= lRows; n++) {
                oUIDoc.setActiveRow(n);
                sDtlID = VariantConvertor.toString(oUIDoc.getValue("BILLDTLID"));
                if (dicSrcRow.containsKey(sDtlID)) {
                    if (dicSrcRow.get(sDtlID) > 0)
                        sErr += "行号：" + oUIDoc.getValue("DtlNO") + "\n超量下推数量：" + dicSrcRow.get(sDtlID) + "\n";
                    dicSrcRow.remove(sDtlID);
                }
                if (dicSrcRow.size() == 0)
                    break;
            }
            
            // Restoring the cursor and throwing happen only inside this branch; with no selected
            // rows the method returns with the grid and last row still active.
            oUIDoc.setActiveGrid(lOldActiveGrid);
            oUIDoc.setActiveRow(lOldActiveRow);

            if (sErr.length() > 0) { throw new BKError(12345, "BillBaseUI.mdlCommon.CheckBegOrderPriceComparison", "下推检查不通过。\n" + sErr);}
        }


    }


    /**
     * 使用分隔符把检索字符串转成int数组
     * <b>caution</b> 转换过程不检查转换类型是否可以转为int，可能抛RuntimeException
     * @param str 检索字符串
     * @param seperators 分隔符
     * @return 返回int数组，个数与分隔后的字符串个数相同
     */
    public static Integer[] getIntArray(String str, String seperators) {
    	// Each piece is parsed as a double and truncated toward zero, e.g. "1;2.9;-3.7" split on
    	// ";" gives [1, 2, -3]. A piece that is not a number throws NumberFormatException.
    	String[] strs = StringUtil.split(str, seperators);
    	Integer[] result = new Integer[strs.length];
    	for (int i = 0; i < strs.length; i++) {
    		result[i] = Double.valueOf(strs[i]).intValue();
    	}
    	return result;
    }

}
