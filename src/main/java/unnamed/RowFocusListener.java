/*
 * Focus listener that, when its grid gains focus, marks that grid's index as the owner's active
 * grid. It then restores the row last remembered for that grid in activeRows, or sets -1 when none
 * is stored.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class RowFocusListener implements FocusListener {
	private int rowIndex;
	private BillLinkedTablePanel owner;

	public RowFocusListener(BillLinkedTablePanel mw, int idx) {
		this.owner = null;
		this.rowIndex = -1;
		this.owner = mw;
		this.rowIndex = idx;
	}

	@Override
	public final void focusGained(FocusEvent evt) {
		this.owner.activeGrid = this.rowIndex;
		if (this.owner.activeRows.containsKey(this.owner.activeGrid)) {
			this.owner.selectedRow = (Integer) this.owner.activeRows.get(this.owner.activeGrid);
		} else {
			this.owner.selectedRow = -1;
		}

	}

	@Override
	public final void focusLost(FocusEvent evt) {
	}
}
