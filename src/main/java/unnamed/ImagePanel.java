/*
 * Panel that paints its border, then its image stretched from 0,0 to its full width and height,
 * then its children. No background is filled, and nothing at all is painted while App.canPaint()
 * is false.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class ImagePanel extends JPanel {
   BufferedImage image = null;

   public final void paint(Graphics graphics) {
      if (App.canPaint()) {
         super.paintBorder(graphics);
         if (this.image != null) {
            int width = this.getWidth();
            int height = this.getHeight();
            graphics.drawImage(this.image, 0, 0, width, height, null);
         }

         super.paintChildren(graphics);
      }
   }
}
