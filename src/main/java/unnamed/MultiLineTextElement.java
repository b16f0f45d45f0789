/*
 * Designer element that draws its caption as multi-line text inside a white, outlined box. The
 * text is aligned by the HorzAlign and VertAlign properties, which the constructor registers with
 * Left and Top defaults. setPropertyValue copies these into fields, passes them to the base class
 * and repaints. draw turns the alignments into codes for TextRendererHelper and then adds the
 * selection frame. drawHover draws a 2-pixel frame just outside the box.
 */
package unnamed;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * 多行文本显示控件
 */
public final class MultiLineTextElement extends FlowNode {
	public Alignment horzAlign = Alignment.Left;
	public Alignment vertAlign = Alignment.Top;
	
	public MultiLineTextElement(IElementClientSite elementSite) {
		super(elementSite);
		
		// These defaults match the field initial values, so the fields and the property table
		// agree from the start.
		this.initProperties(new Object[][] {
			{"HorzAlign", Alignment.Left},
			{"VertAlign", Alignment.Top}
		});
	}
	
    public final int getSecondrayType() { 
    	return 36;
    }
    public final boolean isSystemElement() {
    	return false;
    }
	public final boolean isInplaceEditable() {
		return true;
	}
	public final void draw(Graphics g, boolean designMode, boolean focused, IElementDrawAspect aspect, int destLeft, int destTop) {
		// Element coordinates are relative; destLeft and destTop offset them into the target
		// graphics.
		int x2 = this.x + destLeft;
		int y2 = this.y + destTop;
		
		
		Graphics2D dc = (Graphics2D) g;
		// Antialiasing is off for the box and text; at the end it is set to on, not back to its
		// earlier value.
		dc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		Color oldColor = g.getColor();

		g.setColor(Color.white);
		g.fillRect(x2, y2, this.width, this.height);
		g.setColor(oldColor);
		g.drawRect(x2, y2, this.width, this.height);
		
		// Codes for drawMultiLineTextEx: Left 1, Right 2, Center 3; any other value keeps 1.
		int halign = 1;
		switch(this.horzAlign) {
		case Left:
			halign = 1;
			break;
		case Center:
			halign = 3;
			break;
		case Right:
			halign = 2;
			break;
		}
		
		// Vertical codes follow the same pattern: Top 1, Bottom 2, VCenter 3; any other value
		// keeps 1.
		int valign = 1;
		switch(this.vertAlign) {
		case Top:
			valign = 1;
			break;
		case VCenter:
			valign = 3;
			break;
		case Bottom:
			valign = 2;
			break;
		}
		
		TextRendererHelper.drawMultiLineTextEx(g, aspect.getComponent().getFont(), this.caption, x2, y2, this.width, this.height, halign, valign);
		
		this.drawSelectFrame(g, designMode, focused, aspect, destLeft, destTop);
		
		// Restores the caller's colour in case the text renderer or the selection frame changed
		// it.
		g.setColor(oldColor);
		
		dc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	public final boolean isNeedOptAnchor() {
		return false;
	}
	public final int getGroupingFlag() {
		return 0;
	}
    public final void setPropertyValue(String propName, Object propVal) {
    	boolean forcePaint = false;
    	if("HorzAlign".equals(propName)) {
    		// propVal must be an Alignment, or the cast throws ClassCastException.
    		this.horzAlign = (Alignment)propVal;
    		forcePaint = true;
    	} else if("VertAlign".equals(propName)) {
    		this.vertAlign = (Alignment)propVal;
    		forcePaint = true;
    	}
    	
		super.setPropertyValue(propName, propVal);
    	
    	// The repaint comes only after the base class has stored the value.
    	if(forcePaint) {
    		this.repaint();
    	}
    }
	
	public final void drawHover(Graphics g, boolean mouseIn, IElementDrawAspect aspect, int destLeft, int destTop) {
		Graphics2D dc = (Graphics2D) g;
		Color oldBkColor = dc.getColor();
		int x = this.x + destLeft;
		int y = this.y + destTop;
		int width = this.width;
		int height = this.height;
		
		// Grows the box by 2 on each side. For example, a 100x40 box at (10,10) gives a frame at
		// (8,8) sized 104x44, so the 2-pixel stroke stays outside the box.
		x -= 2;
		y -= 2;
		width += 4;
		height += 4;
		
		g.setColor(selectColor);
		Stroke stroke = dc.getStroke();
		dc.setStroke(new BasicStroke(2.0f));
		dc.drawRect(x, y, width, height);
		// Stroke and colour are restored so later drawing is unaffected.
		dc.setStroke(stroke);
		
    	dc.setColor(oldBkColor);
	}
	
	public final boolean isLinkable() {
		return true;
	}
}
