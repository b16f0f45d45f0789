package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the property dialog of the right-clicked panel.
 */
final class PanelPropertiesListener implements ActionListener {
	private BillMetaContext host;

	PanelPropertiesListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BillMetaContext.showPanelProperties(this.host, BillMetaContext.rightClickPanel);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
