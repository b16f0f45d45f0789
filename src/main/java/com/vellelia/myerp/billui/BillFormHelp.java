/*
 * Wraps a BillForm's error registry and parses drop-down option strings for the UI. The setters
 * store an error when the message is non-empty and clear it otherwise. The getters read it back as
 * "" when it is absent, and getFirstError scans the list from getAllError for the first entry that
 * qualifies. splitDropValue turns one option string into parallel value and caption lists, which
 * the caller passes in and which it appends to.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CellErrorInfo;
import unnamed.BillFormErrorRegistry;

/**
 * 单据录入控件的帮助类，提供一些与UI相关的基本功能。
 */
public class BillFormHelp {

    private BillFormHelp() {
    }

    // 设置头字段的错误信息
    public static void SetCtlHeadError(BillForm billForm, String colKey, String err, int param) {
        // A null or empty message clears the head field's error instead of storing a blank one;
        // the grid setter below follows the same rule per cell.
        if (err != null && err.length() > 0) {
            billForm.addHeadErrorInformation(colKey, err, param);
        } else {
            billForm.removeHeadErrorInformation(colKey);
        }
    }

    // 设置浮动表格错误信息
    public static void SetCtlDtlError(BillForm billForm, int tbKey, int rowIndex, int colIndex, String err, int param) {
        if (err != null && err.length() > 0) {
            billForm.addGridErrorInformation(tbKey, rowIndex, colIndex, err, param);
        } else {
            billForm.removeGridErrorInformation(tbKey, rowIndex, colIndex);
        }
    }

    // 获得控件的头错误
    public static String getCtlHeadError(BillForm billForm, String fieldKey) {
        // Returns "" both when the field has no entry and when its entry holds no error info, so
        // callers test for an empty string rather than null.
        String err = "";
        BillFormErrorRegistry errorInfo = billForm.getErrorInfo();
        CellErrorInfo cei = errorInfo.getError(fieldKey);
        if (cei != null && cei.errorInfo != null) {
            err = cei.errorInfo.getError();
        }
        return err;
    }

    // 获得控件的浮动表格错误
    public static String getCtlDtlError(BillForm billForm, int tbKey, int rowIndex, int colIndex) {
        String err = "";
        BillFormErrorRegistry errorInfo = billForm.getErrorInfo();
        CellErrorInfo cei = errorInfo.getErrorAt(tbKey, rowIndex, colIndex);
        if (cei != null && cei.errorInfo != null) {
            err = cei.errorInfo.getError();
        }
        return err;
    }

    // 设置定长表格下拉列表各选项的参数
    public static Integer splitDropValue(String oldlocale, String sDrop, ArrayList dropValue,
            ArrayList dropCaption, EBillFieldType type, String splitChar) {
        // Splits first, then replaces each value with its App.t translation for oldlocale; the
        // captions stay untranslated.
        int num = splitDropValue(sDrop, dropValue, dropCaption, type, splitChar);
        for(int j=0;j<num;j++){
            String key = (String)dropValue.get(j);
            dropValue.set(j,App.t(oldlocale, key));
        }
        return num;
    }

    // 设置定长表格下拉列表各选项的参数
    public static Integer splitDropValue(String sDrop, ArrayList dropValue, ArrayList dropCaption,
            EBillFieldType type, String splitChar) {

        String[] resultAll;

        // 处理空串
        if (sDrop.equals("")) {
            // An empty string yields no options and returns 0 without touching the lists; a null
            // sDrop throws NullPointerException here.
            return 0;
        }

        if (splitChar.length() > 0) {
            // A non-empty splitChar is treated as a regular expression by String.split, so
            // characters such as "|" or "." act as regex syntax.
            resultAll = sDrop.split(splitChar);
        } else {
            // 用分号分隔多个选项，选项中如含有分号用\;表示，选项中如含有逗号用\,表示
            resultAll = sDrop.split("(?<!\\\\);"); // 在分号前面不能有反斜杠
        }

        // String.split drops trailing empty pieces, so an input of only ";" gives zero pieces and
        // returns 0 below.
        Integer count = resultAll.length;

        if (count.intValue() == 0) {
            return 0;
        }

        for (int i = 0; i < count.intValue(); i++) {
            // Each option is "value,caption". For "1,Yes;2\,5,Two" the pieces are "1,Yes" and
            // "2\,5,Two", which give the values 1 and 2,5 with the captions Yes and Two.
            String[] resultSection = resultAll[i].split("(?<!\\\\),");// 在逗号前面不能有反斜杠
            // A piece made only of a comma splits into no parts and is skipped, so it adds neither
            // a value nor a caption.
            if (resultSection.length > 0) {
                String dValue = resultSection[0].replaceAll("\\\\,", ",").replaceAll("\\\\;", ";");
                dValue = StringUtil.replaceAll(dValue, "\\\\", "\\");
                dropValue.add(dValue);
                // Values and captions are always added in pairs, which keeps the two lists
                // index-aligned. A piece with no caption, or with more than one unescaped comma
                // such as "a,b,c", gets an empty caption.
                if (resultSection.length == 2) {
                    String dCaption = resultSection[1].replaceAll("\\\\,", ",").replaceAll("\\\\;",
                            ";");
                    dCaption = StringUtil.replaceAll(dCaption, "\\\\", "\\");
                    dropCaption.add(dCaption);
                } else {
                    dropCaption.add("");
                }
            }
        }
        // Returns the caption list's total size, which also counts any entries the caller had
        // already put in it.
        return dropCaption.size();
    }

    /**
     * 获得第一个错误
     */
    public static String getFirstError(BillForm billForm, int errorType) {
        // An errorType of -1 accepts every type; otherwise entries of other types are skipped.
        // Returns "" when nothing qualifies.
        String firstErr = "";
        ArrayList errorInfoList = billForm.getAllError();
        Iterator it = errorInfoList.iterator();
        while (it.hasNext()) {
            CellErrorInfo cErrInfo = (CellErrorInfo) it.next();

            // 是否是同一属性类型的错误
            if (errorType != -1 && cErrInfo.errorInfo.getErrorType() != errorType) {
                continue;
            }

            // 是不是浮动表格中的错误
            if (cErrInfo.hasError) {
                // For entries flagged hasError, the entry's row selects the grid and its column
                // selects the grid row; entries that point at a row without a bookmark are passed
                // over.
                BillFormTableModel2 model = billForm.getGrid(cErrInfo.row).getModel();
                if (model.getRowByIndex(cErrInfo.column).bookmark == null) {
                    continue;
                }
            }
            firstErr = cErrInfo.errorInfo.getError();
            break;
        }
        return firstErr;

    }

    /**
     * 判断当前是否有错误
     */
    public static boolean hasError(BillForm billForm) {
        return billForm.hasError();
    }

    /**
     * 获得第一个错误（firstKey未被使用）
     */
    public static String getFirstError(BillForm billForm, String firstKey, int errorType) {
        // Runs the same scan as the two-argument overload, so both return the same message for the
        // same form and errorType.
        String firstErr = "";
        ArrayList errorInfoList = billForm.getAllError();
        Iterator it = errorInfoList.iterator();
        while (it.hasNext()) {
            CellErrorInfo cErrInfo = (CellErrorInfo) it.next();

            // 是否是同一属性类型的错误
            if (errorType != -1 && cErrInfo.errorInfo.getErrorType() != errorType) {
                continue;
            }

            // 是不是浮动表格中的错误
            if (cErrInfo.hasError) {
                BillFormTableModel2 model = billForm.getGrid(cErrInfo.row).getModel();
                if (model.getRowByIndex(cErrInfo.column).bookmark == null) {
                    continue;
                }
            }
            firstErr = cErrInfo.errorInfo.getError();
            break;
        }
        return firstErr;

    }

}
