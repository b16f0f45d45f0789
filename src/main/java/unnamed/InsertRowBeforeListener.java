package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 前插一行: inserts a grid row above the selected one. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class InsertRowBeforeListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	InsertRowBeforeListener(BillMetaContext context) {
		this.context = context;
	}

	InsertRowBeforeListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.insertRowAbove();
			} else {
				this.panel.moveRowUp();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
