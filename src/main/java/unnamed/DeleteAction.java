package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Delete key of the form designer: deletes the selected controls of the active panel.
 */
final class DeleteAction extends AbstractAction {
	private FormDesignerPanel owner;

	DeleteAction(FormDesignerPanel parent) {
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BillDesignPanel2 designPanel = this.owner.designPanel;
			designPanel.firePanelControlDelete(designPanel.getBillForm().getActivePanel());
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}
