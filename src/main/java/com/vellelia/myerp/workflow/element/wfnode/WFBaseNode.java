/*
 * Base for the workflow graph nodes: a fixed 40 by 40 element that draws an icon, a caption
 * centred below it, optional selection handles, and a 2-pixel hover frame. The constructor asks
 * the subclass for its type number to load the icon, then seeds four shared properties. Subclass
 * constructors add their own property tables after this. Drawing adds the passed offsets to the
 * stored position.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.workflow.element.GroupingFlag;
import com.vellelia.myerp.workflow.property.object.AttributeCollection;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import unnamed.SelectionHandles;
import unnamed.FlowNode;
import unnamed.ElementIconFacade;

abstract public class WFBaseNode extends FlowNode {

	private Image icon = null;
	/**
	 * Both colours are static, so every node shares them; they are set once in the static block
	 * below.
	 */
	private static Color captionColor;
	private static Color hoverColor;

	static {
		hoverColor = new Color(3, 104, 154);
		captionColor = Color.black;
	}

	public WFBaseNode(IElementClientSite clientSite) {
		super(clientSite);
		width = 40;
		height = 40;
		// getSecondrayType is dispatched to the subclass before that subclass's constructor has
		// run, so overrides must return a constant and not read subclass fields.
		icon = ElementIconFacade.getInstance().getElementIcon(getSecondrayType(), 40);

		// Name and default value pairs; each subclass constructor calls initProperties again with
		// its own table after this one.
		Object[][] matrix = { 
				{ "clientIcon", "" },
				{ "attributeCollection", new AttributeCollection() },
				{ "customData", "" },
				{ "exceptionEntries", new ExceptionEntryCollection() } };
		initProperties(matrix);
	}

	/**
	 * Null or empty captions draw nothing. With width 40 and a text advance of 30, the text starts
	 * at x + 5. The baseline sits ascent pixels below the bottom edge, so the text hangs just
	 * under the icon.
	 */
	public void drawCaption(Graphics2D g, boolean isSelected, int offsetX, int offsetY) {
		if (caption == null || caption.isEmpty()) {
			return;
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); // 反锯齿开关
        Color oldcolor = g.getColor();
        Font oldFont = g.getFont();
		
		int x = this.x + offsetX;
		int y = this.y + offsetY;
		int width = this.width;
		int height = this.height;

		if (isSelected) {
			g.setColor(Color.BLUE);
		} else {
			g.setColor(captionColor);
		}
		FontRenderContext fontRenderContext = g.getFontRenderContext();
		TextLayout layout = new TextLayout(caption, oldFont, fontRenderContext);
		// 标题水平居中绘制在图标下方
		layout.draw(g, x + (width - layout.getAdvance()) / 2, y + (height + layout.getAscent()));
		g.setColor(oldcolor);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 反锯齿开关
	}

	@Override
	public void draw(Graphics g, boolean showCaption, boolean showResize, IElementDrawAspect drawAspect, int offsetX,
			int offsetY) {
		// The parent paints first, so the icon, caption and handles are drawn over its output.
		super.draw(g, showCaption, showResize, drawAspect, offsetX, offsetY);
		Graphics2D g2d = (Graphics2D) g;
		int x = this.x + offsetX;
		int y = this.y + offsetY;
		// The icon is skipped when it is null.
		if (this.icon != null) {
			g2d.drawImage(this.icon, x, y, this.width, this.height, null);
		}
		// showCaption is passed as isSelected, so it also decides the blue caption colour.
		drawCaption(g2d, showCaption, offsetX, offsetY);

		if (showCaption) {
			SelectionHandles tracker = drawAspect.getRectTracker();
			tracker.updateHandles(x, y, this.width, this.height);
			drawAspect.getComponent();
			tracker.paint(g2d, showCaption, showResize);
		}
	}

	@Override
	public boolean isSystemElement() {
		return false;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isInplaceEditable() {
		return true;
	}

	@Override
	public int getGroupingFlag() {
		return GroupingFlag.Node;
	}

	public boolean isReshapeEnable() {
		return false;
	}

	/**
	 * Grows the node by 2 pixels on each side: a 40 by 40 node at (10, 10) gets a 44 by 44 frame
	 * at (8, 8). Stroke and colour are restored afterwards.
	 */
	@Override
	public void drawHover(Graphics g, boolean showCaption, IElementDrawAspect drawAspect, int offsetX, int offsetY) {
		Graphics2D g2d = (Graphics2D) g;
		Color oldc = g.getColor();
		
		int x = this.x + offsetX;
		int y = this.y + offsetY;
		int w = this.width;
		int h = this.height;

		x = x - 2;
		y = y - 2;
		w = w + 4;
		h = h + 4;

		g.setColor(hoverColor);

		Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2f));
		g2d.drawRect(x, y, w, h);
		g2d.setStroke(oldStroke);
		
		g.setColor(oldc);
	}

}
