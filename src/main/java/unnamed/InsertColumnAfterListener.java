package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 后插一列: inserts a grid column after the selected one. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class InsertColumnAfterListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	InsertColumnAfterListener(BillMetaContext context) {
		this.context = context;
	}

	InsertColumnAfterListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.insertColumnAfter();
			} else {
				this.panel.moveColumnRight();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
