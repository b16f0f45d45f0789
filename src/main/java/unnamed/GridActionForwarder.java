/*
 * Listens to a grid control and passes two of its events, a change of the selected cell span and a
 * change of the embedded component, on to the owning form, tagged with the grid's index. Every
 * other grid callback does nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;

public final class GridActionForwarder implements IGridActionListener {
	private BillForm form = null;
	private ControlGrid2 gridControl = null;

	public GridActionForwarder(BillForm form, ControlGrid2 gridControl) {
		this.form = form;
		this.gridControl = gridControl;
	}

	public final void cellChanged(int oldRow, int oldColumn, int newRow, int newColumn) {
	}

	public final void cellDataChanged(int row, int column) {
	}

	public final void formulaCellDraged(int startRow, int startColumn, int endRow, int endColumn, boolean copyFormula) {
	}

	public final void rowChanged(int oldRow, int newRow) {
	}

	/**
	 * The grid index is read when each event arrives, not stored at construction.
	 */
	public final void cellSpanChanged(int startRow, int startColumn, int endRow, int endColumn) {
		this.form.fireGridSelectionChanged(this.gridControl.getGridIndex(), startRow, startColumn, endRow, endColumn);
	}

	public final void fireButtonClick(int row, int column) {
	}

	public final void fireTextButtonClick(int row, int column) {
	}

	public final void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable) {
		this.form.fireEmbeddableChanged(this.gridControl.getGridIndex(), oldEmbeddable, newEmbeddable);
	}
}
