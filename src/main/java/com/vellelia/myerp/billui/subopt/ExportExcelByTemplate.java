/*
 * Exports the current bill to an Excel file by writing a template and then filling it with data.
 * On the web, doOpt reads up to eight comma-separated parameters and hands them to doExportExcel.
 * On the desktop, doOpt instead asks for a template path and an output path in a file dialog and
 * exports directly. doExportExcel picks a field mask and builds the export name from the table
 * caption. It then gets a target path, writes the template through ModExcel, and fills it through
 * an IExcelExportImport implementation.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.JBinaryFileDialog;
import com.vellelia.myerp.billui.common.JFieldSelectDialog;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.io.ExcelExportImport;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.io.IExcelExportImport;
import com.vellelia.myerp.billui.io.JProgressDialog;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportExcelByTemplate implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable 
	{		
		// Missing trailing parameters fall back to the defaults below; for example "false,true"
		// gives showSelectForm=false, bBatch=true, type=1 and empty keys.
		String[] paras = StringUtil.split(opt.getParas(), ",");
		
		BillViewer ui = context.getBillViewer();
		
		if (App.isWebMid()) {			
			boolean showSelectForm 			= paras.length > 0 ? VarUtil.toBoolean(paras[0]) : true;	
			boolean bBatch					= paras.length > 1 ? VarUtil.toBoolean(paras[1]) : true;	
			String sRelationalKey       	= paras.length > 2 ? VarUtil.toString(paras[2]) : "";
			String sSaveUIOpt				= paras.length > 3 ? VarUtil.toString(paras[3]) : "";
			int type                        = paras.length > 4 ? VarUtil.toInt(paras[4]) : 1;
			boolean onlyTemplet             = paras.length > 5 ? VarUtil.toBoolean(paras[5]) : false;
			boolean delBlankRow				= paras.length > 6 ? VarUtil.toBoolean(paras[6]) : false;
			boolean bSingleShowProgressBar  = paras.length > 7 ? VarUtil.toBoolean(paras[7]) : false;
			
			doExportExcel(ui, showSelectForm, bBatch, sRelationalKey, sSaveUIOpt, type, onlyTemplet, delBlankRow, bSingleShowProgressBar);
		}
		else {
			// The desktop branch ignores the parameters: the dialog's first path is the template
			// and its second path is the output file.
			JBinaryFileDialog dlg = new JBinaryFileDialog(null,"excel导出");
			dlg.init();			
			dlg.setVisible(true);

			if(dlg.isConfirmed()) {
				String sTempFileName = dlg.getPath1();
				String sExportFileName = dlg.getPath2();
				ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
				excelExportImportTool.exportToExcel(context.getBillViewer(), sTempFileName, sExportFileName);
			}				
		}
	}

	/**
	 * Runs the template-to-file export as a Runnable; a failure shows a message dialog and prints
	 * the stack trace.
	 */
	class ExportRunnable implements Runnable {
		String sTempFileName;
		String sExportFileName;
		BillViewer ui;
		JProgressDialog progressDlg;

		public ExportRunnable(BillViewer ui, String sTempFileName, String sExportFileName, JProgressDialog progressDlg) {
			this.ui = ui;
			this.sTempFileName = sTempFileName;
			this.sExportFileName = sExportFileName;
			this.progressDlg = progressDlg;
		}

		@Override
		public void run() {
			ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
			try {
				excelExportImportTool.exportToExcel(ui, sTempFileName, sExportFileName);
			}
			catch (Throwable e) {
				JOptionPaneEx.showMessageDialog(null, App.t("导出失败。"), App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
				e.printStackTrace();
				return;
			}
			finally {
				// The finally block runs even after the return in catch, so the progress dialog is
				// disposed on success and on failure alike.
				progressDlg.dispose();
			}
		}
	}

	/**
	 * Returns true on every path, including a cancel, and reports errors only by throwing.
	 */
	public static boolean doExportExcel(BillViewer ui, boolean showSelectForm, boolean bBatch, String sRelationalKey, String sSaveUIOpt, int type, boolean onlyTemplet, boolean delBlankRow, boolean bSingleShowProgressBar) throws Throwable {
		boolean exportTotal = false;
		EnumFieldExportMask mask = null;
		// A mask is chosen only when no selection form is shown, because the form supplies a field
		// list instead. Without batch, the mask is always visible-select. With batch, type 1 gives
		// visible, type 2 gives DB column, and any other value, such as 0 or 3, gives visible plus
		// DB column.
		if(!showSelectForm) {
			if(!bBatch) {
				mask = EnumFieldExportMask.eimmVisibleSelect;
			}
			else {
				switch(type) {
					case 1:
						mask = EnumFieldExportMask.eimmVisibleSelect;
						break;
					case 2:
						mask = EnumFieldExportMask.eimmDBColumnSelect;
						break;
					default:
						mask = EnumFieldExportMask.eimmVisibleDBColumnSelect;
						break;
				}
			}
		}
		// A blank save-UI-opt key falls back to the table's SaveUIOptKey when that key is set.
		if (StringUtil.isBlankOrNull(sSaveUIOpt) && ui.getMetaTable().SaveUIOptKey != null)
			sSaveUIOpt = ui.getMetaTable().SaveUIOptKey;
		String path = "";		
		String sFields = "";
		String modelPath = "";
		String exportName = "";
		
		BillMetaLinkedTable metaTable = ui.getMetaTable();		
		// CaptionFormula takes precedence over Caption. A formula is evaluated with its first
		// character stripped, and the result is translated through App.t.
		if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
			if (BillNormal.IsFormula(metaTable.CaptionFormula)) {	
				exportName = App.t(ui.getUIExp().evaluateString(metaTable.CaptionFormula.substring(1)));				
			}
			else 
				exportName = App.t(metaTable.CaptionFormula);
		}
		else {			
			exportName = App.t(metaTable.Caption);
		}
		
		// Characters Excel rejects are removed, because the name becomes both the file name and
		// the name passed to writeExcel.
		exportName = StringUtil.removeExcelIllegals(exportName);		
		
		if(App.isWebMid()) {			
			// On the web, the select form opens the modal "Bill_export_new" form, and this method
			// returns right after it. The __Exp_ModelFinish flag is only cleared when it is set.
			if(showSelectForm)  {
				Env env = App.getEnv(ui);										
				ModUIHelper.showModalMulti(env, ui, ui, ui.getInstanceViewerMgr(), new String [] {"Bill_export_new"});											
				ParaCollection uiVars = ui.getUIVariable();
				if (uiVars != null && uiVars.containsKey("__Exp_ModelFinish") && uiVars.getBooleanPara("__Exp_ModelFinish") == true) {
					uiVars.remove("__Exp_ModelFinish");
					return true;
				}
				return true;				
			}			
			
			// For example, an export name "Orders" gives a temporary file named Orders.xls.
			path = PathUtil.createTmpFile(App.getEnv(ui), "Excel", exportName + ".xls").getPath();
			
			// On the web, reports and multi-bills are never exported in batch.
			if (metaTable.TableType == EBillTableType.ebttReport || metaTable.TableType == EBillTableType.ebttMultiBill)
				bBatch = false;

		} else {			
			if(showSelectForm) {
				JFieldSelectDialog dlg = new JFieldSelectDialog(null,"导出模板类型选择：", ui, onlyTemplet);
				dlg.setVisible(true);
				
				if (!dlg.isCobfirmed()) return true;
				
				// Values from the dialog override the parameters, except a relational key that was
				// passed in, which is kept.
				bBatch = dlg.isBatch();
				if (StringUtil.isBlankOrNull(sRelationalKey))
					sRelationalKey = dlg.getRelationKey();			
				sFields = dlg.getFields();
				onlyTemplet = dlg.getExportTemplet();
				exportTotal = dlg.getExportTotal();		
				delBlankRow	= dlg.getDelBlankRow();
				// A model path is read only when the export is not template-only. A non-blank
				// model path later skips writeExcel.
				if (!onlyTemplet) {
					modelPath = dlg.getModelPath();
				}				
			}
			
			// On the desktop, path is still empty at this point, so the save chooser is always
			// shown; cancelling returns with nothing written.
			if(StringUtil.isBlankOrNull(path)) {
				JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setDialogTitle("导出到Excel文件");
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				jfc.setSelectedFile(new File(exportName + ".xls"));
				
				int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
				if (ret != JFileChooser.APPROVE_OPTION) return true;
				File file = jfc.getSelectedFile();
				
				path = file.getPath();
			}
		}

		boolean isNew = false;
		BillViewer exportViewer = null;
		// A batch export of a view table reads from a new viewer built on that table's
		// getMetaTable(). isNew marks this viewer so it is closed afterwards.
		if(bBatch && metaTable.TableType == EBillTableType.ebttView) {
			BillMetaLinkedTable newMetaTable = metaTable.getMetaTable();
			BillDocument oDoc = new BillDocument(App.getEnv(ui), newMetaTable);
			exportViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			exportViewer.showBill(true, true);
			isNew = true;
		}
		else {
			exportViewer = ui;
		}
		
		ModExcel.setTotal(exportTotal);	  
		ModExcel.setDelBlankRow(delBlankRow);
		IExcelExportImport excelExportImportTool = null;
		// The web uses ExcelExportImport and the desktop uses ExcelExportImportUtil, both through
		// the same interface.
		if (App.isWebMid()) {
			excelExportImportTool = new ExcelExportImport();
		} else {
			excelExportImportTool = new ExcelExportImportUtil();
		}
		excelExportImportTool.setSingleShowProgressBar(bSingleShowProgressBar);
		
		// This is a two-step export: writeExcel creates the template at path, then exportToExcel
		// uses path both as the template and as the output. onlyTemplet stops after the first
		// step.
		if(!showSelectForm) {						
			ModExcel.writeExcel(exportViewer, path, exportName, true, bBatch, sRelationalKey, sSaveUIOpt, mask);
			if (!onlyTemplet) {			
				excelExportImportTool.exportToExcel(ui, path, path);	
			}
		}
		else {
			if(StringUtil.isBlankOrNull(modelPath)) {
				ModExcel.writeExcel(exportViewer, path, exportName, true, bBatch, sRelationalKey, sSaveUIOpt, sFields);
				if (!onlyTemplet) {				
					excelExportImportTool.exportToExcel(ui, path, path);
				}
			}
			else {
				// A chosen model file serves as the template, and its filled copy is written to
				// path.
				excelExportImportTool.exportToExcel(ui, modelPath, path);
			}
		}
		
		// Only a viewer created here is closed; the caller's viewer stays open.
		if(isNew) {
			exportViewer.close();
		}

		return true;
	}

}
