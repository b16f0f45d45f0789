package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the bill that a list view (序事簿) belongs to.
 */
final class OpenBillTableListener implements ActionListener {
	private BillFormDesignPane owner;

	OpenBillTableListener(BillFormDesignPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openBillTable();
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
