/*
 * Measures a string's drawn bounds with the graphics context's font and render context and returns
 * width, height, x and y as an IntTriple.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * 测量文字信息
 */
public final class TextMeasure {

  /**
   * 根据显示字符串计算文字显示区域。
   * 
   * @param g
   * @param text
   * @param horizontalPadding
   *          水平方向扩展数。
   * @param verticalPadding
   *          垂直方向扩展数（未使用）。
   * @return
   */
  public static IntTriple measureText(Graphics2D g, String text, int horizontalPadding, int verticalPadding) {

    FontRenderContext rc = g.getFontRenderContext();

    TextLayout layout = new TextLayout(text, g.getFont(), rc);
    Rectangle2D rect = layout.getBounds();

    int x = (int) rect.getX();
    int y = (int) rect.getY();

    // Bounds are cut to int; the width gains horizontalPadding and the height a fixed 3, while
    // verticalPadding is never read.
    int width = (int) rect.getWidth() + horizontalPadding;
    int height = (int) rect.getHeight() + 3;

    return new IntTriple(width, height, x, y);
  }

}
