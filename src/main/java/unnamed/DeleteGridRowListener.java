package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 删除行: deletes the selected grid rows. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class DeleteGridRowListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	DeleteGridRowListener(BillMetaContext context) {
		this.context = context;
	}

	DeleteGridRowListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.removeRows();
			} else {
				this.panel.showGridProperties();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
