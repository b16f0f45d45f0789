package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 删除列: deletes the selected grid columns. Serves the grid header menu of either designer; errors are shown to the user.
 */
final class DeleteGridColumnListener implements ActionListener {
	private BillMetaContext context;
	private BillDesignPanel2 panel;

	DeleteGridColumnListener(BillMetaContext context) {
		this.context = context;
	}

	DeleteGridColumnListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			if (this.context != null) {
				this.context.deleteColumns();
			} else {
				this.panel.showSubPanelDialog();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
