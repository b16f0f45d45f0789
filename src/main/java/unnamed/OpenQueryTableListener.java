package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the query form of the report or multi-bill table (查询界面).
 */
final class OpenQueryTableListener implements ActionListener {
	private FormDesignerPanel owner;

	OpenQueryTableListener(FormDesignerPanel owner) {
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
