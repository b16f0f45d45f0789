/*
 * Forwards double-clicks on a valid row of a BillFormGridPanel to its billFormListener as cell
 * double-click events, and shows any failure in an error box instead of letting it reach the event
 * thread.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickHandler extends MouseAdapter {
	
	private BillFormGridPanel table;

	DoubleClickHandler(BillFormGridPanel table) {
		super();
		this.table = table;
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
	}

    @Override
	public final void mousePressed(MouseEvent e) {
		try {
			// The row comes from the click point, but the column comes from the current selection.
			if (e.getClickCount() >= 2) {
		        Point p = e.getPoint();
		        int row = this.table.hitTestRow(p, true);
		        int column = this.table.getSelectedColumn();
		        if (this.table.tableModel.isRowValid(row)) {
		        	this.table.billFormListener.cellDblClick(-1, row, column);
		        }
			}
		} catch (Throwable t) {
			App.showErrorBox(t);
		}
	}

}
