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
        // showDialog returns null on cancel. backColor and the preview then keep their last color.
        java.awt.Color chosen = JColorChooser.showDialog(null, "选择背景颜色", this.dialog.backColor);
        if (chosen != null) {
            this.dialog.backColor = chosen;
            this.dialog.backPreview.setBackground(this.dialog.backColor);
        }

    }
}
