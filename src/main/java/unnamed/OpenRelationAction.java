/*
 * Pastes clipboard text into the bound grid. The paste runs as a PasteCellsCmd executed through
 * the controller's command manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIGrid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenRelationAction extends AbstractAction {
	private GridKeyBinder context;

	OpenRelationAction(GridKeyBinder manager) {
		this.context = manager;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			// Reads plain text from the clipboard, using the grid's host component.
			String rtf = ClipboardUtil
					.getClipboardText(this.context.grid.getGrid().toHostComponent());
			PasteCellsCmd cmd = new PasteCellsCmd(this.context.controller,
					(BillMetaUIGrid) this.context.grid.getRelationMetaField(),
					this.context.grid.getGrid(), rtf);
			this.context.controller.getCommandManager().doCommand(cmd, this.context.controller);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
