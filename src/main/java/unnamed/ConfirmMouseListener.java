package unnamed;

import com.vellelia.myerp.billui.common.JExportTypeDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * OK button of a dialog: a click confirms the dialog and closes it.
 */
public final class ConfirmMouseListener extends MouseAdapter {
	private WageExpressionInputDialog wageDialog;
	private JExportTypeDialog exportDialog;

	public ConfirmMouseListener(WageExpressionInputDialog dialog) {
		this.wageDialog = dialog;
	}

	public ConfirmMouseListener(JExportTypeDialog dialog) {
		this.exportDialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (this.wageDialog != null) {
			WageExpressionInputDialog.confirm(this.wageDialog);
		} else if (this.exportDialog != null) {
			this.exportDialog.confirmed = true;
			this.exportDialog.dispose();
		}
	}
}
