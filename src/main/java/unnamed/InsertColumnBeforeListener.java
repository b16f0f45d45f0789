package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 前插一列: inserts a grid column before the selected one. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class InsertColumnBeforeListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	InsertColumnBeforeListener(BillMetaContext context) {
		this.context = context;
	}

	InsertColumnBeforeListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.insertColumnBefore();
			} else {
				this.panel.moveColumnLeft();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
