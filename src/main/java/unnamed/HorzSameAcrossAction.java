/*
 * When fired, runs selectedHorzSameAcross on the manager's current table and repaints its design
 * pane.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class HorzSameAcrossAction implements ActionListener {
	
	private JToolBarTableManage toolBarManage;

	public HorzSameAcrossAction(JToolBarTableManage toolBarManage) {
		this.toolBarManage = toolBarManage;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// With no table set, the action does nothing.
		if (toolBarManage.table != null) {
			toolBarManage.table.selectedHorzSameAcross();
			toolBarManage.designPane.repaint();
		}
	}
}
