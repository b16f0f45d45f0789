/*
 * Toggles a MapRelationDialog between filling the usable screen area and its saved bounds. The
 * dialog's loading flag holds the maximized state, and maximizeButton is relabelled to match.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MaximizeToggleListener2 implements ActionListener {

	private MapRelationDialog frame;

	MaximizeToggleListener2(MapRelationDialog frame) {
		super();
		this.frame = frame;
	}

    @Override
    public final void actionPerformed(ActionEvent event) {

        MapRelationDialog dialog = this.frame;
        Insets insets = MapRelationDialog.getScreenInsets();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Both subtractions shrink screenSize to the area inside the insets.
        screenSize.width -= insets.left + insets.right;
        screenSize.height -= insets.top + insets.bottom;
        // Restoring uses pushRowIndex, gridCountA, gridCountB and gridCountC as x, y, width and
        // height.
        if(dialog.loading) {
            dialog.loading = false;
            dialog.setBounds(dialog.pushRowIndex, dialog.gridCountA, dialog.gridCountB, dialog.gridCountC);
            dialog.maximizeButton.setText("最大化");
        } else {
            dialog.loading = true;
            int width = screenSize.width;
            int height = screenSize.height;
            // Since width equals the usable width, the centring reduces to the inset origin. A
            // 1920x1080 screen with only a 40 pixel bottom inset gives bounds 0, 0, 1920, 1040.
            dialog.setBounds(insets.left + screenSize.width / 2 - width / 2, insets.top + screenSize.height / 2 - height / 2, width, height);
            dialog.maximizeButton.setText("恢复");
        }

    }
}
