/*
 * Diagram handle that fills a small triangle inside its bounds and, while hovered, shows a
 * ButtonBarElement just outside one side. position picks the side (0 left, 1 top, 2 right, 3
 * bottom), and the triangle points the same way. mouseEnter places the bar and sets hovered,
 * mouseLeave may clear it, and draw and hitTest include the bar only while hovered.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Color;
import java.awt.Graphics;

public final class HandleElement extends DiagramElement {
	private int position;

	private ButtonBarElement handleBox;

	private static final Color hoverColor = new Color(185, 220, 255);

	private static final Color selectedColor = new Color(185, 127, 255);

	private int[] polyX;

	private int[] polyY;

	private boolean hovered;

	public HandleElement(IElementClientSite client, int position, boolean hSwap, TableRegistry diagram) {
		super(client);
		this.position = -1;

		this.handleBox = null;

		this.polyX = new int[4];

		this.polyY = new int[4];

		this.hovered = false;

		this.position = position;

		visible = false;

		handleBox = new ButtonBarElement(client, diagram);
		handleBox.setParent(this);
	}

	@Override
	public final int getSecondrayType() {
		return -1;
	}

	@Override
	public final boolean isSystemElement() {
		return true;
	}

	/**
	 * Recomputes the bar placement from the current bounds on each entry. For position 1 with
	 * x=10, width=20 and a 30-wide bar, the bar's x is 10 + 10 - 15 = 5 and its bottom edge sits
	 * at y. Positions outside 0..3 set hovered without moving the bar.
	 */
	@Override
	public final void mouseEnter(DiagramElement O) {
		hovered = true;

		int startX, startY;

		switch (position) {
		case 0: {
			startX = x;
			startY = y + (height >> 1);

			handleBox.setX(startX - handleBox.getWidth());
			handleBox.setY(startY - (handleBox.getHeight() >> 1));
			break;
		}
		case 1: {
			startX = x + (width >> 1);
			startY = y;

			handleBox.setX(startX - (handleBox.getWidth() >> 1));
			handleBox.setY(startY - handleBox.getHeight());
			break;
		}
		case 2: {
			startX = x + width;
			startY = y + (height >> 1);

			handleBox.setX(startX);
			handleBox.setY(startY - (handleBox.getHeight() >> 1));
			break;
		}
		case 3: {
			startX = x + (width >> 1);
			startY = y + height;

			handleBox.setX(startX - (handleBox.getWidth() >> 1));
			handleBox.setY(startY);
			break;
		}
		}

	}

	@Override
	public final void mouseLeave(DiagramElement O) {
		// Moving onto an element for which isAncestorOf is true keeps hovered set, so the bar
		// stays shown.
		if (O == null || !isAncestorOf(O)) {
			hovered = false;
		}

	}

	@Override
	public final void draw(Graphics g, boolean bHover, boolean bFlag, IElementDrawAspect da, int xOffset, int yOffset) {
		if (this == DiagramElement.hoverElement) {
			g.setColor(selectedColor);
		} else {
			g.setColor(hoverColor);
		}

		int startX = 0;
		int endY = 0;

		int startY = 0;
		int midX = 0;

		int endX = 0;
		int midY = 0;

		int xPos = this.x + xOffset;
		int yPos = this.y + yOffset;
		// The points go into the polygon as (startX,endY), (startY,midX), (endX,midY). For
		// position 0 at x=10, y=20, width 8, height 6 and no offset, they are (10,23), (18,26) and
		// (18,20), a triangle pointing left.
		switch (position) {
		case 0: {
			startX = xPos;
			endY = yPos + (this.height >> 1);

			startY = xPos + width;
			midX = yPos + this.height;

			endX = xPos + width;
			midY = yPos;
			break;
		}
		case 1: {
			startX = xPos;
			endY = yPos + this.height;

			startY = xPos + width;
			midX = endY;

			endX = xPos + (width >> 1);
			midY = yPos;
			break;
		}
		case 2: {
			startX = xPos;
			endY = yPos;

			startY = xPos;
			midX = yPos + this.height;

			endX = xPos + width;
			midY = yPos + (this.height >> 1);
			break;
		}
		case 3: {
			startX = xPos;
			endY = yPos;

			startY = xPos + (width >> 1);
			midX = yPos + this.height;

			endX = xPos + width;
			midY = yPos;
			break;
		}
		}

		// The bar is painted before the triangle, so the triangle stays on top wherever the two
		// overlap.
		if (this.hovered) {
			handleBox.draw(g, bHover, bFlag, da, xOffset, yOffset);
		}

		int ii = 0;
		this.polyX[ii] = startX;
		this.polyY[ii] = endY;
		ii++;
		this.polyX[ii] = startY;
		this.polyY[ii] = midX;
		ii++;
		this.polyX[ii] = endX;
		this.polyY[ii] = midY;
		ii++;
		// The fourth point repeats the first to close the outline; positions outside 0..3 leave
		// all four points at (0,0).
		this.polyX[ii] = startX;
		this.polyY[ii] = endY;

		g.fillPolygon(this.polyX, this.polyY, 4);
	}

	@Override
	public final void drawHover(Graphics g, boolean bFlag, IElementDrawAspect da, int xOffset, int yOffset) {
	}

	@Override
	public final DiagramElement hitTest(int x, int y, int xOffset, int yOffset) {
		DiagramElement ret = null;
		if (this.hovered) {
			ret = handleBox.hitTest(x, y, xOffset, yOffset);
			if (ret == null && handleBox.ptInElement(x, y, xOffset, yOffset)) {
				ret = handleBox;
			}
		}

		return ret;
	}

	@Override
	public final boolean ptInElement(int x, int y, int xOffset, int yOffset) {
		xOffset += this.x;
		yOffset += this.y;
		return xOffset <= x && xOffset + width > x && yOffset <= y && yOffset + this.height > y;
	}

	@Override
	public final int getPrimaryType() {
		return 2;
	}

	@Override
	public final int getBottom() {
		return this.y + this.height;
	}

	@Override
	public final int getRight() {
		return this.x + this.width;
	}

	@Override
	public final boolean isInplaceEditable() {
		return false;
	}

	@Override
	public final boolean isNeedOptAnchor() {
		return false;
	}

	@Override
	public final int getGroupingFlag() {
		return 0;
	}

	@Override
	public final boolean isLinkable() {
		return false;
	}
}
