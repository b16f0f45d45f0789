/*
 * Lays a bill form's panels out, one below another, in a grid table model, either for a data or
 * template export or for a one-row batch template. export walks the main panel recursively through
 * split, scrollable and tab panels. Each leaf panel first has its non-grid controls written at
 * positions taken from their panel coordinates, then each visible grid control written further
 * down, with a cleaned panel title stored as extended data beside it. currentRow is the shared
 * cursor that every step reads and advances, so later content always lands below earlier content.
 * The actual cell content comes from elementPersist, which calls back into the IBillExportContext
 * methods here.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGridBorderTool;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.type.UnitDataNum;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.IExportFieldFilter;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BillFormPanelWrapper;

public class BillExport implements IBillExportContext {
	private BillForm billForm = null;
	private IBillElementPersist elementPersist = null;
	private BillFormTableModel2 tableModel = null;
	private BillFormGridBorderTool borderTool = null;
	/**
	 * Next row to write in the table model; also set from outside through setCurrentRow.
	 */
	private int currentRow = 0;
	private IExportFieldFilter fieldFilter = null;
	private boolean delBlankRow = false;
	private boolean spareFlag = false;
	private boolean batchTemplate = false;
	private String keyFieldName = "Code";
	/**
	 * Per panel row: 0 means no control covers the row, 1 means only controls that are not
	 * exported, 2 means at least one exported control.
	 */
	private int[] rowFlags = null;
	/**
	 * Maps a panel row index to its 1-based compact row number when blank rows are dropped.
	 */
	private HashMap rowNumberMap = new HashMap();

	private int batchColumn = 0;// 批量模板列
	/**
	 * Suffix counter for grid titles; at 0 no "_n" suffix is added.
	 */
	private int sheetNameSeq = 0;
	private boolean exportTemplate = true;

	public BillExport(BillForm billForm, BillFormGrid2 grid, IBillElementPersist elementPersist) {
		this.currentRow = 0;
		this.billForm = billForm;
		tableModel = grid.getModel();
		this.elementPersist = elementPersist;
		borderTool = new BillFormGridBorderTool(grid.getInnerGrid());
	}

	public boolean isExportTemplate() {
		return this.exportTemplate;
	}

	public boolean isBatchTemplate() {
		return this.batchTemplate;
	}

	/**
	 * Batch mode starts at row 2 and column 2 and writes the relation key into column 1 first.
	 * keyFieldName is only replaced in batch mode, so otherwise the "Code" default or an earlier
	 * value stays.
	 */
	public void export(String name, boolean exportTemplate, boolean batchTemp, String keyFieldName) throws Throwable {
		this.exportTemplate = exportTemplate;
		this.batchTemplate = batchTemp;
		PanelContainer pcont = this.billForm.getPanelContainer();
		IBillFormPanel ipan = pcont.getMainPanel();
		if (this.batchTemplate) {
			this.currentRow = 2;
			this.batchColumn = 2;
			this.sheetNameSeq = 1;
			this.keyFieldName = keyFieldName;
			addRelationKey(2);
		}
		exportPanel(ipan, name);
	}

	// 增加部分批量模板标记
	public void addRelationKey(int topRow) {
		// With topRow 2 this puts the header text at (1,1) and, at (2,1), a varchar field whose
		// default formula exports the value of keyFieldName.
		ensureRowColumn(topRow, 2);
		this.writeString(topRow - 1, 1, "关联字段");
		BillMetaField key = new BillMetaField();
		key.Key = "RelationalKey";
		key.DefaultFormulaValue = "ExportValue(" + this.keyFieldName + ")";
		key.FieldType = EBillFieldType.ebftVarchar;
		BillMetaUIGridCell cell = new BillMetaUIGridCell();
		cell.ZeroShowString = "";
		cell.CellEnabledWhen = "";
		this.setExtendedData(topRow, 1, key);
	}

	/**
	 * Split panels recurse into both halves, and scrollable panels are unwrapped. A leaf panel is
	 * only written when checkTreeGrids accepts it; other panel types are ignored.
	 */
	private void exportPanel(IBillFormPanel ipan, String name) {
		
		if (ipan == null)
			return;

		if (ipan.getPanelType() == 0) {//普通panel
			BillFormPanel panel = (BillFormPanel) ipan;
			if (panel.isSplitted()) {//分隔面板
				exportPanel(ipan.first(), name);
				exportPanel(ipan.second(), name);
			} else {//不可分隔面板
				LinkedList unitList = new LinkedList();
				if (this.checkTreeGrids(panel, unitList))
					this.writePanelControls(panel, unitList, name);
			}
		} else if (ipan.getPanelType() == 1) {// scrollable panel
			BillFormPanelWrapper panel = (BillFormPanelWrapper) ipan;
			exportPanel(panel.panel(), name);
		} else if (ipan.getPanelType() == 3) {// tab panel
			BillFormTabPanel tp = (BillFormTabPanel) ipan;
			int count = tp.getTabCount();
			for (int i = 0; i < count; i++) {
				IBillFormPanel tip = tp.getPanelAt(i);
				// Each tab starts with the counter at 0, so its first grid title gets no suffix.
				// The outer counter is restored after each tab.
				int seq = this.sheetNameSeq;
				this.sheetNameSeq = 0;
				exportPanel(tip, tip.getTitle());
				this.sheetNameSeq = seq;
			}
		}

	}

	/**
	 * Grows the model so that row + 1 and column + 1 are valid indices, and never shrinks it.
	 * Example: with 3 rows and row 4, rows are inserted for i = 3, 4, 5, giving 6 rows.
	 */
	public void ensureRowColumn(int row, int column) {
		{
			int rc = this.tableModel.getRowCount();
			int cc = this.tableModel.getColumnCount();
			for (int i = rc; i <= row + 1; i++)
				this.tableModel.insertRow(-1, true);
			for (int i = cc; i <= column + 1; i++)
				this.tableModel.insertColumn(-1, null);
		}
	}

	// some unit types and separator labels are never exported
	private static boolean isExportableType(IBillFormControl ip) {
		// A control with no type counts as exportable.
		IUnitType type = ip.getType();
		if (type != null) {
			int value = type.getTypeEnumValue();
			if (value == 2
					|| value == 23)
				return false;
			if (value == 7) {
				// Type value 7 is cast to IUnitLabel, so such types must implement it.
				IUnitLabel unitLabel = (IUnitLabel) type;
				if (unitLabel.getLabelStyle() == 1)
					return false;
			}
		}
		return true;
	}

	/**
	 * Grids are written separately, below the panel. Invisible controls pass only if the filter
	 * allows it. A visible label needs no field filter check, but every control must still pass
	 * the type check.
	 */
	private boolean isControlExported(IBillFormControl unit) {
		if (unit.isGrid()) {
			return false; // 表格不属于panel导出的范围
		}
		if (unit.isVisible() || this.isNovisibleExported()) {
			BillMetaField meta = this.elementPersist.getCompMetaField(unit);
			if (unit.isLabel() && unit.isVisible()
					|| this.isFieldExported(meta, unit.isVisible())) {
				if (BillExport.isExportableType(unit))
					return true;
			}
		}
		return false;
	}

	private void writePanelControls(BillFormPanel panel, LinkedList unitList,
			String name) {
		try {
			int left = 1;

			// left becomes the smallest left of the counted exportable controls, capped at the
			// panel's last column, so the leftmost control lands in column 1. Example: lefts 3 and
			// 5 map to columns 1 and 3.
			int minColumn = panel.getColumnCount() - 1;
			Iterator unitIt = unitList.iterator();
			while (unitIt.hasNext()) {
				IBillFormControl unit = (IBillFormControl) unitIt.next();
				if (!unit.isVisible() && !this.isNovisibleExported())
					continue;
				if (unit.getLeft() < minColumn && BillExport.isExportableType(unit))
					minColumn = unit.getLeft();
			}
			left = minColumn;

			// topmost visible row; not used further
			int minRow = panel.getRowCount() - 1;
			unitIt = unitList.iterator();
			while (unitIt.hasNext()) {
				IBillFormControl unit = (IBillFormControl) unitIt.next();
				if (!unit.isVisible())
					continue;
				if (unit.getTop() < minRow)
					minRow = unit.getTop();
			}

			Iterator unitIt2 = unitList.iterator();

			int top_c = panel.getRowCount();
			this.rowNumberMap.clear();
			// map each panel row that holds an exported control to a compact row number
			if (delBlankRow && !this.batchTemplate) {
				this.rowFlags = new int[top_c];
				Iterator unitIt1 = unitList.iterator();
				while (unitIt1.hasNext()) {
					IBillFormControl unit = (IBillFormControl) unitIt1.next();
					for (int i = unit.getTop(); i < unit.getTop()
							+ unit.getRowSpan(); i++) {
						// A row is marked 2 if any exported control spans it. Other covered rows
						// are marked 1 only when still 0.
						if (isControlExported(unit)) {
							this.rowFlags[i] = 2;
						} else if (this.rowFlags[i] == 0
								&& !isControlExported(unit)) {
							this.rowFlags[i] = 1;
						}
					}
				}
				// Example: flags [2,1,2,0] give row 0 → 1 and row 2 → 2, so the map size is 2.
				int seq = 1;
				this.rowNumberMap.clear();
				for (int i = 0; i < top_c; i++) {
					if (this.rowFlags[i] == 2)
						this.rowNumberMap.put(i, seq++);
				}
			}

			while (unitIt2.hasNext()) {
				IBillFormControl unit = (IBillFormControl) unitIt2.next();
				if (!this.isControlExported(unit))
					continue;
				int row = 0;
				int column = 0;
				int rowSpan = 0;
				int columnSpan = 0;
				if (this.batchTemplate) {
					// In batch mode every control goes on row 2, one column each, with no spans.
					row = 2;// 常量
					column = this.batchColumn;
					rowSpan = 0;
					columnSpan = 0;
				} else {
					// Only the control's top row is looked up, so a control in a kept row gets its
					// compact number added to currentRow.
					if (delBlankRow)
						row = currentRow
								+ (Integer) (this.rowNumberMap.get(unit.getTop()));
					else // row 0 is the grid's header row, which ExportToExcel leaves out
						row = currentRow + 1 + unit.getTop();
					column = 1 + unit.getLeft() - left;
					rowSpan = unit.getRowSpan();
					columnSpan = unit.getColumnSpan();
				}
				// The model is grown to cover the whole span before the merge below.
				this.ensureRowColumn(row + rowSpan, column + columnSpan);
				// writeElement returns -1 when it writes nothing; in batch mode the next column is
				// used only after a successful write.
				int lastRow = elementPersist.writeElement(this, unit, row, column);
				if (this.batchTemplate && (lastRow != -1))
					batchColumn++;

				this.tableModel.setCellFont(row, column, unit.getControlFont());

				// Alignment 0 maps to centre and 4 to right; any other value keeps the cell's
				// default alignment.
				switch (unit.getControlHorizontalAlignment()) {

					case 0:
						this.tableModel.setCellHAlignment(row, column,
								EnumAlignment.eaCENTER);
						break;

					case 4:
						this.tableModel.setCellHAlignment(row, column,
								EnumAlignment.eaRIGHTORBOTTOM);
						break;

				}

				// Only multi-cell controls are merged; spans of 0 or 1 leave a single cell.
				if (rowSpan > 1 || columnSpan > 1)
					this.tableModel.mergeCell(row, column, rowSpan, columnSpan);
			}
			// Skips past this panel: the number of kept rows, or the panel's full row count, plus
			// one. Batch mode advances by one row.
			if (!this.batchTemplate)
				currentRow += this.delBlankRow ? this.rowNumberMap.size() + 1
						: top_c + 1;
			else
				currentRow++;
			// Each visible grid starts in column 1 after one skipped row. In batch mode it starts
			// at the current row in column 2.
			Iterator unitIt3 = unitList.iterator();
			while (unitIt3.hasNext()) {
				IBillFormControl unit = (IBillFormControl) unitIt3.next();
				if (!unit.isGrid())
					continue;
				if (unit.isVisible()) {
					int top = 1;

					if (this.batchTemplate)
						top++;
					else
						currentRow++;

					int lastRow = elementPersist.writeElement(this, unit,
							currentRow, top);

					if (lastRow > 0) {
						// Example: name "Items(&I)" with sheetNameSeq 1 gives "Items_1"; with
						// sheetNameSeq 0 it gives "Items".
						String title = StringUtil.removeExcelIllegals(name);
						// strip "(&X)" mnemonic suffixes from the title
						Pattern lp = Pattern.compile("[\\(][\\&](.+)[\\)]");

						Matcher lm = lp.matcher(title);

						title = lm.replaceAll("");

						if (this.sheetNameSeq > 0)
							title += "_"
									+ VariantConvertor
											.toString(Integer.valueOf(this.sheetNameSeq));

						ensureRowColumn(currentRow, 2);

						// The title goes into column 0: on the grid's own row in batch mode,
						// otherwise on the skipped row just above it.
						if (batchTemplate)
							tableModel.setExtendedData(title, currentRow, 0);
						else
							tableModel.setExtendedData(title, currentRow - 1, 0);
						this.sheetNameSeq++;
					}
					// The cursor moves past the grid by the value writeElement returned, plus two
					// rows.
					currentRow += lastRow;
					currentRow += 2;
				}
			}
		} catch (Throwable e) {
			// rethrow never returns normally; the throw statement only satisfies the compiler.
			throw rethrow(e);
		}
	}

	/**
	 * Fills unitList with the panel's controls, which the caller then writes. Returns false when
	 * any tree grid has exactly one visible column.
	 */
	private boolean checkTreeGrids(BillFormPanel panel, LinkedList unitList) {
		panel.getControlsByLocation(unitList, false, false);
		Iterator unitIt3 = unitList.iterator();
		while (unitIt3.hasNext()) {
			IBillFormControl unit = (IBillFormControl) unitIt3.next();
			if (!unit.isGrid())
				continue;
			if (unit.isTreeGrid()) {
				ControlGrid2 grid = (ControlGrid2) unit;
				BillFormGrid2 bfg = grid.getGrid();
				int columnCount = bfg.getColumnCount();
				int visibles = 0;
				boolean ast = false;
				// Counting stops at the second visible column, because only "exactly one" matters.
				for (int i = 0; i < columnCount; i++) {
					if (bfg.isColumnVisible(i))
						visibles++;
					if (visibles > 1)
						break;

				}
				// a tree grid with only one visible column is not exported
				if (visibles == 1)
					ast = true;
				// One such grid makes the whole panel skip export, because the caller writes
				// nothing on false.
				if (ast)
					return false;
			}
		}
		return true;
	}

	public int getCurrentRow() {
		return this.currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public void writeString(int row, int column, String text) {

		this.tableModel.setValueAt(text, row, column);

	}

	/**
	 * Numeric unit data is written through toString, other values as the given UI text, and null
	 * as an empty string.
	 */
	public void writeData(int row, int column, Object value, String uiData) {
		String stringValue = "";
		if (value != null) {
			if (value instanceof UnitDataNum)
				stringValue = value.toString();
			else
				stringValue = uiData;
		}

		this.tableModel.setValueAt(stringValue, row, column);

	}

	public void setExtendedData(int row, int column, Object value) {
		this.tableModel.setExtendedData(value, row, column);

	}

	public void setBorder(int row, int column, boolean left, boolean right,
			boolean top, boolean bottom, int leftStyle, int rightStyle,
			int topStyle, int bottomStyle) {
	}

	/**
	 * The 1 matches the column offset writePanelControls adds to every control.
	 */
	public int getLeftMarginOffset() {
		return 1;
	}

	public void setBackColor(int row, int column, Color bc) {
		this.tableModel.setCellBackColor(row, column, bc);

	}

	public void setForeColor(int row, int column, Color fc) {
		this.tableModel.setCellForeColor(row, column, fc);
	}

	public void setHorizontalAlignment(int row, int column,
			EnumAlignment alignment) {
		this.tableModel.setCellHAlignment(row, column, alignment);

	}

	/**
	 * The row must already exist; callers grow the model first through ensureRowColumn or
	 * mergeCell.
	 */
	public void setRowType(int row, int type) {
		this.tableModel.getRowByIndex(row).setRowType(type);

	}

	public void setGridIndex(int row, int gridIndex) {
		this.tableModel.getRowByIndex(row).setGridIndex(gridIndex);

	}

	public void setMergeInfo(
			int row,
			int column,
			BillFormMergeInfo info) {
		this.tableModel.setCellMergeInfo(row, column,
				info);
	}

	/**
	 * Unlike the merge in writePanelControls, this grows the model itself before merging.
	 */
	public void mergeCell(int row, int column, int rowSpan, int columnSpan) {
		this.ensureRowColumn(row + rowSpan, column + columnSpan);
		this.tableModel.mergeCell(row, column, rowSpan, columnSpan);
	}

	/**
	 * A filter set here is used in place of the one getFieldFilter would build from the export
	 * flags.
	 */
	public void setFieldFilter(IExportFieldFilter filter) {
		this.fieldFilter = filter;
	}

	/**
	 * Must be set before export; it chooses between the compact row numbering and raw panel rows.
	 */
	public void setDelBlankRow(boolean del) {
		this.delBlankRow = del;
	}

	public boolean isFieldExported(BillMetaField field, boolean visible) {
		return this.getFieldFilter().isExportedField(field, visible);
	}

	/**
	 * Built on first use and then cached, so a later export with other flags keeps the first mask
	 * unless setFieldFilter replaces it. Data export uses the normal data mask, a non-batch
	 * template the template mask, and a batch template the DB column select mask.
	 */
	private IExportFieldFilter getFieldFilter() {
		if (this.fieldFilter == null) {
			EnumFieldExportMask mask;
			if (!this.isExportTemplate())
				mask = EnumFieldExportMask.eimmNormalExportedData;
			else if (!this.isBatchTemplate())
				mask = EnumFieldExportMask.eimmNormalExportedTemplate;
			else
				mask = EnumFieldExportMask.eimmDBColumnSelect;
			this.fieldFilter = FieldFilterFactory.INSTANCE.createFieldFilter(mask);
		}
		return this.fieldFilter;
	}

	public boolean isNovisibleExported() {
		return this.getFieldFilter().isNovisibleExported();
	}

	/**
	 * Only widens a column and never narrows it, so the widest request wins.
	 */
	public void setColumnWidth(int column, int width) {
		BillFormColumn2 col = this.tableModel.getColumnByIndex(column);
		if (col.getWidth() < width)
			this.tableModel.setColumnWidth(column, width);

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
