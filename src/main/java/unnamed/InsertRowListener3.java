/*
 * On each action, inserts a row into the owning dialog's grid, then redraws the grid so the new
 * row is shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertRowListener3 implements ActionListener {

	private DropDownItemDialog2 holder;

	InsertRowListener3(DropDownItemDialog2 dialog) {
		this.holder = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		DropDownItemDialog2 target;
		(target = this.holder).grid.insertRow(-1, true);
		DropDownItemDialog2 target2;
		(target2 = this.holder).grid.redraw();
	}
}
