/*
 * Asks the user to confirm leaving the design tool and, on Yes, closes the design through the
 * panel's mainPane.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

final class ExitConfirmListener
		implements ActionListener {
	private BillDesignToolBarPanel panel;

	ExitConfirmListener(BillDesignToolBarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		// 0 equals JOptionPane.YES_OPTION; any other answer leaves the design open.
		if (JOptionPaneEx.showConfirmDialog(this.panel.mainPane, "是否确认退出设计工具！", "", JOptionPane.YES_NO_OPTION) == 0)
			this.panel.mainPane.closeDesign();
	}
}
