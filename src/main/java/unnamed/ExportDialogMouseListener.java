/*
 * Recounts which chosen export fields are known field keys when the export dialog is clicked,
 * warns if too few are chosen, then closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JExportModelDialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

public final class ExportDialogMouseListener implements MouseListener {
	private JExportModelDialog dialog;

	public ExportDialogMouseListener(JExportModelDialog dialog) {
		this.dialog = dialog;
	}

	public final void mouseClicked(MouseEvent event) {
		int matched = 0;
		// Rebuilds the semicolon-joined field string from the current selection before counting,
		// so the check sees the latest choice.
		this.dialog.exportFields = JExportModelDialog.joinSelectedFields(this.dialog);
		String[] fields = this.dialog.exportFields.split(";");
		// The warning needs fewer matches than half the key count, using integer division: with 7
		// keys the bar is 3, so 2 matches warn and 3 do not.
		int count = fields.length;

		for(int i = 0; i < count; ++i) {
			String field = fields[i];
			if (this.dialog.fieldKeys.contains(field)) {
				++matched;
			}
		}

		// Warn when fewer than half of the fields are selected for export
		if (matched < this.dialog.fieldKeys.size() / 2) {
			Object[] options;
			JOptionPane.showOptionDialog(null, "导出字段过少， 可能无法导入，是否继续？", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options = new Object[]{"确定", "取消"}, options[0]);
		}

		this.dialog.dispose();
	}

	public final void mousePressed(MouseEvent event) {
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}
}
