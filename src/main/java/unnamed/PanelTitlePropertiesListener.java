package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the title bar property dialog of the right-clicked panel.
 */
final class PanelTitlePropertiesListener implements ActionListener {
	private BillMetaContext host;

	PanelTitlePropertiesListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BillMetaContext.showPanelTitleProperties(this.host, BillMetaContext.rightClickPanel);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
