/*
 * Paints the split divider's next button as a solid black triangle on its background, sized by the
 * smaller of the button's extent and the divider's buttonSize and pointed by the divider's
 * orientation. Borders passed in are ignored, and the button is kept out of focus traversal.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.Border;

final class NextArrowButton extends JYIGOButton {
  private SplitDivider owner;

  NextArrowButton(SplitDivider owner) {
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
      int size;
      // Orientation 0 with height 10 and buttonSize 6 gives s = 6 and points (6,6), (12,0), (0,0),
      // a downward triangle twice as wide as it is tall.
      if (this.owner.orientation == 0) {
        xPoints[0] = Math.min(this.getHeight(), this.owner.buttonSize);
        xPoints[1] = xPoints[0] << 1;
        xPoints[2] = 0;
        yPoints[0] = xPoints[0];
        yPoints[2] = 0;
        yPoints[1] = 0;
      } else {
        // With width 10 and buttonSize 6 the points are (0,0), (6,6), (0,12), a right-pointing
        // triangle.
        size = Math.min(this.getWidth(), this.owner.buttonSize);
        xPoints[2] = 0;
        xPoints[0] = 0;
        xPoints[1] = size;
        yPoints[0] = 0;
        yPoints[1] = size;
        yPoints[2] = size << 1;
      }

      graphics.setColor(Color.black);
      graphics.fillPolygon(xPoints, yPoints, 3);
    }

  }

  @Override
  public final boolean isFocusTraversable() {
    return false;
  }
}
