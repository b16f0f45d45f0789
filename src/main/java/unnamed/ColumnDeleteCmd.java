/*
 * Undoable command that deletes the grid columns covered by the single selected cell span and
 * offers to update formulas that refer to fields bound in those columns. The first doCmd records
 * each column through a GridChangeRecorder, then scans every data row of those columns for bound
 * field keys and keeps each non-empty FormulaRelationChange. Later doCmd calls reuse those records
 * instead of reading the selection again. undoCmd reinserts the recorded columns, restores their
 * settings and cells, registers their field names again and redoes every collected formula change.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public final class ColumnDeleteCmd implements IBaseCmd {
	private BillForm form = null;
	private BillFormGrid2 grid = null;
	private BillFormTableModel2 model = null;
	private BillMetaLinkedTable linkedTable = null;
	/**
	 * FormulaRelationChange objects from the first doCmd, one per bound field key whose change to
	 * an empty key is not empty. They are undone when the user answers Yes and redone by undoCmd.
	 */
	private ArrayList referenceChecks = new ArrayList();
	/**
	 * Stays true until a first doCmd has recorded at least one column. After that, a repeated
	 * doCmd skips reading the selection and scanning formulas, and works from the stored records.
	 */
	private boolean firstRun = true;

	private GridChangeRecorder columnHelper = null;

	public ColumnDeleteCmd(BillForm billForm, ControlGrid2 controlGrid, BillMetaLinkedTable postMetaLinkedTable) {
		this.form = billForm;
		this.grid = controlGrid.getGrid();
		this.model = controlGrid.getGrid().getModel();
		this.columnHelper = new GridChangeRecorder(controlGrid);
		this.linkedTable = postMetaLinkedTable;
	}

	public final boolean doCmd() {
		ArrayList columnRecords;
		if (this.firstRun) {
			CellSpan2 span = this.grid.getSoleCellSpan();

			if (span == null) {
				return false;
			}
			// Column 0 is never recorded because left is clamped to 1; e.g. a span from column 0
			// to 3 records columns 1, 2 and 3.
			int i = span.left;

			if (i <= 0) {
				i = 1;
			}
			for (int j = span.right; i <= j; i++) {
				this.columnHelper.addColumnRecord(i, true);
			}
			// Fails when nothing was recorded, e.g. a span whose right edge is 0, because then the
			// loop above never runs.
			if ((columnRecords = this.columnHelper.columnRecords) != null && columnRecords.size() != 0) {
				for (int recordIndex = columnRecords.size() - 1; recordIndex >= 0; recordIndex--) {
					ColumnGroup grp = (ColumnGroup) columnRecords.get(recordIndex);

					BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.grid.getModel());

					// Rows start at 1, so row 0 is never checked for bound fields.
					for (int row = 1, rowCount = this.grid.getRowCount(); row < rowCount; row++) {
						BillMetaField cellMetaField;
						if ((cellMetaField = helper.getCellMetaField(row, grp.index)) != null
								&& !StringUtil.isBlankOrStrNull(cellMetaField.Key)) {
							FormulaRelationChange relationChange;
							if (!(relationChange = new FormulaRelationChange(this.form, cellMetaField.Key, "")).isEmpty()) {
								this.referenceChecks.add(relationChange);
							}
						}
					}
				}
				this.firstRun = false;
			} else {
				return false;
			}
		} else if ((columnRecords = this.columnHelper.columnRecords) == null || columnRecords.size() == 0)
			return false;
		// The prompt appears only when some formula refers to a deleted field. The list is kept
		// between calls, so a repeated doCmd asks again.
		if (this.referenceChecks.size() > 0) {
			// Yes (0) undoes each referencing formula change, No keeps the expressions, and
			// Cancel (2) aborts before anything is removed.
			int optionId = JOptionPane.showConfirmDialog(this.form.toComponent(), "发现有引用该字段的表达式，是否删除该表达式？", "提示", JOptionPane.YES_NO_CANCEL_OPTION);

			if (optionId == 0) {
				for (Iterator iterator = this.referenceChecks.iterator(); iterator.hasNext();) {
					FormulaRelationChange change = (FormulaRelationChange) iterator.next();

					change.undo();
				}
			} else if (optionId == 2) {
				return false;
			}
		}
		// Records are added from left to right, so walking them backwards removes the rightmost
		// column first and the indexes still to be removed do not shift; e.g. columns 1..3 go as
		// 3, 2, 1.
		for (int recordIndex = columnRecords.size() - 1; recordIndex >= 0; recordIndex--) {
			BillMetaField cellMetaField;
			ColumnGroup grp = (ColumnGroup) columnRecords.get(recordIndex);

			for (int row = 1, rowCount = this.grid.getRowCount(); row < rowCount; row++) {
				BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.grid.getModel());
				if ((cellMetaField = helper.getCellMetaField(row, grp.index)) != null
						&& !StringUtil.isBlankOrStrNull(cellMetaField.Key)) {
					// Bound field names are dropped from the form while the column still exists,
					// because the lookup reads the column's cells.
					this.form.removeFieldName(cellMetaField.Key);
				}
			}
			this.grid.removeColumn(grp.index);
		}
		this.form.repaint();
		return true;
	}

	/**
	 * Reinserts columns in ascending order, the reverse of deletion, so column 1 returns before
	 * columns 2 and 3 and each index is valid when it is used. Each column is inserted as a text
	 * column for linkedTable, then overwritten with the saved column settings and cells, and only
	 * then are its bound keys registered again.
	 */
	public final boolean undoCmd() {
		ArrayList columnRecords = this.columnHelper.columnRecords;
		for (int i = 0; i < columnRecords.size(); i++) {
			ColumnGroup grp = (ColumnGroup) columnRecords.get(i);

			BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
			helper.insertTextColumn(grp.index, this.linkedTable);

			this.columnHelper.model.getColumnByIndex(grp.index).copyFrom(grp.column);

			BillGridHelper2.getInstance(this.columnHelper.grid).setColumnCells(grp.index, grp.children);
			for (int row = 1, rowCount = this.grid.getRowCount(); row < rowCount; row++) {
				BillMetaField cellMetaField;
				BillGridHelper2 gridHelper = BillGridHelper2.getInstanceForModel(this.grid.getModel());
				if ((cellMetaField = gridHelper.getCellMetaField(row, grp.index)) != null
						&& !StringUtil.isBlankOrStrNull(cellMetaField.Key)) {
					this.form.registerFieldName(cellMetaField.Key);
				}
			}
		}
		// Every collected formula change is redone, whatever answer was given in the prompt.
		for (Iterator iterator = this.referenceChecks.iterator(); iterator.hasNext();) {
			FormulaRelationChange change = (FormulaRelationChange) iterator.next();

			change.redo();
		}
		this.form.repaint();
		return true;
	}
}
