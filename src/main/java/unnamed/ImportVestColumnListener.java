package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 引入马甲列: imports a field of the vest's source table as a grid column after the selected one.
 * Errors are shown to the user.
 */
final class ImportVestColumnListener implements ActionListener {
	private BillDesignPanel2 panel;

	ImportVestColumnListener(BillDesignPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.panel.importControl();
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
