/*
 * Exports a bill shown in a BillViewer to an .xls file, either as an empty template for later
 * import or with its data. The public overloads only choose an IExportFieldFilter and the flags.
 * exportExcel works out the file name and, when no path is given, a target file. The last
 * writeExcel overload builds an off-screen grid, fills it through BillExport and writes it with
 * ExportToExcel. Two static switches, set beforehand, add totals and drop blank rows for every
 * later export.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.BillExport;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.ExportToExcel.ExportToExcel;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.IExportFieldFilter;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.io.File;

import javax.swing.JFileChooser;

// .xls 文件导入导出
public class ModExcel {

	/**
	 * An explicit field list takes priority; otherwise a batch template exports the fields chosen
	 * by the DB column mask, and a plain template uses the normal template mask.
	 */
	public static void exportExcelTemplate(BillViewer ui, String path, boolean bBatch, String relationKey, String sSaveUIOpt,String sFields) throws Throwable {
		 IExportFieldFilter fieldFilter = null;
        if(!StringUtil.isBlankOrStrNull(sFields))
        	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(sFields);
        else if(bBatch)
        	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmDBColumnSelect);
        else
        	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmNormalExportedTemplate);
		exportExcel(ui, path, true, bBatch,relationKey, sSaveUIOpt,fieldFilter);
	}
	
	public static void exportExcelTemplate(BillViewer ui, String path,boolean bBatch,String relationKey, String sSaveUIOpt, EnumFieldExportMask mask) throws Throwable {
        IExportFieldFilter fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(mask);
        exportExcel(ui,path,true,bBatch,relationKey,sSaveUIOpt,fieldFilter);
    }

	public static void exportExcelTemplate(BillViewer ui, String path) throws Throwable {
		exportExcel(ui, path, true);
	}

	public static boolean exportExcelNoTemplate(BillViewer ui, String path) throws Throwable {
		return exportExcel(ui, path, false);
	}

	/**
	 * Template or data export with no batch mode, no relation key and no UI option; the relation
	 * key later defaults to ID.
	 */
	private static boolean exportExcel(BillViewer ui, String path, boolean bTemplate) throws Throwable {
		IExportFieldFilter fieldFilter = null;
		if (bTemplate)
			fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmNormalExportedTemplate);
		else
			fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmNormalExportedData);
		return exportExcel(ui, path, bTemplate, false, "", "", fieldFilter);
	}

	/**
	 * 导出Excel,并提供导出文件保存目录
	 */
	private static boolean exportExcel(BillViewer ui, String path, boolean bTemplate, boolean bBatch, String relationKey, String sSaveUIOpt, IExportFieldFilter fieldFilter)
			throws Throwable {
		// MetaTable
		BillMetaLinkedTable metaTable = ui.getMetaTable();
		String exportName = ""; // 导出文件名
		// A caption formula is evaluated from its second character on and the result is
		// translated; otherwise the plain Caption is translated.
		if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
			if (BillNormal.IsFormula(metaTable.CaptionFormula))
				exportName = App.t(ui.getUIExp().evaluateString(metaTable.CaptionFormula.substring(1)));
			else
				exportName = App.t(metaTable.CaptionFormula);
		} else {
			exportName = App.t(metaTable.Caption);
		}

		// 保存文件对话框,(保存为web模式兼容)
		if (path == null || path.isEmpty()) {
			// In web mode no dialog is shown, and the file goes to a temp location named after the
			// untranslated Caption.
			if (App.isWebMid()) {

				File file = PathUtil.createTmpFile(App.getEnv(ui),
						"Excel", ui.getBillDoc().getMetaTable().Caption + ".xls");

				path = file.getPath();
			} else {
				JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setDialogTitle("导出到Excel文件");
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				// Proposed file name; with the caption Order this is "OrderExcel批量模板.xls" for a
				// batch template, "OrderExcel模板.xls" for a template and "Order.xls" for data.
				jfc.setSelectedFile(new File(((bTemplate ? (bBatch ? exportName + "Excel批量模板" : exportName + "Excel模板") : exportName) + ".xls")));
				int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
				// Returning false on cancel lets the caller tell a skipped export from a written
				// one.
				if (ret == JFileChooser.CANCEL_OPTION)
					return false;
				File file = jfc.getSelectedFile();
				path = file.getPath();
			}
		}
		// 写Excel
		writeExcel(ui, path, exportName,bTemplate, bBatch,  relationKey,sSaveUIOpt,fieldFilter);
		return true;
	}

	public static void writeExcel(BillViewer ui, String path, String exportName, boolean bTemplate, boolean bBatch, String relationKey, String sSaveUIOpt, EnumFieldExportMask mask)
			throws Throwable {
		IExportFieldFilter fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(mask);
        writeExcel(ui,path, exportName, bTemplate,bBatch,relationKey,sSaveUIOpt,fieldFilter);

	}
	public static void writeExcel(BillViewer ui, String path, String exportName,boolean bTemplate, boolean bBatch, String relationKey, String sSaveUIOpt,String sFields)
			throws Throwable {
			// Same order as exportExcelTemplate, except that a non-template export takes the data
			// mask before the batch check, so bBatch only matters for templates.
			IExportFieldFilter fieldFilter = null;
            if(!StringUtil.isBlankOrStrNull(sFields))
            	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(sFields);
            else if(!bTemplate)
            	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmNormalExportedData);
            else if(bBatch)
            	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmDBColumnSelect);
            else
            	fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(EnumFieldExportMask.eimmNormalExportedTemplate);
            writeExcel(ui,path, exportName, bTemplate,bBatch,relationKey,sSaveUIOpt,fieldFilter);
		
	}
	/**
	 * Static, so the setting is shared by every export in the process and kept until it is
	 * changed; set it before writeExcel, which reads it on each call.
	 */
	private static boolean _exportTotal = false;
	private static boolean _delBlankRow = false; 
	public static void setTotal(boolean exportTotal)
	{
		_exportTotal = exportTotal;
	}
	public static void setDelBlankRow(boolean  delBlankRow)
	{
		_delBlankRow = delBlankRow;
	}
	public static void writeExcel(BillViewer ui, String path, String exportName, boolean bTemplate, boolean bBatch, String relationKey, String sSaveUIOpt, IExportFieldFilter fieldFilter)
			throws Throwable {
		// A blank relation key becomes "ID" before it is passed to BillExport.
		if (StringUtil.isBlankOrNull(relationKey)) {
			relationKey = "ID";
		}
		ControlGrid2 controlGrid = null;
		// A fresh grid built from null arguments serves only as a staging area: BillExport copies
		// the bill form's fields chosen by the filter into it, and ExportToExcel then writes that
		// grid to path.
		controlGrid = new ControlGrid2(null, null, null, BillFormTableModel2.DEFAULT_LABEL_COL_INFO);
		BillFormGrid2 grid = controlGrid.getGrid();
		BillExport billExportor = new BillExport(ui.getBillForm(), grid, ui);
		billExportor.setFieldFilter(fieldFilter);
		billExportor.setDelBlankRow(_delBlankRow);
		billExportor.export(exportName, bTemplate, bBatch, relationKey);
		ExportToExcel exportExcel = new ExportToExcel(grid, 1, 1);
		exportExcel.setExportFields(bTemplate);
		exportExcel.setBatchExportTemplate(bBatch);
		exportExcel.setSaveUIOpt(sSaveUIOpt);
		exportExcel.setExportTotal(_exportTotal);		
		exportExcel.setFileOutURL(path);
		exportExcel.setMetaTableKey(ui.getMetaTable().Key);
		exportExcel.export(exportName, false);
		
	}
}
