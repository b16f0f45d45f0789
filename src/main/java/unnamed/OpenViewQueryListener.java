package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the query form of the bill's list view (序时簿查询界面).
 */
final class OpenViewQueryListener implements ActionListener {
	private BillFormDesignPane owner;

	OpenViewQueryListener(BillFormDesignPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openConditionTable();
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
