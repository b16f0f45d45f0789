package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final class SecondaryColorPickListener implements ActionListener {
    private CellColorDialog dialog;

    SecondaryColorPickListener(CellColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // On cancel fontColor and the preview keep their last color. The font color
        // is shown as a background swatch.
        Color chosen = JColorChooser.showDialog(null, "选择背景颜色", this.dialog.fontColor);
        if (chosen != null) {
            this.dialog.fontColor = chosen;
            this.dialog.fontPreview.setBackground(this.dialog.fontColor);
        }

    }
}
