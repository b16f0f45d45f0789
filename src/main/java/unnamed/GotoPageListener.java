package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pager "go" button: goes to the one-based page typed in the page field. Text that is not a
 * number restores the field to the current page.
 */
final class GotoPageListener implements ActionListener {
	private PagerPanel pager;

	GotoPageListener(PagerPanel pager) {
		this.pager = pager;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int page;
		try {
			page = Integer.parseInt(this.pager.pageField.getText().trim()) - 1;
		} catch (NumberFormatException ex) {
			this.pager.refresh();
			return;
		}
		this.pager.setPage(page);
	}
}
