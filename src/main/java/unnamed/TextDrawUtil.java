package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

public final class TextDrawUtil {
	
	/**
	 * 以指定x坐标为中心绘制文本
	 *
	 * @param g 画笔
	 * @param text 要绘制的文本
	 * @param xCenter 文本中心的x坐标
	 * @param yBaseline 文本的基线y坐标
	 */
	public static void drawCenteredText(Graphics g, String text, int xCenter, int yBaseline) {
		// Null or empty text draws nothing.
		if (text != null && !text.isEmpty()) {
			// Requires a Graphics2D, as Swing painting supplies.
			Graphics2D g2d = (Graphics2D) g;
			FontRenderContext frc = g2d.getFontRenderContext();
			TextLayout tl = new TextLayout(text, g2d.getFont(), frc);
			
			// 计算文本宽度的一半
			float width = tl.getAdvance();
			float halfWidth = width / 2.0f;
			
			// 计算文本高度（从baseline到bottom）
			float descent = tl.getDescent();
			
			// 计算绘制位置
			float x = xCenter - (halfWidth);
			// Raising by the descent puts the text's bottom, not its baseline, at yBaseline; with
			// a descent of 3 the baseline lands at yBaseline - 3.
			float y = yBaseline - descent;
			
			// 在指定位置绘制文本
			tl.draw(g2d, x, y);
		} else {
			return;
		}
	}
}
