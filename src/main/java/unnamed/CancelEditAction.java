/*
 * Toolbar handler that asks the user to confirm dropping their changes and calls refreshPane on
 * the main pane only when the answer is Yes.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class CancelEditAction implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	CancelEditAction(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		int index = JOptionPaneEx.showConfirmDialog(this.panel.mainPane, "是否取消修改！", "是否取消", JOptionPane.YES_NO_OPTION);
		// No, or closing the dialog, leaves the current edits in place.
		if (index == JOptionPane.YES_OPTION) {
			this.panel.refreshPane();
		}
	}
}
