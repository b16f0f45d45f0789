package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The report "重命名" menu item; choosing it does nothing. The owner argument is ignored.
 */
final class NoOpActionListener2 implements ActionListener {

	NoOpActionListener2(ReportRenameMouseListener owner) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}
}
