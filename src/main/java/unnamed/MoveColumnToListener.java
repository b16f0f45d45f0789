package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列移至: moves the selected grid column to a chosen position. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class MoveColumnToListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	MoveColumnToListener(BillMetaContext context) {
		this.context = context;
	}

	MoveColumnToListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				BillMetaContext.moveColumnTo(this.context);
			} else {
				this.panel.moveGridColumnTo();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
