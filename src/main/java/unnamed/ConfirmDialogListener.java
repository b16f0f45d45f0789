/*
 * OK handler for SaveReportDialog that copies the field values into the dialog's results and
 * closes it only when every required value is non-empty.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmDialogListener implements ActionListener {
	private SaveReportDialog dialog;
	
	ConfirmDialogListener(SaveReportDialog gp) {
		dialog = gp;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		if (!dialog.newMode) {
			dialog.path = dialog.pathField.getText();
		}

		dialog.resultCode = dialog.codeField.getText();
		dialog.resultName = dialog.nameField.getText();
		TableTypeItem valueItem = (TableTypeItem) dialog.typeCombo.getSelectedItem();
		if (valueItem != null) {
			dialog.resultType = valueItem.tableType;
		} else {
			dialog.resultType = EBillTableType.ebttReport;
		}

		// On a blank required value the dialog stays open, but the results already hold the
		// entered text. In new mode the path is not copied and not checked.
		if (((!dialog.newMode) && dialog.path.isEmpty()) || dialog.resultCode.isEmpty()
				|| dialog.resultName.isEmpty()) {
			return;
		}
		dialog.dispose();
	}
}
