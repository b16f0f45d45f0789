package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pager button that goes to the first page.
 */
final class FirstPageListener implements ActionListener {
	private PagerPanel pager;

	FirstPageListener(PagerPanel pager) {
		this.pager = pager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.pager.setPage(0);
	}
}
