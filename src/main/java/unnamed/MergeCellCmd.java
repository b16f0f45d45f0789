/*
 * Merges a rectangular block of grid cells as an undoable command. doCmd checks row types first
 * (unless the table is a multi-report), then records any merged blocks already inside the target
 * area, then merges the area and redraws. undoCmd depends on that record: it unmerges the target
 * area and re-merges each recorded block.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * 合并单元格命令。
 */
public final class MergeCellCmd implements IBaseCmd {
	private BillForm form = null;
	private BillFormGrid2 grid = null;
	private CellSpan2 span = null;
	private BillMetaLinkedTable billTable = null;
	/**
	 * Spans of merged blocks whose head cell lies inside the target area, filled by doCmd and
	 * replayed by undoCmd; stays null when no such block is found.
	 */
	private LinkedList mergedSpans = null;

	public MergeCellCmd(BillMetaLinkedTable billTable, BillForm form,
			BillFormGrid2 grid, CellSpan2 span) {
		this.billTable = billTable;
		this.form = form;
		this.grid = grid;
		this.span = span;
	}

	/*
	 * @see IBaseCmd#doCmd()
	 */
	@Override
	public final boolean doCmd() {
		BillFormTableModel2 btm = this.grid.getModel();
		// Only non-multi-report tables get the row-type checks; a multi-report table goes straight
		// to the merge.
		if (this.billTable.TableType != EBillTableType.ebttMultiReport) {
			// 只有多报表支持跨越行类型合并
			ERowType lastRowType = null;
			// Column 0 of each row carries its RowDefinition in userData; rows without one are
			// skipped and don't affect the check.
			for (int rowIndex = this.span.top; rowIndex <= this.span.bottom; rowIndex++) {
				BillFormCell2 cell = btm.getCell(rowIndex, 0);
				RowDefinition rd = (RowDefinition) cell.userData;
				if (rd != null) {
					ERowType rowType = rd.rowType;
					// Every row with a definition must share one row type, so a span covering two
					// different types is rejected at the first change.
					if ((lastRowType != null) && (lastRowType != rowType)) {
						JOptionPane.showMessageDialog(this.form.toComponent(),
								"合并格不能跨越不同的行类型");
						return false;
					}
					lastRowType = rowType;
				}
			}
			// lastRowType is still null when no row in the span has a definition, so such a span
			// is rejected here as well.
			if (lastRowType != ERowType.etFIXROW) {
				JOptionPane.showMessageDialog(this.form.toComponent(),
						"目前只能在固定行上合并单元格");
				return false;
			}
		}
		// 检查单元格，如果已经是合并单元格了，则拆分掉，以保证合并后的单元格不会在重叠的情况
		for (int rowIndex = this.span.top; rowIndex <= this.span.bottom; rowIndex++) {
			for (int colIndex = this.span.left; colIndex <= this.span.right; colIndex++) {
				BillFormCell2 cell = btm.getCell(rowIndex, colIndex);
				// Only head cells are taken, so each existing merged block is recorded once even
				// if several of its cells fall inside the target area.
				if (cell.isMerged() && cell.isMergedHead()) {
					if (this.mergedSpans == null) {
						this.mergedSpans = new LinkedList();
					}
					CellSpan2 oldSpan = cell.getSpan(rowIndex, colIndex);
					oldSpan.bottom--;
					oldSpan.right--;
					// 保存被合并掉的格的旧Span数据，在撤销时需要还原
					this.mergedSpans.add(oldSpan);
				}
			}
		}
		// mergeCell takes top, left and then the row and column counts, while unmergeCells in
		// undoCmd takes left, top, right and bottom.
		this.grid.mergeCell(this.span.top, this.span.left, this.span
				.getRowCount(), this.span.getColumnCount());
		this.grid.redraw();

		return true;
	}

	/*
	 * @see IBaseCmd#undoCmd()
	 */
	@Override
	public final boolean undoCmd() {
		this.grid.unmergeCells(this.span.left, this.span.top, this.span.right,
				this.span.bottom);
		if (this.mergedSpans != null) {
			// Old blocks are re-merged in the order doCmd found them, scanning row by row and left
			// to right.
			for (Iterator itor = this.mergedSpans.iterator(); itor.hasNext();) {
				CellSpan2 oldSpan = (CellSpan2) itor.next();
				this.grid.mergeCell(oldSpan.top, oldSpan.left, oldSpan
						.getRowCount(), oldSpan.getColumnCount());
			}
		}
		this.grid.redraw();
		return true;
	}
}
