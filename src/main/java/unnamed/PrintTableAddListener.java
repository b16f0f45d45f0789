/*
 * Action listener that, when its manager has a table, runs a PrintRowsCmd for that table through
 * the manager's command invoker and then repaints the design pane; with no table it does nothing.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PrintTableAddListener implements ActionListener {

	private JToolBarTableManage manager;

	public PrintTableAddListener(final JToolBarTableManage manager) {
		this.manager = manager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		if (this.manager.table == null) {
			return;
		}
		PrintRowsCmd printRowsCmd = new PrintRowsCmd(this.manager.table);
		this.manager.cmdInvoker.execute(printRowsCmd);
		this.manager.designPane.repaint();
	}
}
