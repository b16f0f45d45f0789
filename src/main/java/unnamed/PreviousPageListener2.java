package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pager button that goes to the previous page.
 */
final class PreviousPageListener2 implements ActionListener {
	private PagerPanel pager;

	PreviousPageListener2(PagerPanel pager) {
		this.pager = pager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.pager.setPage(this.pager.page - 1);
	}
}
