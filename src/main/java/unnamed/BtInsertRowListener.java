/*
 * Button handler that appends a row to the owning dialog's grid, renumbers the rows, then repaints
 * the grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BtInsertRowListener implements ActionListener {
	
	private SubOpInputDialog owner;
	BtInsertRowListener(SubOpInputDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		this.owner.grid.insertRow(-1, true);
		this.owner.numberRows();
		this.owner.grid.redraw();
	}
}
