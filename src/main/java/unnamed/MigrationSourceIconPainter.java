/*
 * Draws a shared icon, inset 4 pixels from the item's position, as its highlight. Its title is a
 * fixed prefix followed by its label and its text in brackets.
 */
package unnamed;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public final class MigrationSourceIconPainter extends SizedItem {
   private static ImageIcon icon = null;

   public static void setIcon(ImageIcon newIcon) {
      icon = newIcon;
   }

   @Override
   public final int getSize() {
      return 0;
   }

   @Override
   public final void drawHighlight(Graphics2D graphics) {
      int iconX = this.x + 4;
      int iconY = this.y + 4;
      // The icon is static and shared by all instances, so setIcon must be called before any
      // drawing.
      icon.paintIcon(null, graphics, iconX, iconY);
   }

   @Override
   public final String getTitle() {
      return "\u8fc1\u79fb\u6e90\u5355:" + this.label + "[" + this.text + "]";
   }
}
