/*
 * Holds an image with a horizontal offset of 0 and a layer starting at 1; both constructors ignore
 * their arguments.
 */
package unnamed;

import com.vellelia.myerp.billform.ImageCanvas;

import java.awt.Image;

public final class ImageSlot {
   public Image image = null;
   public int offsetX = 0;
   public int layer = 1;

   private ImageSlot(ImageCanvas canvas) {
   }

   public ImageSlot(ImageCanvas canvas, byte marker) {
      this(canvas);
   }
}
