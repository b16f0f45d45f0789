package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the template property dialog of the right-clicked panel.
 */
final class PanelTemplatePropertiesListener implements ActionListener {
	private BillMetaContext host;

	PanelTemplatePropertiesListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BillMetaContext.showPanelTemplateProperties(this.host, BillMetaContext.rightClickPanel);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
