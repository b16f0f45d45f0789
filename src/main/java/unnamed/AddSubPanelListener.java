package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a sub-panel tab to the right-clicked tab panel at the right-clicked tab index, through the command history so it can be undone.
 */
final class AddSubPanelListener implements ActionListener {
	private BillMetaContext host;

	AddSubPanelListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			AddTabCommand cmd = new AddTabCommand(this.host.billForm, BillMetaContext.rightClickPanel.getPanelName(), this.host.rightClickTab);
			this.host.commandHistory.execute(cmd, this.host);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
