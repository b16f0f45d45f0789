package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

/**
 * A click on the colour swatch picks the colour used under this condition. A cancelled chooser
 * changes nothing.
 */
final class ColorPanelClickListener extends MouseAdapter {
    private ConditionEditDialog3 dialog;

    ColorPanelClickListener(ConditionEditDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        Color chosen = JColorChooser.showDialog(this.dialog, "颜色修改", this.dialog.colorPanel.getBackground());
        if (chosen == null) {
            return;
        }
        this.dialog.colorPanel.setBackground(chosen);
        this.dialog.color = chosen;
    }
}
