package unnamed;

import com.vellelia.myerp.billui.common.JExportTypeDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Cancel button of a dialog: a click closes the dialog unconfirmed.
 */
public final class CancelMouseListener extends MouseAdapter {
	private WageExpressionInputDialog wageDialog;
	private JExportTypeDialog exportDialog;

	public CancelMouseListener(WageExpressionInputDialog dialog) {
		this.wageDialog = dialog;
	}

	public CancelMouseListener(JExportTypeDialog dialog) {
		this.exportDialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (this.wageDialog != null) {
			WageExpressionInputDialog.cancel(this.wageDialog, false);
			this.wageDialog.setVisible(false);
		} else if (this.exportDialog != null) {
			this.exportDialog.confirmed = false;
			this.exportDialog.dispose();
		}
	}
}
