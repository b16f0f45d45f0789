package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the title bar property dialog of the right-clicked tab panel.
 */
final class PanelActionListener implements ActionListener {
	private BillMetaContext host;

	PanelActionListener(BillMetaContext host) {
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
