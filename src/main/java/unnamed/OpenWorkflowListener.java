package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the workflow of the bill (工作流).
 */
final class OpenWorkflowListener implements ActionListener {
	private BillFormDesignPane owner;

	OpenWorkflowListener(BillFormDesignPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openWorkflow();
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
