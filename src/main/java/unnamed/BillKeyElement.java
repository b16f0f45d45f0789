/*
 * A fixed 80×80 flow-chart node carrying one "BillKey" property, drawn as a black box with a
 * 20-pixel caption strip at the top. draw shifts the node's position by the view offsets, saves
 * the current font and color, draws the border, separator and caption, restores the color, asks
 * the inherited selection-frame drawing to run, then restores the font. Hovering draws nothing,
 * and the remaining overrides return constant 0 or false.
 */
package unnamed;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

public final class BillKeyElement extends FlowNode {
	private Font labelFont; //字体

	public BillKeyElement(IElementClientSite site) {
		super(site);
		this.labelFont = new Font("宋体", Font.BOLD, 15);
		this.setHeight(80);
		this.setWidth(80);
		this.initProperties(new Object[][] { { "BillKey", null } });
	}

	public final void draw(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
		// Screen position is the model position plus the view offset, e.g. x = 100 and offsetX =
		// -30 give left = 70.
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		Graphics2D g2d = (Graphics2D) graphics;
		Font oldFont = g2d.getFont();
		g2d.setFont(this.labelFont);
		Color oldColor = g2d.getColor();
		g2d.setColor(Color.black); //标题栏边框颜色始终为黑色
		g2d.drawRect(left, top, this.width, this.height); //绘制整个控件的边框
		g2d.drawLine(left, top + 20, left + this.width, top + 20); //绘制标题和控件其他内容之间的分隔线

		// The caption is drawn into the top 20-pixel band that the separator line bounds.
		TextRendererHelper.drawText(g2d, this.labelFont, this.caption, left, top, this.width, 20, 0, 0); //绘制标题
		g2d.setColor(oldColor); //恢复画笔颜色
		// It gets the raw offsets rather than left/top, and runs after the color restore but
		// before the font restore.
		this.drawSelectFrame(graphics, selected, focused, aspect, offsetX, offsetY); //绘制选中框
		g2d.setFont(oldFont);
	}

	public final void drawHover(Graphics graphics, boolean hovered, IElementDrawAspect aspect, int offsetX, int offsetY) {
	}

	public final int getSecondrayType() {
		return 0;
	}

	public final int getGroupingFlag() {
		return 0;
	}

	public final boolean isSystemElement() {
		return false;
	}

	public final boolean isInplaceEditable() {
		return false;
	}
}
