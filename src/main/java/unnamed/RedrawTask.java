/*
 * Timer task that, when a last row and column are recorded (neither is -1), asks the grid to make
 * that cell visible and redraws the grid if ensureVisible returns false.
 */
package unnamed;

import java.util.TimerTask;

final class RedrawTask extends TimerTask {

	private GridSelectState view = null;

	/**
	 * The first argument is ignored; only the second view is kept.
	 */
	public RedrawTask(GridSelectState bkGridView, GridSelectState view) {
		this.view = view;
	}

	@Override
	public final void run() {
		GridSelectState GView = view;

		if (GView.lastRow != -1 && GView.lastColumn != -1) {
			if (!GView.gridContext.ensureVisible(GView.lastRow,
					GView.lastColumn, true, true)) {
				GView.gridContext.redraw();

			}
		}
	}
}
