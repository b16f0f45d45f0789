/*
 * Fills the whole panel white and then draws its icon at 1,1, only while App.canPaint() is true;
 * icon starts null and must be set before such a paint.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

final class IconPanel extends JYIGOComponent {
   Icon icon = null;

   public IconPanel(TreeNodeBorder border) {
      this.setBackground(Color.white);
   }

   public final void paint(Graphics g) {
      if (App.canPaint()) {
         super.paint(g);
         Dimension size = this.getSize();
         Color savedColor = g.getColor();
         g.setColor(Color.white);
         g.fillRect(0, 0, size.width, size.height);
         g.setColor(savedColor);
         this.icon.paintIcon(this, g, 1, 1);
      }
   }
}
