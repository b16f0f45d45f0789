package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pager button that goes to the last page.
 */
final class LastPageListener implements ActionListener {
	private PagerPanel pager;

	LastPageListener(PagerPanel pager) {
		this.pager = pager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.pager.setPage(this.pager.getPageCount() - 1);
	}
}
