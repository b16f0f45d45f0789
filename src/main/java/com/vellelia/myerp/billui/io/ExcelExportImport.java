/*
 * Exports bill data to Excel, or imports bills from Excel, driven by an HSSF template workbook
 * whose "BillKey" sheet names the bill table and holds the single-table and subtotal flags.
 * excelParaInit must run before anything else: it reads that sheet into sBillKey, bSingle and
 * bExportSubtotal and picks the ExcelHandler that all later calls share. Each public entry point
 * configures the handler and runs the work through ExportRunnable or ImportRunnable. On the web
 * mid-tier the work runs inline; on the desktop it runs on a new thread while the caller shows
 * progress. doFinish then reports the handler's result code and opens any temp file the handler
 * produced.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelExportImport implements IExcelExportImport {
	private String sBillKey = null;// 导入导出东西对应的表
	private boolean bSingle = true;// 是否只处理单据的单个表导入导出
	private boolean bExportSubtotal = false;
	/**
	 * Handler output file name carried from one imported file to the next, so later handlers
	 * continue with the same file.
	 */
	private String tmpFileName = "";

	/**
	 * Replaced each time excelParaInit runs, so it always belongs to the most recently read
	 * template.
	 */
	private ExcelHandler excelHandler;

	private ExcelExportImportUtil excelDlg;

	public ExcelExportImport(ExcelExportImportUtil excelDlg) {
		this.excelDlg = excelDlg;
	}

	public ExcelExportImport() {
		super();
	}

	/**
	 * Returns false after showing the error box if the file cannot be opened or parsed, so callers
	 * can simply return. A read failure reaches this catch as the BKError thrown by the stream
	 * overload.
	 */
	private boolean excelParaInit(String TempFilePath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(TempFilePath);
			excelParaInit(fis, false);
			return true;
		} catch (Throwable e) {
			App.showErrorBox(e);
			try {
				CloseUtil.close(fis);
				return false;
			} catch (Throwable e1) {
				return false;
			}
		}
	}

	/**
	 * Any workbook read failure becomes a BKError. The bill key must be read before the handler is
	 * chosen, because the table type from BillUIHelp drives that choice.
	 */
	private void excelParaInit(InputStream TempFile, boolean isMulti) {
		HSSFWorkbook oWorkbook = null;
		try {
			oWorkbook = new HSSFWorkbook(TempFile);
		} catch (Throwable e) {
			throw new BKError(12345, null, "文件读取失败。");
		}

		HSSFSheet oWorkSheet = oWorkbook.getSheet("BillKey");
		sBillKey = ExcelUtil.getCellValue(oWorkSheet, 0, 0);
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
		// String.valueOf turns a missing value into "null", which matches neither keyword, so the
		// flag becomes false instead of throwing.
		bSingle = String.valueOf(ExcelUtil.getCellValue(oWorkSheet, 2, 0)).equalsIgnoreCase("Single");
		bExportSubtotal = String.valueOf(ExcelUtil.getCellValue(oWorkSheet, 5, 0)).equalsIgnoreCase("subtotal");

		excelHandler = getExcelHandler(oTable, oWorkbook, isMulti);
	}

	/**
	 * Only the plain single-table handler uses this flag, and it is read when the handler is
	 * built, so it must be set before an export or import starts.
	 */
	private boolean bSingleShowProgressBar = false;

	@Override
	public void setSingleShowProgressBar(boolean bSingleShowProgressBar) {
		this.bSingleShowProgressBar = bSingleShowProgressBar;
	}

	/**
	 * If the template cannot be read, the error is already shown and nothing is exported.
	 */
	@Override
	public void exportToExcel(BillViewer ui, String sTempFileName, String sExportFileName) throws Throwable {
		if (!excelParaInit(sTempFileName)) {
			return;
		}
		exportToExcel(ui, sExportFileName, true);
	}

	/**
	 * Checks run in order: multi-page, then dictionary tables, then the single flag, else the
	 * default batch handler. For example, a dictionary table gets the dictionary batch handler
	 * even if the template says "Single".
	 */
	private ExcelHandler getExcelHandler(BillMetaLinkedTable oTable, HSSFWorkbook oWorkbook, boolean isMulti) {
		ExcelHandler handler = null;
		if (isMulti) {
			handler = new ExcelSingleHandlerForMultiPages(oWorkbook);
			handler.progressVisiable = true;
		} else if (oTable.TableType == EBillTableType.ebttDictionary) {
			handler = new ExcelBatchHandlerForDic(oWorkbook);
			handler.progressVisiable = true;
		} else if (bSingle) {
			handler = new ExcelSingleHandler(oWorkbook);
			handler.progressVisiable = bSingleShowProgressBar;
		} else {
			handler = new ExcelBatchHandlerDefault(oWorkbook);
			handler.progressVisiable = true;
		}
		return handler;
	}

	/**
	 * Unlike the path overload, a template read failure propagates to the caller as BKError.
	 */
	@Override
	public void exportToExcel(BillViewer ui, InputStream TempFile, String sExportFileName, boolean bExportAll, boolean isMulti) throws Throwable {
		excelParaInit(TempFile, isMulti);
		exportToExcel(ui, sExportFileName, bExportAll);
	}

	/**
	 * The template key must equal the bill table's key, or, for a view table, the key of the table
	 * the view is built on; otherwise a BKError is thrown before the handler is touched. The
	 * worker's finally calls threadUnlock, which is what lets the caller's showProgress return, so
	 * doFinish sees the final result code.
	 */
	private void exportToExcel(BillViewer ui, String sExportFileName, boolean bExportAll) throws Throwable {
		BillMetaLinkedTable oBillTable = ui.getBillDoc().getMetaTable();

		if (!sBillKey.equalsIgnoreCase(oBillTable.Key)) {
			if (oBillTable.TableType != EBillTableType.ebttView) {
				throw new BKError(12345, null, "模板与单据不一致");
			}

			else {
				if (!sBillKey.equalsIgnoreCase(oBillTable.getMetaTable().Key)) {
					throw new BKError(12345, null, "模板与单据不一致");
				}
			}
		}

		excelHandler.setUIVariable(ui.getUIVariable());
		excelHandler.setExportSubtotal(bExportSubtotal);
		excelHandler.setExportFilePath(sExportFileName);
		if (App.isWebMid()) {
			new ExportRunnable(ui).eval();
		} else {
			Thread thread = new Thread(new ExportRunnable(ui));
			thread.start();
			excelHandler.showProgress();
		}

		doFinish();
	}

	/**
	 * Skips the template-to-bill key check and the subtotal setting, and passes IDs to the handler
	 * for a targeted export.
	 */
	@Override
	public void exportToExcelForTools(BillViewer ui, String sTempFileName, String sExportFileName, Integer IDs[]) throws Throwable {
		if (!excelParaInit(sTempFileName)) {
			return;
		}

		excelHandler.setUIVariable(ui.getUIVariable());
		excelHandler.setExportFilePath(sExportFileName);

		if (App.isWebMid()) {
			new ExportRunnable(ui, IDs).eval();
		} else {
			Thread thread = new Thread(new ExportRunnable(ui, IDs));
			thread.start();

			excelHandler.showProgress();
		}

		doFinish();
	}

	/**
	 * Each file re-reads its own template and gets a fresh handler and document. Files that fail
	 * to read are skipped, and files marked with subtotal rows are refused with a message. Only
	 * the last handler's result code is reported, once after the loop.
	 */
	@Override
	public void importBillFromExcel(BillViewer ui, String files[], boolean bView, final boolean bCheckUIRule, final boolean bRunTriggers) throws Throwable {
		tmpFileName = "";
		boolean bRet = false;
		int fileIndex = 0;
		for (String file : files) {
			bRet = excelParaInit(file);
			if (bRet) {
				excelHandler.setFileName(tmpFileName);
				excelHandler.setImporttFilePath(file);

				if (bExportSubtotal) {
					JOptionPane.showMessageDialog(null, App.t("文件:" + file + "中带汇总行，不允许导入"));
				} else {
					BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
					BillDocument oBillDoc = new BillDocument(App.getEnv(ui), oTable);
					oBillDoc.reset();

					BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oBillDoc);
					oViewer.getUIVariable().putAll(excelHandler.getUIVariable());

					// In the replacement string "\\\\" means one literal backslash, so
					// "d:/in/a.xls" becomes "d:\in\a.xls" and the error prefix uses "a.xls".
					file = file.replaceAll("/", "\\\\");
					excelHandler.setErrorInfo(file.substring(file.lastIndexOf("\\") + 1) + " 导入出错 信息如下：");
					excelHandler.progressVisiable = true;

					if (bView) {
						oViewer.setBillParent(ui);
					}

					excelHandler.setRunTriggers(bRunTriggers);
					excelHandler.setCheckUIRule(bCheckUIRule);
					excelHandler.setBeView(bView);

					// fileIndex counts only files that reach import, against the total array
					// length, e.g. the second imported file of five shows "2/5".
					excelHandler.setProgressInfo(++fileIndex + "/" + files.length);

					if (App.isWebMid()) {
						new ImportRunnable(oViewer).eval();
					} else {
						Thread thread = new Thread(new ImportRunnable(oViewer));
						thread.start();

						excelHandler.showProgress();
					}

					// Keeps the handler's output file name so the next file's handler is given it
					// through setFileName.
					tmpFileName = excelHandler.getFileName();
				}
			}
		}
		doFinish();
	}

	@Override
	public void importBillFromExcel(Env env, IBillViewerMgr viewerMgr, String sImportFileName, boolean bView, boolean bReplace, boolean bCheckUIRule) throws Throwable {
		if (!excelParaInit(sImportFileName)) {
			return;
		}

		excelHandler.setImporttFilePath(sImportFileName);
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
		BillDocument oBillDoc = new BillDocument(env, oTable);
		oBillDoc.reset();

		BillViewer oViewer = new BillViewer(viewerMgr, oBillDoc);
		oViewer.getUIVariable().putAll(excelHandler.getUIVariable());

		// String.replace is literal, so each "/" becomes two backslashes. lastIndexOf("\\") still
		// finds the last one, so "d:/in/a.xls" still yields "a.xls".
		sImportFileName = sImportFileName.replace("/", "\\\\");

		excelHandler.setErrorInfo(sImportFileName.substring(sImportFileName.lastIndexOf("\\") + 1) + " 导入出错 信息如下：");
		excelHandler.setCheckUIRule(bCheckUIRule);
		excelHandler.setBeView(bView);
		excelHandler.setReplace(bReplace);

		if (App.isWebMid()) {
			new ImportRunnable(oViewer).eval();
		} else {
			Thread thread = new Thread(new ImportRunnable(oViewer));
			thread.start();

			excelHandler.showProgress();
		}

		doFinish(); // 操作完成后的处理。
	}

	/**
	 * Runs the export; a null IDs array selects a full export. Errors are shown, not rethrown, and
	 * threadUnlock runs in finally so a waiting progress display is released even on failure.
	 */
	class ExportRunnable implements Runnable {
		private BillViewer ui;// 控件
		private Integer[] IDs = null;

		public ExportRunnable(BillViewer ui) {
			this.ui = ui;
		}

		public ExportRunnable(BillViewer ui, Integer tableKeys[]) {
			this.ui = ui;
			this.IDs = tableKeys;
		}

		public void eval() {
			try {
				if (IDs == null) {
					excelHandler.exportToExcel(ui);
				} else {
					excelHandler.exportToExcel(ui, IDs);
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			} finally {
				excelHandler.threadUnlock();
			}

		}

		public void run() {
			this.eval();
		}
	}

	/**
	 * Runs the import with the same error handling and threadUnlock release as ExportRunnable.
	 */
	class ImportRunnable implements Runnable {
		private BillViewer ui;// 控件

		public ImportRunnable(BillViewer ui) {
			this.ui = ui;
		}

		public void eval() {
			try {
				excelHandler.importFromExcel(ui);
			} catch (Throwable e) {
				App.showErrorBox(e);
			} finally {
				excelHandler.threadUnlock();
			}

		}

		public void run() {
			this.eval();
		}
	}

	/**
	 * Does nothing if no template was ever read. On the desktop, result codes 0, 1 and 2 show
	 * success, stop and error messages, and any other code shows none. The temp file is opened in
	 * both modes.
	 */
	private void doFinish() throws Throwable {
		if (excelHandler == null)
			return;
		if (!App.isWebMid()) {
			int reValue = excelHandler.getReValue();
			switch (reValue) {
			case 0:
				JOptionPaneEx.showMessageDialog(null, App.t("操作成功。"), App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
				break;
			case 1:
				JOptionPaneEx.showMessageDialog(null, App.t("操作终止。"), App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
				break;
			case 2:
				JOptionPaneEx.showMessageDialog(null, App.t("操作错误。"), App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
				break;

			}
		}
		openTmpfile();
	}

	/**
	 * On the web mid-tier the file is sent to the client as an attachment command. On the desktop
	 * it is opened in notepad, and a launch failure is only printed.
	 */
	@Override
	public void openTmpfile() throws Throwable {
		tmpFileName = excelHandler.getFileName();
		if (!StringUtil.isBlankOrNull(tmpFileName)) {
			if (App.isWebMid()) {
				AttachmentUtil.writeWebCommand(new File(tmpFileName));
			} else {
				try {
					Runtime.getRuntime().exec(new String[] { "notepad", tmpFileName });
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ExcelHandler getExcelHandler() {
		return excelHandler;
	}

	public void setExcelHandler(ExcelHandler excelHandler) {
		this.excelHandler = excelHandler;
	}

	public String getsBillKey() {
		return sBillKey;
	}

	public void setsBillKey(String sBillKey) {
		this.sBillKey = sBillKey;
	}

	public boolean isbSingle() {
		return bSingle;
	}

	public void setbSingle(boolean bSingle) {
		this.bSingle = bSingle;
	}

	public boolean isbExportSubtotal() {
		return bExportSubtotal;
	}

	public void setbExportSubtotal(boolean bExportSubtotal) {
		this.bExportSubtotal = bExportSubtotal;
	}

	public String getTmpFileName() {
		return tmpFileName;
	}

	public void setTmpFileName(String tmpFileName) {
		this.tmpFileName = tmpFileName;
	}

	public boolean isbSingleShowProgressBar() {
		return bSingleShowProgressBar;
	}

	public void setbSingleShowProgressBar(boolean bSingleShowProgressBar) {
		this.bSingleShowProgressBar = bSingleShowProgressBar;
	}

}
