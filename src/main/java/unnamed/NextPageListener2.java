package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pager button that goes to the next page.
 */
final class NextPageListener2 implements ActionListener {
	private PagerPanel pager;

	NextPageListener2(PagerPanel pager) {
		this.pager = pager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.pager.setPage(this.pager.page + 1);
	}
}
