/*
 * Opens a color chooser on a mouse click, preset to the target shape's fill color, and stores the
 * chosen color on the owning ConditionEditDialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

final  class ColorChooseListener extends MouseAdapter {
	private ConditionEditDialog owner;

	ColorChooseListener(ConditionEditDialog owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		Color chosen = JColorChooser.showDialog(owner, "颜色选择", this.owner.owner.targetShape.fillColor);
		// A null result means the chooser was cancelled, so the dialog's color and panel stay
		// unchanged.
		if (chosen != null) {
			this.owner.color = chosen;
			this.owner.colorPanel.setBackground(this.owner.color);
		}
	}
}
