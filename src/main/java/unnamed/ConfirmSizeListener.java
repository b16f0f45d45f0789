/*
 * Confirm handler for the padding dialog. It parses the four padding fields into the dialog's
 * fields and checks that each is in 0..1000. It then runs a padding command through the dialog's
 * invoker, repaints the design pane and closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmSizeListener implements ActionListener {
	private CellPaddingDialog dialog;

	ConfirmSizeListener(CellPaddingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// An unparsable field shows the message and keeps the dialog open, but fields parsed
		// before it keep their new values.
		try {
			this.dialog.leftPadding = Integer.parseInt(this.dialog.leftField.getText());
			this.dialog.topPadding = Integer.parseInt(this.dialog.topField.getText());
			this.dialog.rightPadding = Integer.parseInt(this.dialog.rightField.getText());
			this.dialog.bottomPadding = Integer.parseInt(this.dialog.bottomField.getText());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(null, "请输入0-1000的整数");
			return;
		}

		// Bounds are inclusive, so 0 and 1000 pass while -1 or 1001 shows the message and no
		// command runs.
		if (this.dialog.leftPadding <= 1000 && this.dialog.leftPadding >= 0 && this.dialog.topPadding <= 1000
				&& this.dialog.topPadding >= 0 && this.dialog.rightPadding <= 1000 && this.dialog.rightPadding >= 0
				&& this.dialog.bottomPadding <= 1000 && this.dialog.bottomPadding >= 0) {
			PrintPaddingCmd cmd = new PrintPaddingCmd(this.dialog.table, this.dialog.leftPadding,
					this.dialog.topPadding, this.dialog.rightPadding, this.dialog.bottomPadding);
			this.dialog.cmdInvoker.execute(cmd);
			this.dialog.designPane.repaint();
			this.dialog.dispose();
		} else {
			JOptionPane.showMessageDialog(null, "请输入0-1000的整数");
		}
	}
}
