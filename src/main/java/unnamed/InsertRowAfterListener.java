package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 后插一行: inserts a grid row below the selected one. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class InsertRowAfterListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	InsertRowAfterListener(BillMetaContext context) {
		this.context = context;
	}

	InsertRowAfterListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.insertRowBelow();
			} else {
				this.panel.moveRowDown();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
