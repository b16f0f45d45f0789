package unnamed;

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
        // On cancel fontColor becomes null, and the preview keeps its last color. The font color
        // is shown as a background swatch.
        this.dialog.fontColor = JColorChooser.showDialog(null, "选择背景颜色", this.dialog.fontColor);
        if (this.dialog.fontColor != null) {
            this.dialog.fontPreview.setBackground(this.dialog.fontColor);
        }

    }
}
