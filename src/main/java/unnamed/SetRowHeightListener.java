/*
 * Asks for a new height for the right-clicked row and, when confirmed, applies it as a
 * RowHeightCmd run through the owner's command manager.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class SetRowHeightListener implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	SetRowHeightListener(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		NumberInputDialog dialog = new NumberInputDialog(this.owner, "设置行高", true);
		dialog.sizeLabelText = "行高";
		// The dialog starts from the row's current height; after it closes, value carries the
		// height that the command uses.
		dialog.value = BillDesignPanel2.rightClickPanel.getRowHeight(BillDesignPanel2.rightClickRow);

		dialog.initLayout();

		dialog.setVisible(true);

		// When the dialog is not confirmed no command runs, so the row height is left unchanged.
		if (dialog.confirmed) {
			RowHeightCmd rowHeightCmd = new RowHeightCmd(this.owner.form, BillDesignPanel2.rightClickPanel.getPanelName(),
					BillDesignPanel2.rightClickRow, dialog.value);

			try {
				this.owner.commandManager.doCommand(rowHeightCmd, this.owner);
			} catch (Throwable caughtEx) {
				caughtEx.printStackTrace();
				App.showErrorBox(caughtEx);
			}
		}
	}
}
