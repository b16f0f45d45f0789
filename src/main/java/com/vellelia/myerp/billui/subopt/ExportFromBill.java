/*
 * Exports the grids of a bill shown in a BillViewer to .xls files through the ExportExcel family
 * of exporters. doOpt builds a parameter array and passes it to export2Excel, which writes a
 * single grid. export2ExcelAllGrid and export2ExcelAllGridForMultiPages put every grid into one
 * shared workbook, one sheet per grid, and the multi-page variant also steps through each page of
 * a paged grid. Under the web middle tier the target is a temp file named after the bill caption;
 * on the desktop a Swing save dialog picks it, and cancelling returns true with nothing written.
 * Rows that still need data are loaded through setRowNoShownEtc before cell values are read.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ExportExcelNew;
import com.vellelia.myerp.billui.io.ExportExcelNewForMultiPages;
import com.vellelia.myerp.billui.io.ExportUserRights;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportFromBill implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// Configured parameters are a comma-separated list in the positional layout that
		// export2Excel expects; without them the default is grid 0 with its visible columns.
		String[] paras = null;

		if (opt.getParas() != null) {
			paras = StringUtil.split(opt.getParas(), ",");
		} else {
			paras = new String[2];
			int gIndex = 0;
			paras[0] = "" + gIndex;
			RefParameter<String> sColFldKeys = new RefParameter<String>();
			// The visible column keys come back through the RefParameter out-argument, not a
			// return value, and become the column filter in paras[1].
			context.getBillViewer().getBillUIForm().getVisibleGridCol(gIndex, sColFldKeys);
			paras[1] = sColFldKeys.getValue();
		}

		ExportFromBill.export2Excel(context.getBillViewer(), "ExportFromBill", paras);
	}

	public static String filterSheetName(String sheetName) {
		// Greedy patterns: the first deletes everything from the first "(&" to the last ")", so
		// "Orders(&O)" becomes "Orders".
		Pattern pattern = Pattern.compile("[\\(][\\&](.+)[\\)]");
		Matcher matcher = pattern.matcher(sheetName);
		sheetName = matcher.replaceAll("");

		// If quoted text remains, only the part between the first and last quote is kept, e.g.
		// "Sheet 'Main' view" gives "Main".
		pattern = Pattern.compile("[\\'](.+)[\\']");
		matcher = pattern.matcher(sheetName);
		if (matcher.find()) {
			sheetName = matcher.group(1);
		}
		return sheetName;
	}

	public static boolean export2ExcelAllGridForMultiPages(BillViewer ui, String optName, Object[] paras) throws Throwable {
		File file = null;
		String sFilePath = null;
		// paras[0] is an optional output path; a blank or absent value falls through to the temp
		// file or the save dialog.
		if (paras.length > 0) {
			sFilePath = VariantConvertor.toString(paras[0]);
		}
		if (StringUtil.isBlankOrNull(sFilePath)) {
			if (App.isWebMid()) {
				file = PathUtil.createTmpFile(App.getEnv(ui), "Excel", ui.getBillDoc().getMetaTable().Caption + ".xls");
			} else {
				JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
				jfc.setDialogTitle("保存文件");

				jfc.setDialogType(JFileChooser.SAVE_DIALOG);

				jfc.setSelectedFile(new File(ui.getMetaTable().Caption));
				int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
				if (ret == JFileChooser.CANCEL_OPTION) {
					return true;
				} else {
					file = jfc.getSelectedFile();
				}
			}
			sFilePath = file.getPath();
		}

		// Counts grids whose panel has no title: the first takes the bare caption, the second
		// caption_1, then caption_2, and so on.
		int titleIndex = 0;
		// The loop switches the active grid to page through each grid, so the original is saved
		// here and restored after the loop.
		int oGrid = ui.getActiveGrid();

		String mainTitle = filterSheetName(ui.getMetaTable().Caption);
		final int gridCount = ui.getBillForm().getGridCount();
		ExportExcelNewForMultiPages ee = null;
		HSSFWorkbook workBook = null;
		HSSFSheet sheet = null;

		BillMetaLinkedTable metaTable = ui.getMetaTable();
		BillMetaUIGrid metaGrid = null;
		BillFormGrid2 grid2 = null;
		String title = "";

		for (int nGrid = 0; nGrid < gridCount; nGrid++) {
			final int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(nGrid);
			metaGrid = metaTable.MetaGrids.Item(nGrid);
			grid2 = ui.getBillForm().getGrid(nGrid);
			title = filterSheetName(ui.getBillForm().getPanelContainer().getPanel(metaGrid.PanelKey).getTitle());
			if (StringUtil.isBlankOrNull(title)) {
				title = mainTitle + (titleIndex == 0 ? "" : "_" + titleIndex);
				titleIndex++;
			}
			// The first grid creates the workbook; later grids take it from the previous exporter,
			// so all sheets end up in one file.
			if (ee == null) {
				workBook = new HSSFWorkbook();
			} else {
				workBook = ee.getWorkbook();
			}

			// A repeated title gets the grid index appended, e.g. a second "Detail" at grid 2
			// becomes "Detail_2".
			if (workBook.getSheet(title) == null) {
				sheet = workBook.createSheet(title);
			} else {
				sheet = workBook.createSheet(title + "_" + nGrid);
			}

			int outSheetAt = workBook.getSheetIndex(sheet);

			// Default offsets are one header row and no leading column; version-2 spread grids get
			// two rows and one column.
			int top = 1;
			int left = 0;
			if (metaGrid.SpreadFormat) {
				if (metaGrid.SpreadVersion == 2) {
					top = 2;
					left = 1;
				}
			}
			// A fresh exporter per grid wraps the shared workbook, and setOutSheetAt points it at
			// this grid's sheet.
			ee = new ExportExcelNewForMultiPages(grid2, left, top, "", workBook, sheet);
			ee.setIsExport(true);
			ee.setOutSheetAt(outSheetAt);

			ui.setActiveGrid(nGrid);

			// Page count is looked up by table index, mapped from the grid index above, not by the
			// grid index itself.
			int pageCount = ui.getBillDoc().getPageCount(tableIndex);
			if (pageCount > 0) {

				for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
					// Navigation happens only when the grid is not already on the wanted page, so
					// page 0 is normally exported without reloading.
					if (pageIndex != grid2.getCurrentPage()) {
						grid2.setCurrentPage(pageIndex);
						ui.getBillUIForm().gotoPage(nGrid, pageIndex, pageCount);
					}
					export2Excel4Grid(ui, nGrid, ee);
				}
			} else {
				// An unpaged grid (page count zero) is exported once from its current contents.
				export2Excel4Grid(ui, nGrid, ee);
			}
		}

		ui.setActiveGrid(oGrid);
		// The last grid's exporter holds the shared workbook, so one write saves every sheet.
		ee.setFileOutURL(sFilePath);
		ee.writeExcel();

		if (!App.isWebMid()) {
			ui.hideSlider();
			JOptionPane.showMessageDialog(ui.getBillForm().toComponent(), "导出操作已经完成!导出文件路径:" + sFilePath, "提示", JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}

	/**
	 * Loads each bookmarked row of the grid's current rows, then has the exporter reset its model,
	 * copy cell values and call moveExcelTop; it is called once per page.
	 */
	private static void export2Excel4Grid(BillViewer ui, int nGrid, ExportExcelNewForMultiPages ee) throws Throwable {
		BKBookmark bookMark = null;
		// The bound is inclusive, so getGridRows(nGrid) + 1 indexes are visited.
		for (int i = 0; i <= ui.getGridRows(nGrid); i++) {
			bookMark = ui.getBookMark(nGrid, i);
			if (bookMark != null) {
				try {
					ui.setRowNoShownEtc(nGrid, i, bookMark);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		ee.resetModel();
		ee.exportCellValue();
		ee.moveExcelTop();
	}

	/**
	 * Takes no path from paras: the file always comes from the temp area or the save dialog.
	 */
	public static boolean export2ExcelAllGrid(BillViewer ui, String optName, Object[] paras) throws Throwable {
		File file = null;
		if (App.isWebMid()) {
			file = PathUtil.createTmpFile(App.getEnv(ui), "Excel", ui.getBillDoc().getMetaTable().Caption + ".xls");
		} else {
			JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
			jfc.setDialogTitle("导出文件");
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setDialogType(JFileChooser.SAVE_DIALOG);

			jfc.setApproveButtonText("导出");
			jfc.setSelectedFile(new File(ui.getBillDoc().getMetaTable().Caption + ".xls"));

			int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
			if (ret == JFileChooser.CANCEL_OPTION) {
				return true;
			} else {
				file = jfc.getSelectedFile();
			}
		}
		final int gridCount = ui.getBillForm().getGridCount();
		com.vellelia.myerp.billui.io.ExportExcel ee = null;
		HSSFWorkbook workBook = null;
		HSSFSheet sheet = null;
		for (int nGrid = 0; nGrid < gridCount; nGrid++) {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(nGrid);
			String title = "";
			String panelKey = metaGrid.PanelKey;
			// The grid on the "main_container" panel is titled with the bill caption; other grids
			// use their panel title unfiltered.
			if (panelKey.equalsIgnoreCase("main_container")) {
				title = ui.getMetaTable().Caption;
			} else {
				title = ui.getBillForm().getPanelContainer().getPanel(metaGrid.PanelKey).getTitle();
			}

			if (ee == null) {
				workBook = new HSSFWorkbook();
			} else {
				workBook = ee.getWorkbook();
			}

			if (workBook.getSheet(title) == null) {
				sheet = workBook.createSheet(title);
			} else {
				sheet = workBook.createSheet(title + "_" + nGrid);
			}

			BKBookmark bookMark = null;

			BillFormRow2 row = null;
			BillFormTableModel2 model = ui.getBillForm().getGrid(nGrid).getModel();

			for (int i = 0; i <= ui.getGridRows(nGrid); i++) {
				row = model.getRowByIndex(i);
				// Only rows flagged as needing data are loaded, each with its own bookmark.
				if (row.isNeedLoadData()) {
					bookMark = row.bookmark;
					try {
						ui.setRowNoShownEtc(nGrid, i, bookMark);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

			int top = 1;
			int left = 0;
			if (metaGrid.SpreadFormat) {
				if (metaGrid.SpreadVersion == 2) {
					top = 2;
					left = 1;
				}
			}
			// Each grid gets a new ExportExcelNew on the shared workbook and its own sheet;
			// exportDataOnly fills the sheet, and the single write happens after the loop.
			ee = new ExportExcelNew(ui.getBillForm().getGrid(nGrid), left, top, "", workBook, sheet);
			ee.setIsExport(true);
			ee.exportDataOnly();
		}
		String sFilePath = file.getPath();
		ee.setFileOutURL(sFilePath);
		ee.writeExcel();

		if (!App.isWebMid()) {
			JOptionPane.showMessageDialog(ui.getBillForm().toComponent(), "导出操作已经完成!导出文件路径:" + sFilePath, "提示", JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}

	/**
	 * Positional paras: [0] grid index (default 0), [1] comma-separated column keys, [2] export
	 * flag (default true), [3] "file[,showDialog]", [4] checkbox indexes, [5] a value with an
	 * optional ",number" suffix, [6] whether to show the completion message.
	 */
	public static Object export2Excel(BillViewer ui, String optName, Object[] paras) throws Throwable {
		File file = null;
		if (App.isWebMid()) {
			file = PathUtil.createTmpFile(App.getEnv(ui), "Excel", ui.getBillDoc().getMetaTable().Caption + ".xls");
		} else {
			boolean showSelectDialog = true;
			JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
			jfc.setDialogTitle("导出文件");
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setDialogType(JFileChooser.SAVE_DIALOG);

			jfc.setApproveButtonText("导出");
			// paras[3] like "out.xls,false" preselects out.xls and turns the dialog off; the text
			// after the comma is read with Boolean.valueOf, so anything but "true" in any case
			// disables it.
			if (paras != null && paras.length > 3 && !StringUtil.isBlankOrNull(paras[3])) {
				String tmp = paras[3] + "";
				String[] tmps = tmp.split(",");
				if (tmps.length == 1) {
					jfc.setSelectedFile(new File(tmps[0]));
				} else {
					jfc.setSelectedFile(new File(tmps[0]));
					showSelectDialog = Boolean.valueOf(tmps[1]);
				}
			} else {
				jfc.setSelectedFile(new File(ui.getBillDoc().getMetaTable().Caption + ".xls"));
			}

			if (showSelectDialog) {
				int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
				if (ret == JFileChooser.CANCEL_OPTION) {
					return true;
				}
			}
			// With the dialog skipped, the preselected file is used as is.
			file = jfc.getSelectedFile();
		}
		int nGrid = 0;
		if (paras != null && paras.length > 0) {
			nGrid = VariantConvertor.toInt(paras[0]);
		}

		BKBookmark bookMark = null;

		BillFormRow2 row = null;
		BillFormTableModel2 model = ui.getBillForm().getGrid(nGrid).getModel();

		for (int i = 0; i <= ui.getGridRows(nGrid); i++) {
			row = model.getRowByIndex(i);
			if (row.isNeedLoadData()) {
				bookMark = row.bookmark;
				try {
					ui.setRowNoShownEtc(nGrid, i, bookMark);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		BillMetaLinkedTable metaTable = ui.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(nGrid);
		int top = 1;
		int left = 0;
		if (metaGrid.SpreadFormat) {
			if (metaGrid.SpreadVersion == 2) {
				top = 2;
				left = 1;
			}
		}

		com.vellelia.myerp.billui.io.ExportExcel ee = null;
		String checkBoxIndexs = "";
		if (paras != null && paras.length > 4 && !StringUtil.isBlankOrNull(paras[4])) {
			checkBoxIndexs = paras[4] + "";
		}
		String modelInURL = "";
		if (paras != null && paras.length > 5 && !StringUtil.isBlankOrNull(paras[5])) {
			modelInURL = paras[5] + "";
		}
		// An empty paras[5] splits to a single empty string, so the shorter constructor gets "".
		// For "x,3" the second part goes through Double.valueOf, so "3" and "3.0" both give 3.
		String[] tmps = modelInURL.split(",");
		if (tmps.length == 1) {
			ee = new ExportExcelNew(ui.getBillForm().getGrid(nGrid), left, top, checkBoxIndexs, tmps[0]);
		} else {
			ee = new ExportExcelNew(ui.getBillForm().getGrid(nGrid), left, top, checkBoxIndexs, tmps[0], Double.valueOf(tmps[1]).intValue());
		}

		String sFilePath = file.getPath();
		ee.setFileOutURL(sFilePath);
		if (paras != null && paras.length > 1) {
			String strColumns = paras[1].toString();
			if (!strColumns.isEmpty()) {
				String[] columns = paras[1].toString().split(",");
				int colIndex = 0;
				// Each key is resolved to its column index in this grid and registered on the
				// exporter one at a time.
				for (int i = 0; i < columns.length; i++) {
					colIndex = ui.getBillForm().getColumnIndexByKey(nGrid, columns[i]);
					ee.setExportColumns(colIndex);
				}
			}
		}
		// A paras[2] that is not a boolean is ignored and the export flag stays true.
		if (paras != null && paras.length > 2 && StringUtil.isBoolean(paras[2])) {
			ee.setIsExport(VariantConvertor.toBoolean(paras[2]));
		} else {
			ee.setIsExport(true);
		}
		ee.exportData();


		// The web tier hands the written file to AttachmentUtil.writeWebCommand instead of showing
		// a dialog.
		if (App.isWebMid()) {
			AttachmentUtil.writeWebCommand(file);
		} else {
			boolean bShowProp = true;
			// Only a boolean paras[6] can suppress the completion message; anything else leaves it
			// shown.
			if (paras != null && paras.length > 6 && StringUtil.isBoolean(paras[6])) {
				bShowProp = VariantConvertor.toBoolean(paras[6]);
			}
			if (bShowProp) {
				JOptionPane.showMessageDialog(ui.getBillForm().toComponent(), "导出操作已经完成!导出文件路径:" + sFilePath, "提示", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return true;
	}


	/**
	 * Desktop only: the web tier raises BKError. A paras[3] is taken as the suggested file name
	 * without a blank check.
	 */
	public Object exportRight2Excel(BillViewer ui, final String f, Object[] paras) {
		if (App.isWebMid()) {
			throw new BKError(12345, "ExportRight", "不支持导出权限");
		}
		JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setDialogTitle("保存文件");
		jfc.setDialogType(JFileChooser.SAVE_DIALOG);
		if (paras != null && paras.length > 3) {
			jfc.setSelectedFile(new File(paras[3] + ""));
		} else {
			jfc.setSelectedFile(new File(ui.getBillDoc().getMetaTable().Caption));
		}
		final int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
		if (ret == JFileChooser.CANCEL_OPTION) {
			return true;
		}
		final File file = jfc.getSelectedFile();
		// The chosen file and the viewer's environment are handed on; the export finishes before
		// this method returns true.
		this.startThread(file, App.getEnv(ui));
		return true;
	}

	/**
	 * A new Thread is built on each call, so its body uses the file and env of that call.
	 * start() itself is overridden, so the export runs inside start() on the caller's thread
	 * and no new thread is begun.
	 */
	private void startThread(final File file, final Env env) {
		Thread rightThread = new Thread() {
			@Override
			public void start() {
				ExportUserRights exporter = null;
				// The exporter writes the rights data to the chosen path using the environment
				// captured from the viewer.
				exporter = new ExportUserRights(file.getPath(), env);
				exporter.exportData();
			}
		};
		rightThread.start();
	}
}
