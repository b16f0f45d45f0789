/*
 * Toolbar handler that saves whichever design pane is selected in the main pane and does nothing
 * when none is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SavePaneAction implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	SavePaneAction(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		IDesignPane pane;
		if ((pane = this.panel.mainPane.getSelectedDesignPane()) != null) {
			pane.save();
		}
	}
}
