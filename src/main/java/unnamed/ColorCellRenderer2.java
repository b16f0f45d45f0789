/*
 * Renders a list cell as a filled color swatch followed by a label. The renderer copies each
 * ColorItem's color and label into its own fields and then paints from them, so one shared JLabel
 * serves every cell.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

final class ColorCellRenderer2 extends JLabel implements ListCellRenderer {
	private Color color = Color.BLACK;
	private String text = "BLACK";

	public ColorCellRenderer2(ColorComboBox comboBox) {
		super();
		this.setOpaque(true);
		MatteBorder outerBorder = new MatteBorder(2, 10, 2, 150, Color.WHITE);
		LineBorder innerBorder = new LineBorder(Color.black);
		CompoundBorder border = new CompoundBorder(outerBorder, innerBorder);
		this.setBorder(border);
	}

	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Values that are not ColorItem keep the color and text of the previous cell, or BLACK at
		// first.
		if (value instanceof ColorItem) {
			ColorItem item = (ColorItem) value;
			this.color = item.color;
			this.text = item.label;
			this.setText(this.text);
		}

		return this;
	}

	@Override
	public final void paint(Graphics graphic) {
		// This replaces the JLabel painting without calling super, so only the swatch and string
		// drawn below appear.
		if (!App.canPaint()) {
			return;
		}

		// The swatch covers the left 200 pixels at full height and the text starts 20 pixels past
		// it, e.g. at x 220, y 15 for a 20-pixel-high cell.
		Dimension d = this.getSize();
		Rectangle rectA = new Rectangle(0, 0, d.width, d.height);
		Rectangle rectB = new Rectangle(0, 0, d.width, d.height);
		rectA.width = 200;
		rectB.x += 200;
		rectB.width -= 200;
		Color c = graphic.getColor();
		graphic.setColor(this.color);
		graphic.fillRect(rectA.x, rectA.y, rectA.width, rectA.height);
		graphic.drawString(this.text, rectB.x + 20, d.height / 2 + 5);
		graphic.setColor(c);
	}
}
