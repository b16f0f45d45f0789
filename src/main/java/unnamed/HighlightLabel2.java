/*
 * Tree-cell label that paints its own highlight behind non-empty text, light gray when selected
 * and the tree text background otherwise, outlined in the tree selection border color when
 * focused, before the superclass draws.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

final class HighlightLabel2 extends com.vellelia.myerp.ui.override.JYIGOLabel {

	HighlightLabel2(com.vellelia.myerp.billform.AbstractTreeCellRenderer renderer) {
	}



	@Override
	public final void setBackground(java.awt.Color color) {
		// Look-and-feel default colors become null so they are not applied as a background;
		// explicitly chosen colors pass through.
		if(color instanceof ColorUIResource) {
			color = null;
		}
		super.setBackground(color);
	}

	@Override
	public final void paint(java.awt.Graphics g) {
		if(!App.canPaint()) {
			return;
		}
		String text = getText();
		if(text != null && 0 < text.length()) {
			if(selected) {
				g.setColor(java.awt.Color.LIGHT_GRAY);
			}
			else {
				g.setColor(UIManager.getColor("Tree.textBackground"));
			}
			java.awt.Dimension dimension = getPreferredSize();
			int offset = 0;
			javax.swing.Icon icon = getIcon();
			if(icon != null) {
				// The box starts after the icon; for example a 16-pixel icon with gap 4 gives
				// offset 16 + 3 = 19.
				offset = icon.getIconWidth() + Math.max(0,getIconTextGap() - 1);
			}
			// Width comes from getPreferredSize, which is three pixels wider than the base label,
			// so the box covers that extra space.
			g.fillRect(offset,0,dimension.width - 1 - offset,dimension.height);
			if(focused) {
				g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
				g.drawRect(offset,0,dimension.width - 1 - offset,dimension.height - 1);
			}
		}
		super.paint(g);
	}

	@Override
	public final java.awt.Dimension getPreferredSize() {
		java.awt.Dimension dimension = super.getPreferredSize();
		if(dimension != null) {
			dimension = new java.awt.Dimension(dimension.width + 3,dimension.height);
		}
		return dimension;
	}

	boolean selected;
	boolean focused;
}
