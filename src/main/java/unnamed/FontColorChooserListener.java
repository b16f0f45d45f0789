package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

/** <p>A <code>java.awt.event.MouseListener</code> implementation to choose the font color to paint the text.</p>
 */
final class FontColorChooserListener extends MouseAdapter {
	// The hook to PolygonTemplateDialog's data.
	private PolygonTemplateDialog panel;

	FontColorChooserListener(PolygonTemplateDialog P) {
		super();
		this.panel = P;
	}

	/** <p>Invoked when the mouse is clicked on a component.</p>
	 *  @param evt The <code>java.awt.event.MouseEvent</code> instance.
	 */
	public final void mouseClicked(MouseEvent evt) {
		// Will set the color towards the painting primitive.
		Color newChoice = JColorChooser.showDialog(panel.percentDialog,
				"字体颜色修改", panel.colorPanel.getBackground());

		// Set and update the canvas.
		if (newChoice == null)
			return;
		// showDialog returns null on cancel, so the color is applied only when one was chosen.
		panel.colorPanel.setBackground(newChoice);
		// The swatch background seeds the next dialog's initial color, so it is updated together
		// with percentColor.
		panel.percentColor = newChoice;
		panel.canvas.repaint();
	}
}
