/*
 * Flat button for a tool group panel that paints itself: a white fill, a one-pixel outline and the
 * label centred in dark grey, after which the caller's colour is restored. It also keeps its
 * position index and a mouse-event handler, which callers read back through the getters.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.tool.IMouseEvent;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JButton;

public final class GradientButton extends JButton {
	private int index = -1;
	private IMouseEvent mouseEvent = null;
	private ToolGroupPanel item = null;
	private static Color backgroundColor = Color.white;
	private static Color grayColor = new Color(204, 204, 204);
	private static Color hoverColor = new Color(203, 225, 252);
	public static final Color gradientEndColor = new Color(125, 165, 224);
	private static Color selectedTextColor = new Color(0, 45, 150);

	public GradientButton(ToolGroupPanel panel, String text, int index, IMouseEvent mouseEvent) {
		super(text);
		this.item = panel;
		this.index = index;
		// Non-opaque and borderless, so the custom paint below decides the whole look.
		this.setOpaque(false);
		this.setBorder(null);
		this.mouseEvent = mouseEvent;
	}

	public final IMouseEvent getMouseEvent() {
		return this.mouseEvent;
	}

	@Override
	public final void paint(Graphics graphics) {
		// The border was set to null in the constructor, so this draws nothing; the fill, outline
		// and text below replace JButton's usual rendering.
		super.paintBorder(graphics);
		int width = this.getWidth();
		int height = this.getHeight();
		Color oldColor = graphics.getColor();
		Graphics2D g2d = (Graphics2D)graphics;
		GradientPaint gradient;
		if(0 == 1) {
			if(this.index == this.item.itemCount) {
				gradient = new GradientPaint(0.0F, 0.0F, hoverColor, 0.0F, (float)height, gradientEndColor, false);
			} else {
				gradient = new GradientPaint(0.0F, 0.0F, backgroundColor, 0.0F, (float)height, grayColor, false);
			}
		} else {
			// Both stops are the same white, so the gradient is a solid white fill over the full
			// height.
			gradient = new GradientPaint(0.0F, 0.0F, backgroundColor, 0.0F, (float)height, backgroundColor, false);
		}

		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, width, height);
		if(0 == 1 && this.index == this.item.itemCount) {
			graphics.setColor(selectedTextColor);
		} else {
			graphics.setColor(ColorUtil.parseColor("dc,dc,dc"));
		}

		if(0 != 1) {
			// This rectangle is the only outline; width - 1 and height - 1 keep its right and
			// bottom edges inside the component.
			graphics.drawRect(0, 0, width - 1, height - 1);
		}

		String text = this.getText();
		if(text != null && !text.isEmpty()) {
			FontRenderContext frc = g2d.getFontRenderContext();
			TextLayout layout = new TextLayout(text, this.getFont(), frc);
			// Baseline for vertical centring: with height 30 and ascent 12 the text is drawn at y
			// = 21.
			float y = ((float)height + layout.getAscent()) / 2.0F;
			// Horizontal centring by advance width: a 100-pixel button with 40-pixel text starts
			// drawing at x = 30.
			float x = ((float)width - layout.getAdvance()) / 2.0F;
			graphics.setColor(ColorUtil.parseColor("4b,4b,4b"));
			layout.draw(g2d, x, y);
		}
		// Restoring the colour keeps later painting with the same Graphics from being tinted.
		graphics.setColor(oldColor);
	}

	public final int getIndex() {
		return this.index;
	}
}
