/*
 * Builds a field-selection grid for exporting a bill, then exports the chosen fields to Excel.
 * loadDictionary reads the bill's metadata and fills grid 0 of the viewer with a caption tree
 * starting at row 2: the table at level 0, the head section and each detail grid at level 1, and
 * their fields at level 2. doExport later reads grid 0 of a viewer from row index 2 on. It
 * collects the keys of ticked rows and passes them as a field filter to ModExcel and, when asked,
 * to a template-based export.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModWebBillExport {

	/**
	 * 字典实体
	 */
	private class DictionaryItem {
		/**
		 * Field key for level-2 rows; the table and section heading rows carry an empty string.
		 */
		public Object _id = null;
		public String _caption = "";
		/**
		 * Tree depth written to the grid row: 0 for the table, 1 for a section, 2 for a field.
		 */
		public int _level = 0;

		public DictionaryItem(Object id, String caption, int level) {
			_id = id;
			_caption = caption;
			_level = level;
		}

		@Override
		public String toString() {
			return _caption + _level + _id;
		}
	}

	/**
	 * Always returns null; its only effect is filling the viewer's grid through dealFieldGrid.
	 */
	public Object loadDictionary(BillViewer ui, String key, int type) throws Throwable {
		dealFieldGrid(ui, key, type);
		return null;
	}

	/**
	 * 处理字段表格。
	 */
	private void dealFieldGrid(BillViewer ui, String key, int type) {

		EnumFieldExportMask mask = null;
		switch (type) {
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

		BillMetaLinkedTable _table;
		try {
			// When the bill key has no metadata, the method returns quietly and leaves the grid
			// untouched.
			_table = BillUIHelp.getMetaTable(key);
		} catch (com.vellelia.myerp.exception.BKError e1) {
			return;
		}
		List<DictionaryItem> result = new ArrayList<DictionaryItem>();

		String name = _table.Caption;
		result.add(new DictionaryItem("", name, 0));

		// Any failure while collecting or filling is printed and swallowed, so the caller sees no
		// error and the grid may be only partly filled.
		try {
			// 选择抬头表字段
			BillMetaFieldCollection headFields = _table.HeadFields;
			if (headFields != null && headFields.Count() > 0) {
				result.add(new DictionaryItem("", "表头", 1));
				Iterator<BillMetaField> it = headFields.iterator();
				while (it.hasNext()) {
					BillMetaField field = it.next();

					mask = EnumFieldExportMask.parseField(field);
					// Only fields whose parsed export mask contains 24 are listed; each shows as
					// caption then key in parentheses, e.g. Amount(amt).
					if (mask.contains(24)) {
						result.add(new DictionaryItem(field.Key, field.Caption + "(" + field.Key + ")", 2));
					}
				}
			}

			// 选择明细表字段
			int gridCount = _table.GetGridCount();
			BillMetaUIGrid grid = null;
			ArrayList<BillMetaField> dtlFields = null;
			for (int i = 0; i < gridCount; i++) {
				// A tree grid is skipped only at index 0; tree grids at other indexes are still
				// listed.
				if (i == 0 && _table.isTreeGrid(i)) {
					continue;
				}

				grid = _table.MetaGrids.Item(i);
				dtlFields = grid.getColFields();
				// A grid without column fields gets no heading row either.
				if (dtlFields == null || dtlFields.size() <= 0) {
					continue;
				}

				result.add(new DictionaryItem("", getGridCaption(_table, i), 1));

				Iterator<BillMetaField> it = dtlFields.iterator();
				while (it.hasNext()) {
					BillMetaField field = it.next();

					mask = EnumFieldExportMask.parseField(field);
					if (mask.contains(24)) {
						result.add(new DictionaryItem(field.Key, field.Caption + "(" + field.Key + ")", 2));
					}
				}

			}

			// Items go into grid 0 from 1-based row 2, with the caption written to cengci and the
			// id to hiddenID, in that order.
			fillGridData(ui, 0, 2, "cengci:hiddenID", result);// 从第二行开始填充

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the grid's panel and walks up its parent chain to the nearest tab, stopping at the
	 * table. When nothing nonblank is found it falls back to 明细 plus the index, e.g. 明细2 for grid
	 * 2.
	 */
	private String getGridCaption(BillMetaLinkedTable _table, int i) {
		String Caption = "";
		if (_table != null) {
			BillMetaUIGrid grid = _table.MetaGrids.Item(i);
			String panelKey = grid.PanelKey;
			BillMetaUIPanel panel = _table.PanelDic.get(panelKey);
			XMLPropertyBagBaseObject parent = panel.getParentItem();

			// 向上寻找最近的Tab的标题。
			while (parent != null) {
				if (parent instanceof BillMetaUITab) {
					Caption = App.t(((BillMetaUITab) parent).Caption);
					break;
				} else if (parent instanceof BillMetaLinkedTable) {
					break;
				}
				parent = parent.getParentItem();
			}

			// A tab directly above the panel supplies its caption as stored, without going through
			// App.t.
			if (panel.getParentItem() instanceof BillMetaUITab) {
				Caption = ((BillMetaUITab) panel.getParentItem()).Caption;
			}
		}
		if (StringUtil.isBlankOrStrNull(Caption)) {
			Caption = "明细" + i;
		}

		return Caption;
	}

	/**
	 * 填充表格数据
	 * 
	 * @param iGridIndex
	 *            填充数据的表格索引
	 * @param lRow1
	 *            填充数据的开始行，第一行为1而非0
	 * @param fldKey
	 *            填充数据的字段KEY，如果有多个字段需要填充，使用冒号分隔
	 * @param list
	 *            需要填充的字典项，依次填入标题和ID
	 * @throws Throwable
	 *             Throwable
	 */
	private static boolean fillGridData(BillViewer ui, int iGridIndex, int lRow1, String fldKey, List<DictionaryItem> list)
			throws Throwable {
		boolean b = false;
		int lOldGrid = ui.getActiveGrid(); // 活动表格索引
		int lOldActiveRow = ui.getActiveRow(); // 活动行

		ui.setActiveGrid(iGridIndex); // 选择填充数据的表格为当前活动表格
		String[] asKey = fldKey.split(":");

		// With lRow1 = 2 and three items, rows 2, 3 and 4 are filled from list indexes 0, 1 and 2.
		int endRow = lRow1 + list.size();
		BillFormTableModel2 model2 = ui.getBillForm().getGridModel(iGridIndex);

		for (int lRow = lRow1; lRow < endRow; lRow++) {
			// lRow is 1-based, so lRow - 1 is the 0-based row made active before addNewRow.
			ui.setActiveRow(lRow - 1); // 设置活动行
			ui.addNewRow();// 新增一行

			// With a start row of 0 or less, the first pass restores the active grid and row and
			// returns true without filling anything; otherwise the method returns false.
			if (lRow <= 0) {
				ui.setActiveGrid(lOldGrid);
				ui.setActiveRow(lOldActiveRow);
				return true;
			}

			DictionaryItem item = list.get(lRow - lRow1);

			// Values pair with the colon-separated keys by position: caption first, then id.
			List<Object> tmpList = new ArrayList<Object>();
			tmpList.add(list.get(lRow - lRow1)._caption);
			tmpList.add(list.get(lRow - lRow1)._id);

			model2.setRowLevel(lRow, item._level);// 层次

			for (int i = 0; i <= asKey.length - 1; i++) {
				ui.setValue(asKey[i], false, true, tmpList.get(i));
			}

		}

		// 填充数据后需要调用该方法刷新表格即可显示
		ui.getBillForm().repaintGrid(iGridIndex); // 数据填充完成后刷新表格

		// Restoring the earlier grid and row leaves the viewer's active position as the caller had
		// it.
		ui.setActiveGrid(lOldGrid); // 恢复到原来的活动表格
		ui.setActiveRow(lOldActiveRow); // 恢复到原来的活动行
		return b;
	}

	/**
	 * 导出单据数据
	 * 
	 * @param key
	 *            单据表标识
	 * @param onlyT
	 *            为1时只写出单据数据，否则再按模板导出Excel
	 * @throws Throwable
	 *             Throwable
	 */
	public static void doExport(BillViewer ui, String key, int onlyT, String modelPath, String keyno) throws Throwable {
		if (StringUtil.isBlankOrNull(key)) {
			throw new BKError(12345, "ModWebBillExport.doExport()", "导出单据key不能为空");
		}
		// 收集勾选的导出字段
		BillFormTableModel2 fldModel = ui.getBillForm().getGridModel(0);
		// Rows from index 2 hold the selectable fields; column 0 is read as a Boolean tick and
		// column 2 as the field key.
		int fldCount = fldModel.getRowCount() - 2;
		String sFields = "";
		for (int i = 2; i < 2 + fldCount; i++) {
			if ((boolean) fldModel.getValueAt(i, 0)) {
				sFields += fldModel.getValueAt(i, 2).toString() + ";";
			}
		}
		// The trailing semicolon is dropped, so ticked keys a and b give "a;b"; if nothing is
		// ticked, a BKError follows.
		if (!StringUtil.isBlankOrStrNull(sFields)) {
			sFields = sFields.substring(0, sFields.length() - 1);
		}
		if (StringUtil.isBlankOrStrNull(sFields)) {
			throw new BKError(12345, "ModWebBillExport.doExport()", "未选择导出字段");
		}
		String path = "";
		BillViewer pui = ui.getBillParent();

		BillMetaLinkedTable metaTable = pui.getMetaTable();
		String exportName;
		if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
			// A formula caption is evaluated after dropping its first character, and the result is
			// translated.
			if (BillNormal.IsFormula(metaTable.CaptionFormula)) {
				exportName = App.t(ui.getUIExp().evaluateString(metaTable.CaptionFormula.substring(1)));

			} else {
				exportName = App.t(metaTable.CaptionFormula);
			}
		} else {
			exportName = App.t(metaTable.Caption);
		}

		exportName = StringUtil.removeExcelIllegals(exportName);
		// The workbook goes to a temp file named after the cleaned caption, in the parent viewer's
		// environment.
		path = PathUtil.createTmpFile(App.getEnv(pui), "Excel", exportName + ".xls").getPath();
		File file = new File(path);
		String sSaveUIOpt = "";
		// sSaveUIOpt is still empty at this point, so it takes the table's SaveUIOptKey whenever
		// that is non-null.
		if (StringUtil.isBlankOrNull(sSaveUIOpt) && ui.getMetaTable().SaveUIOptKey != null) {
			sSaveUIOpt = ui.getMetaTable().SaveUIOptKey;
		}

		// 导出时不加合计，也不删除空白行
		// These are static settings on ModExcel and stay in effect for later exports.
		ModExcel.setTotal(false);
		ModExcel.setDelBlankRow(false);
		if (onlyT == 1) {
			ModExcel.writeExcel(pui, path, exportName, true, true, keyno, sSaveUIOpt,
					FieldFilterFactory.INSTANCE.createFieldFilter(sFields));
		} else {
			// Both branches first write the same data file; this branch then runs a template
			// export into that same path.
			ModExcel.writeExcel(pui, path, exportName, true, true, keyno, sSaveUIOpt,
					FieldFilterFactory.INSTANCE.createFieldFilter(sFields));
			// 再按模板（未指定时用生成的文件本身）导出Excel
			ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
			if (StringUtil.isBlankOrStrNull(modelPath))
				excelExportImportTool.exportToExcel(pui, path, path);
			else
				excelExportImportTool.exportToExcel(pui, modelPath, path);
		}
		// The final existence check turns a write that left no file into a BKError.
		if (!file.exists()) {
			throw new BKError(12345, "BillExport", "单据导出失败,文件不存在:" + path);
		}
	}
}
