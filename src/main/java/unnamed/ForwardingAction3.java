/*
 * Forwards every action to the panel's formula search and ignores the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingAction3 implements ActionListener {
		private BillOptPanel panel;

		ForwardingAction3(BillOptPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			panel.searchFormula();
		}
	}
