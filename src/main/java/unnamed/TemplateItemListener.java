package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Template buttons are toggle buttons in the tool group, whose selection is read when a control is
 * placed, so a click needs no action of its own. The owner argument is ignored.
 */
final class TemplateItemListener implements ActionListener {

	TemplateItemListener(BillMetaContext owner) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}
}
