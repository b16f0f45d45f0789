package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the query form of the bill's list view (序时簿查询界面).
 */
final class OpenCondTableListener implements ActionListener {
	private FormDesignerPanel owner;

	OpenCondTableListener(FormDesignerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openCondTable();
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
