package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Grid of colour buttons of the colour pop-up; choosing one hands its colour to the listener.
 */
final class ColorGridPanel extends JPanel {

	private static final Color[] COLORS = {
			Color.black, new Color(153, 51, 0), new Color(51, 51, 0), new Color(0, 51, 0),
			new Color(0, 51, 102), new Color(0, 0, 128), new Color(51, 51, 153), new Color(51, 51, 51),
			new Color(128, 0, 0), new Color(255, 102, 0), new Color(128, 128, 0), new Color(0, 128, 0),
			new Color(0, 128, 128), Color.blue, new Color(102, 102, 153), Color.gray,
			Color.red, new Color(255, 153, 0), new Color(153, 204, 0), new Color(51, 153, 102),
			new Color(51, 204, 204), new Color(51, 102, 255), new Color(128, 0, 128), new Color(153, 153, 153),
			Color.magenta, new Color(255, 204, 0), Color.yellow, Color.green,
			Color.cyan, new Color(0, 204, 255), new Color(153, 51, 102), new Color(192, 192, 192),
			Color.pink, new Color(255, 204, 153), new Color(255, 255, 153), new Color(204, 255, 204),
			new Color(204, 255, 255), new Color(153, 204, 255), new Color(204, 153, 255), Color.white };

	final ColorCallback listener;

	ColorGridPanel(ColorCallback listener) {
		this.listener = listener;
		this.setLayout(new GridLayout(5, 8, 2, 2));
		ColorPickListener2 pick = new ColorPickListener2(this);
		for (int i = 0; i < COLORS.length; i++) {
			ColorButton button = new ColorButton();
			button.setBackground(COLORS[i]);
			button.setPreferredSize(new Dimension(14, 14));
			button.addActionListener(pick);
			this.add(button);
		}
	}
}
