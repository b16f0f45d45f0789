package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the right-clicked tab page from its tab panel, through the command history so it can be undone.
 */
final class DeleteSubPanelListener implements ActionListener {
	private BillMetaContext host;

	DeleteSubPanelListener(BillMetaContext host) {
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			RemoveTabCmd cmd = new RemoveTabCmd(this.host.billForm, BillMetaContext.rightClickPanel.getPanelName(), this.host.rightClickTab);
			this.host.commandHistory.execute(cmd, this.host);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
