/*
 * Exports the current bill to an Excel file chosen in a save dialog. Positions 1 to 3 of the
 * comma-separated parameters set batch mode, a relational key and a field list. The export name
 * comes from the table's caption formula, evaluated when it is a formula, otherwise from the
 * caption, then passed through App.t. ModExcel writes the file with totals and blank-row removal
 * off, and ExcelExportImportUtil then exports to the same path.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

import java.io.File;

import javax.swing.JFileChooser;

public class ExportExcel
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        ExcelExportImportUtil excelExportImportTool;
        String exportName;
        String[] paras = StringUtil.splitHasNVL(opt.getParas(), ",");
        excelExportImportTool = new ExcelExportImportUtil();
        // Missing positions fall back to true for the flags and to empty text for the key and
        // fields.
        boolean showSelectForm = paras.length > 0 ? VariantConvertor.toBoolean(paras[0]) : true;
        boolean bBatch = paras.length > 1 ? VariantConvertor.toBoolean(paras[1]) : true;
        String sRelationalKey = paras.length > 2 ? VariantConvertor.toString(paras[2]) : "";
        String sFields = paras.length > 3 ? VariantConvertor.toString(paras[3]) : "";
        String path = "";
        BillViewer ui = context.getBillViewer();
        BillMetaLinkedTable metaTable = ui.getMetaTable();
        if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
            // A formula caption is evaluated without its leading character.
            if (BillNormal.IsFormula(metaTable.CaptionFormula)) {
                exportName = App.t(ui.getUIExp().evaluateString(metaTable.CaptionFormula.substring(1)));
            } else {
                exportName = App.t(metaTable.CaptionFormula);
            }
        } else {
            exportName = App.t(metaTable.Caption);
        }
        // path always starts empty here, so the save dialog always opens.
        if (StringUtil.isBlankOrNull(path)) {
            JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setDialogTitle("\u5bfc\u51fa\u5230Excel\u6587\u4ef6");
            jfc.setDialogType(JFileChooser.SAVE_DIALOG);
            // The suggested file is the export name plus .xls, e.g. Orders.xls.
            jfc.setSelectedFile(new File(exportName + ".xls"));
            int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
            // 1 is JFileChooser.CANCEL_OPTION: cancelling ends the export without writing.
            if (ret == 1) {
                return;
            }
            File file = jfc.getSelectedFile();
            path = file.getPath();
        }
        ModExcel.setTotal(false);
        ModExcel.setDelBlankRow(false);
        ModExcel.writeExcel(ui, path, exportName, true, bBatch, sRelationalKey, "", sFields);
        excelExportImportTool.exportToExcel(context.getBillViewer(), path, path);
    }
}
