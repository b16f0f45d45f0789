/*
 * Button listener that asks the form designer panel it was built with to show its jump menu;
 * exceptions are not caught here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BvFourthActionListener implements ActionListener {
	private FormDesignerPanel designerPanel;

	BvFourthActionListener(FormDesignerPanel fd) {
		this.designerPanel = fd;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.designerPanel.showJumpMenu();
	}
}
