/*
 * Calls the owning pane's searchPane.refresh() when fired. Any Throwable is printed to standard
 * error and shown through App.showErrorBox.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAction4 implements ActionListener {
	private PushDesignPane owner;

	RefreshAction4(PushDesignPane owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			this.owner.searchPane.refresh();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}

	}
}
