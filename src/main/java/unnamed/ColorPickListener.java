/*
 * On a click, opens a colour chooser over the owning dialog, starting at white, and stores the
 * result on that dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

final class ColorPickListener extends MouseAdapter {
	private ConditionEditDialog2 owner = null;
	
	ColorPickListener(ConditionEditDialog2 owner) {
		this.owner = owner;
	}
	
	public void mouseClicked(MouseEvent e) {
		Color color = JColorChooser.showDialog(this.owner, "颜色选择", Color.WHITE);
		// A cancelled chooser returns null, which still overwrites the stored colour; only the
		// panel tint is skipped.
		this.owner.selectedColor = color;
		if (this.owner.selectedColor != null) {
			this.owner.colorPanel.setBackground(this.owner.selectedColor);				
		}
	}
}
