/*
 * Exports the current bill to Excel, either with no template or from a downloaded template file.
 * With no parameters, it delegates to ModExcel.exportExcelNoTemplate and shows a success message
 * on the desktop. Otherwise it downloads the template, resolves the file name and the folder, and
 * picks the output path. It then fills the template from an in-memory stream; on the web, it
 * passes the result to AttachmentUtil.writeWebCommand.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportExcelNoTemplate implements SubOpt{
	@Override
	public void doOpt(SubOperationContext context, Opt opt)
	        throws Throwable {
		
		if (StringUtil.isBlankOrNull(opt.getParas())) {
			// Totals and blank-row removal are switched off before the export.
			ModExcel.setDelBlankRow(false);
	        ModExcel.setTotal(false);
	
			if (ModExcel.exportExcelNoTemplate(context.getBillViewer(), null) && !App.isWebMid())
				JOptionPaneEx.showMessageDialog(null, App.t("导出成功。"),
			        App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
			
			// Parameters are, in order: 0 the template file name, 1 the Excel name (defaulting to
			// the table Key), 2 the folder, 3 the export-all flag, and 4 the single-progress-bar
			// flag. A leading "=" on parameter 1 or 2 means the rest is evaluated as a UI
			// expression.
			String[] sPara = opt.getParas().split(",");
			String sTempFileName = sPara[0].toString();
			boolean bSingleShowProgressBar = false;
			// 判断是否导出时是否需要全导出标志位
			boolean bExportAll = false;
			if (sPara.length > 3)
				bExportAll = VariantConvertor.toBoolean(sPara[3].toString());
			if (sPara.length > 4)
				bSingleShowProgressBar = VariantConvertor.toBoolean(sPara[4].toString());
			
			// The template is downloaded before the output path is chosen, so it is fetched even
			// if the save dialog is cancelled.
			byte[] content = FileDownload.instance.downloadFile(sTempFileName);
			String sExcelName = context.getCurDoc().getMetaTable().Key;
			if (sPara.length > 1) {
				sExcelName = sPara[1].toString();
				if (sExcelName.startsWith("="))
					sExcelName = context.getBillViewer().getUIExp().evaluateString(sExcelName.substring(1), "");

			}
			
			String sDir = "";
			if (sPara.length > 2) {
				sDir = sPara[2].toString();
				if (sDir.startsWith("="))
					sDir = context.getBillViewer().getUIExp().evaluateString(sDir.substring(1), "");
			}
			String sExportFileName;			
			if (App.isWebMid()) {
				IBillViewer ui = context.getBillViewer();
				// The web output file is named after the table Caption, not after sExcelName.
				File file = PathUtil.createTmpFile(App.getEnv(ui), "Excel", ui.getMetaTable().Caption + ".xls");				
				sExportFileName = file.getPath();
			} 
			else {		
				JFileChooser jfc =  App.getStaticFileChooser(".xls", "Excel");
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setDialogTitle("导出到Excel文件");
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				
				// When a folder is given, no dialog is shown and the chooser only holds the path;
				// for example, folder D:\out and name Orders give D:\out\Orders.xls. Otherwise the
				// user picks the file, and only CANCEL_OPTION returns.
				if (sDir.length() > 0) {
					sExcelName = sDir + File.separator + sExcelName + ".xls";
					jfc.setSelectedFile(new File(sExcelName));
				}
				else {
					jfc.setSelectedFile(new File(sExcelName + ".xls"));
					int ret = jfc.showSaveDialog(context.getBillViewer().getBillForm().toComponent());
					
					if (ret == JFileChooser.CANCEL_OPTION)
						return;
				}

				File file = jfc.getSelectedFile();
				// Missing parent folders are created so that a new folder can be written to.
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();

				sExportFileName = file.getPath();
			}
			
			InputStream s = null;

			try {
				s = new ByteArrayInputStream(content);
				excelExportImportTool.setSingleShowProgressBar(bSingleShowProgressBar);
				excelExportImportTool.exportToExcel(context.getBillViewer(), s, sExportFileName, bExportAll, false);			
				if (App.isWebMid())
					AttachmentUtil.writeWebCommand(new File(sExportFileName));				
			} finally {
				// The stream is closed in finally whether or not the export throws.
				if (s != null)
					s.close();
			}			
		}
	}	
	
}
