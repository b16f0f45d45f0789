package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Applies the four cell paddings typed into the dialog; the dialog closes only when all four are
 * integers in 0..1000 inclusive.
 */
final class ConfirmSizeListener implements ActionListener {
	private CellPaddingDialog dialog2;

	ConfirmSizeListener(CellPaddingDialog dialog) {
		this.dialog2 = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// All four fields are parsed before any range check, so one bad field leaves the dialog
		// open and applies nothing.
		try {
			this.dialog2.leftPadding = Integer.parseInt(this.dialog2.leftField.getText());
			this.dialog2.topPadding = Integer.parseInt(this.dialog2.topField.getText());
			this.dialog2.rightPadding = Integer.parseInt(this.dialog2.rightField.getText());
			this.dialog2.bottomPadding = Integer.parseInt(this.dialog2.bottomField.getText());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(null, "请输入0-1000的整数");
			return;
		}

		// Padding fields keep the parsed values even when rejected here.
		if (this.dialog2.leftPadding <= 1000 && this.dialog2.leftPadding >= 0 && this.dialog2.topPadding <= 1000
				&& this.dialog2.topPadding >= 0 && this.dialog2.rightPadding <= 1000 && this.dialog2.rightPadding >= 0
				&& this.dialog2.bottomPadding <= 1000 && this.dialog2.bottomPadding >= 0) {
			PrintPaddingCmd cmd = new PrintPaddingCmd(this.dialog2.table, this.dialog2.leftPadding,
					this.dialog2.topPadding, this.dialog2.rightPadding, this.dialog2.bottomPadding);
			this.dialog2.cmdInvoker.execute(cmd);
			this.dialog2.designPane.repaint();
			this.dialog2.dispose();
		} else {
			JOptionPane.showMessageDialog(null, "请输入0-1000的整数");
		}
	}
}
