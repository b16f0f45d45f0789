/*
 * Undoable command that merges a rectangular range of cells in a bill form grid. doCmd first
 * checks column 0 of each row in the range: rows that carry RowDefinition user data must all share
 * one row type, and that type must be the fixed-row type, otherwise a message is shown and false
 * is returned. It then records each earlier merge whose head lies in the range before merging, so
 * undoCmd can unmerge the range and merge those earlier spans again.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.common.ERowType;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * 对 Grid 中单元格进行合并操作。
 * 
 */
public final class MergeCellCmd2 implements IBaseCmd {
	private BillForm form = null;
	private BillFormGrid2 grid = null;
	private CellSpan2 range = null;
	/**
	 * Created only when doCmd finds an earlier merge head in the range; stays null otherwise,
	 * which undoCmd checks.
	 */
	private LinkedList mergedSpans = null;

	/**
	 * 构造函数。
	 * 
	 * @param form
	 *            指定的容器。
	 * @param grid
	 *            指定的合并grid。
	 * @param range
	 *            指定的区域。
	 */
	public MergeCellCmd2(BillForm form, BillFormGrid2 grid, CellSpan2 range) {
		super();

		this.form = form;
		this.grid = grid;
		this.range = range;
	}

	/**
	 * 做合并。
	 * 
	 * @return 成功时返回true，否则返回false。
	 */
	@Override
	public final boolean doCmd() {
		BillFormTableModel2 tabModel = this.grid.getModel();
		ERowType rt = null;
		// Rows whose column-0 cell has no user data are skipped and don't affect the row-type
		// check.
		for (int i = this.range.top; i <= this.range.bottom; i++) {
			BillFormCell2 cell = tabModel.getCell(i, 0);
			if (cell.userData != null) {
				RowDefinition rd = (RowDefinition)cell.userData;
				ERowType crt = rd.rowType;
				if (rt != null && rt != crt) {
					JOptionPane.showMessageDialog(this.form.toComponent(), "合并格不能跨越不同的行类型");
					return false;
				}
				rt = crt;
			}
		}
		// If no row in the range carries user data, rt stays null and this check rejects the merge
		// too.
		if (rt != ERowType.etFIXROW) {
			JOptionPane.showMessageDialog(this.form.toComponent(), "目前只能在固定行上合并单元格");
			return false;
		}
		for (int i = this.range.top; i <= this.range.bottom; i++) {
			for (int j = this.range.left; j <= this.range.right; j++) {
				BillFormCell2 cell = tabModel.getCell(i, j);
				if (cell.isMerged() && cell.isMergedHead()) {
					if (this.mergedSpans == null) { this.mergedSpans = new LinkedList();
					}
					CellSpan2 span = cell.getSpan(i, j);
					// The span is stored with its bottom and right each reduced by one, and
					// undoCmd merges again from these stored bounds.
					span.bottom--;
					span.right--;
					this.mergedSpans.add(span);
				}
			}
		}
		this.grid.mergeCell(this.range.top, this.range.left, this.range.getRowCount(), this
				.range.getColumnCount());
		this.grid.redraw();
		return true;
	}

	/**
	 * 撤销上次合并操作。
	 * 
	 * @return 成功时返回true，否则返回false。
	 */
	@Override
	public final boolean undoCmd() {
		// Undo does not check the row type again; it unmerges the whole range and then merges each
		// recorded span again.
		this.grid.unmergeCells(this.range.left, this.range.top, this.range.right, this.range.bottom);
		if (this.mergedSpans != null) {
			for (Iterator it = this.mergedSpans.iterator(); it.hasNext();) {
				CellSpan2 span = (CellSpan2)it.next();
				this.grid.mergeCell(span.top, span.left, span.getRowCount(), span.getColumnCount());
			}
		}
		this.grid.redraw();
		return true;
	}

}
