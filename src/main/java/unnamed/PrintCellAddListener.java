/*
 * Action listener that acts only when its manager has a table whose selected print cell holds
 * exactly one cell. It then runs a PrintRowInsertCmd with argument 2 through the manager's command
 * invoker and repaints the design pane; otherwise it does nothing.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PrintCellAddListener implements ActionListener {

	private JToolBarTableManage manager;

	public PrintCellAddListener(final JToolBarTableManage manager) {
		this.manager = manager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		if (this.manager.table == null) {
			return;
		}

		if (this.manager.table.getSelectedPrintCell().getCells().size() != 1) {
			return;
		}
		PrintRowInsertCmd cmd = new PrintRowInsertCmd(this.manager.table, 2);
		this.manager.cmdInvoker.execute(cmd);
		this.manager.designPane.repaint();
	}
}
