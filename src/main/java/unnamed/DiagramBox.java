/*
 * Draws a tree of labelled boxes onto a Graphics context. Each box holds its own position, size
 * and colours, and keeps a list of child boxes. draw() can enlarge the box to fit its text, fills
 * and outlines it, and writes the text lines centred. It then draws a connector line from the
 * parent box and recurses into the children, so a whole tree is painted from its root. addChild
 * keeps each box under a single parent.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

public class DiagramBox {
	public int zIndex;
	public String caption;
	public DiagramBox parent;
	public Vector children;
	public String text;
	String name;
	Point location;
	Point offset;
	Dimension size;
	private Color fillColor;
	private Color borderColor;
	private Color textColor;
	public int state;
	boolean doubleBorder;

	public DiagramBox() {
		// Defaults are a 70x30 box with a cyan fill, black border and black text, placed at the
		// origin.
		this.fillColor = Color.decode("#00F0F0");

		this.borderColor = Color.BLACK;
		this.textColor = Color.BLACK;

		this.doubleBorder = false;
		this.children = new Vector();
		this.location = new Point();

		this.size = new Dimension(70, 30);
	}

	public final void addChild(DiagramBox child) {
		// Detaching the child from its old parent first means a box is never listed as a child of
		// two parents.
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		this.children.add(child);
		child.parent = this;
	}

	public final void removeChild(DiagramBox child) {
		this.children.remove(child);
	}

	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		int width = this.size.width;
		int height = this.size.height;
		int lineHeight = height;
		String[] lines = null;

		// Stays 1 when there is no text; then lines stays null and no text is drawn.
		int lineCount = 1;
		if ((this.text != null) && (!this.text.isEmpty())) {
			lines = StringUtil.split(this.text, "\n");
			for (int i = 0; i < lines.length; i++) {
				Rectangle2D r2d = g2d.getFontMetrics().getStringBounds(lines[i], g2d);
				lineHeight = (int) r2d.getHeight() + 1;
				if ((r2d.getWidth() <= width)) {
					continue;
				}
				width = (int) r2d.getWidth();
				if (i > 0)
					height = lineHeight * lines.length;
			}
			lineCount = lines.length;
		}
		// The size is replaced only when it changes, so it carries over to the child-connector
		// math below.
		if ((this.size.height != height) || (this.size.width != width))
			this.size = new Dimension(width, height);
		g2d.setColor(this.fillColor);

		g2d.fillRect(this.location.x, this.location.y, this.size.width, this.size.height);
		g2d.setColor(this.borderColor);

		g2d.drawRect(this.location.x, this.location.y, this.size.width, this.size.height);
		if (this.doubleBorder) {
			g2d.drawRect(this.location.x + 1, this.location.y + 1, this.size.width - 2, this.size.height - 2);
		}

		if (lines != null)
			for (int i = 0; i < lines.length; i++) {
				g2d.setColor(this.textColor);
				Rectangle2D r2d = g2d.getFontMetrics().getStringBounds(lines[i], g2d);
				// Every line after the first is drawn in 10pt italic Dialog. A separator is drawn
				// under the first row, at lineHeight below the top, and the original font is
				// restored afterwards.
				if ((i > 0) && (lineCount > 1)) {
					Font f = g2d.getFont();
					g2d.setFont(new Font("Dialog", Font.ITALIC, 10));
					g2d.drawString(lines[i], (int) (this.location.x + (width - r2d.getWidth()) / 2.0D),
							(int) (this.location.y + lineHeight * i + (lineHeight + r2d.getHeight()) / 2.0D));
					g2d.setFont(f);
					g2d.drawLine(this.location.x, this.location.y + lineHeight, this.location.x + width,
							this.location.y + lineHeight);
				} else {
					g2d.drawString(lines[i], (int) (this.location.x + (width - r2d.getWidth()) / 2.0D),
							(int) (this.location.y + lineHeight * i + (lineHeight + r2d.getHeight()) / 2.0D));
				}
			}
		DiagramBox t = this;
		// When the parent is a CompositeComponent, the line starts from its getRoot() box. The
		// line runs from the bottom centre of that box to this box's top edge, at this box's x
		// plus half the parent's width.
		if ((t = this.parent) != null) {
			if ((t instanceof CompositeComponent)) {
				t = ((CompositeComponent) t).getRoot();
			}

			// Antialiasing is left on, so it also applies to the children drawn afterwards.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			int startX = (int) (t.location.x + t.size.getWidth() / 2.0D);
			int startY = (int) (t.location.y + t.size.getHeight());
			int endX = (int) (this.location.x + t.size.getWidth() / 2.0D);
			int endY = this.location.y;
			g2d.drawLine(startX, startY, endX, endY);
		}

		// Children are painted after this box, so they are drawn over it.
		Object childIter = this.children.iterator();
		while (((Iterator) childIter).hasNext()) {
			DiagramBox child = (DiagramBox) ((Iterator) childIter).next();

			child.draw(g2d);
		}
	}

	@Override
	public String toString() {
		return this.text + "[" + this.name + "]";
	}
}
