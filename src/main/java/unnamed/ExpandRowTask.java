/*
 * Runs as a RunnableNoThrow task that expands the grid row under the pressed cell of a
 * GridTreeClickState.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.debug.RunnableNoThrow;

final  class ExpandRowTask extends RunnableNoThrow {
	private GridTreeClickState context;

	private boolean expand;

	private BillFormTableModel2 model;

	ExpandRowTask(GridTreeClickState context, String taskMsg, IBillViewer owner, boolean expand, BillFormTableModel2 model) {
		super(taskMsg, owner);
		this.context = context;
		this.expand = expand;
		this.model = model;
	}

	@Override
	public final void runNoThrows() {

			// Listeners are told about the expand, with the pressed cell's row, column and flag,
			// before the model changes. Only a true result from expandRow triggers the resize and
			// redraw.
			context.gridOpt.fireRowExpand(context.pressedCell.rowIndex, context.pressedCell.columnIndex, this.expand);

			boolean isExpand = this.model.expandRow(context.pressedCell.rowIndex);
			if (isExpand) {
				context.gridOpt.fireResized();
				context.gridOpt.redraw();
			}

	
	}

}
