/*
 * Paints the split divider's previous button as a black triangle, mirroring the next button: its
 * size is the smaller of the button's extent and the divider's buttonSize, and its direction
 * follows the divider's orientation. Borders passed in are ignored, and the button is kept out of
 * focus traversal.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.Border;

final class PrevArrowButton extends JYIGOButton {
  private SplitDivider owner;

  PrevArrowButton(SplitDivider owner) {
    this.owner = owner;
  }

  @Override
  public final void setBorder(Border border) {
  }

  @Override
  public final void paint(Graphics graphics) {
    // Nothing is painted when App.canPaint() is false, and only the arrow is skipped when the
    // divider has no split pane.
    if (!App.canPaint()) {
      return;
    }

    if (this.owner.splitPane != null) {
      int[] xPoints = new int[3];
      int[] yPoints = new int[3];
      graphics.setColor(this.getBackground());
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(Color.black);
      int size;
      if (this.owner.orientation == 0) {
        // With height 10 and buttonSize 6 the points are (6,0), (0,6), (12,6), an upward triangle.
        xPoints[0] = Math.min(this.getHeight(), this.owner.buttonSize);
        xPoints[1] = 0;
        xPoints[2] = xPoints[0] << 1;
        yPoints[0] = 0;
        yPoints[2] = xPoints[0];
        yPoints[1] = xPoints[0];
        // In this orientation the triangle is outlined here and then filled by the shared fill
        // below.
        graphics.drawPolygon(xPoints, yPoints, 3);
      } else {
        // With width 10 and buttonSize 6 the points are (6,0), (0,6), (6,12), a left-pointing
        // triangle.
        size = Math.min(this.getWidth(), this.owner.buttonSize);
        xPoints[2] = size;
        xPoints[0] = size;
        xPoints[1] = 0;
        yPoints[0] = 0;
        yPoints[1] = size;
        yPoints[2] = size << 1;
      }

      graphics.fillPolygon(xPoints, yPoints, 3);
    }

  }

  @Override
  public final boolean isFocusTraversable() {
    return false;
  }
}
