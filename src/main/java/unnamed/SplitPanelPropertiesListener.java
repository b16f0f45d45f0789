package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the property dialog of the split panel that holds the right-clicked panel.
 */
final class SplitPanelPropertiesListener implements ActionListener {
	private BillMetaContext host;

	SplitPanelPropertiesListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BillMetaContext.showPanelProperties(this.host, BillMetaContext.rightClickParent);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
