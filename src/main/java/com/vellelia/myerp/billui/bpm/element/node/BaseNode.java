/*
 * Draws a workflow node as a 40-pixel-square icon with its caption underneath and a blue frame
 * while selected. The icon is looked up once per node from the shared element facade by node type.
 */
package com.vellelia.myerp.billui.bpm.element.node;

import com.vellelia.myerp.billform.classicgraph.DefaultElementFacade;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import sun.font.FontDesignMetrics;

public class BaseNode extends BaseAbstractNode {
	/**
	 * Null when the facade has no icon for the type; draw then skips the image but still places
	 * the caption.
	 */
	protected Image icon;

	public BaseNode(String key, String caption, int nodeType) {
		super(key, caption, nodeType);

		this.icon = DefaultElementFacade.getInstance().getElementIcon(nodeType, 40);
	}

	public int getElementType() {
		return ElementType_Node;
	}

	public void draw(Graphics2D g2d) {
		// Stroke, color and hint set here stay on the passed Graphics2D after return.
		g2d.setStroke(new BasicStroke(1f));
		g2d.setColor(Color.black);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		if (this.icon != null) {
			g2d.drawImage(this.icon, this.getStartX(), this.getStartY(), 40, 40, null);
		}

		FontMetrics fm = FontDesignMetrics.getMetrics(g2d.getFont());
		// Captions wider than 40 pixels get a negative offset: width 60 starts 10 pixels left of
		// the icon, and width 45 gives -5/2, which truncates to -2.
		int stringw = fm.stringWidth(this.getCaption());

		// caption centered below the icon
		g2d.drawString(this.getCaption(), this.getStartX() + (40 - stringw) / 2, this.getStartY() + 40 + 17);

		if (this.isSelected) {
			g2d.setStroke(new BasicStroke(2f));
			g2d.setColor(Color.blue);

			// The frame starts 2 pixels above and left of the icon and spans 45, so it ends 3
			// pixels past the icon's right and bottom edges.
			g2d.drawRect(this.getStartX() - 2, this.getStartY() - 2, 40 + 5, 40 + 5);
		}
	}
}
