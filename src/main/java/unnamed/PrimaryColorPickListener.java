package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final class PrimaryColorPickListener implements ActionListener {
    private CellColorDialog dialog;

    PrimaryColorPickListener(CellColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // showDialog returns null on cancel. backColor then becomes null, and the preview keeps
        // its last color.
        this.dialog.backColor = JColorChooser.showDialog(null, "选择背景颜色", this.dialog.backColor);
        if (this.dialog.backColor != null) {
            this.dialog.backPreview.setBackground(this.dialog.backColor);
        }

    }
}
