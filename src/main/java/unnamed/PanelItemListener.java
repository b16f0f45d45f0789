package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The menu item that only names the right-clicked panel; choosing it does nothing.
 */
final class PanelItemListener implements ActionListener {

	PanelItemListener(BillMetaContext host) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}
}
