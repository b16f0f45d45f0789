/*
 * Toggles the owning panel's dialog between its stored bounds and the screen size minus the screen
 * insets, and changes the button caption to match; dialogBoundsSet records which of the two states
 * is showing.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MaximizeToggleListener implements ActionListener {
	private BillTableDialogPanel owner;

	MaximizeToggleListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableDialogPanel panel;
		BillTableDialogPanel panel2 = panel = this.owner;
		Insets insets = BillTableDialogPanel.getScreenInsets();
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		dimension.width -= (insets.left + insets.right);
		dimension.height -= (insets.top + insets.bottom);
		// When maximized, restores the stored x, y, width and height and clears the flag.
		if (panel2.dialogBoundsSet) {
			panel2.dialogBoundsSet = false;
			panel2.dialog.setBounds(panel2.dialogX, panel2.dialogY, panel2.dialogWidth, panel2.dialogHeight);
			panel2.maximizeButton.setText("最大化");
		} else {
			panel2.dialogBoundsSet = true;
			int num = dimension.width;
			int num2 = dimension.height;
			// num and num2 equal the full usable width and height, so x reduces to insets.left and
			// y to insets.top; e.g. a 1920x1080 screen with a 40-pixel bottom inset gives
			// 0,0,1920,1040.
			panel2.dialog.setBounds(insets.left + (dimension.width / 2) - (num / 2), insets.top + (dimension.height / 2) - (num2 / 2), num, num2);
			panel2.maximizeButton.setText("恢复");
		}
	}
}
