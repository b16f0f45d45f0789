/*
 * One shared label with an etched border and a fixed caption, reached only through INSTANCE
 * because the constructor is private. It paints only when App.canPaint allows it and lays itself
 * out again each time its bounds are set.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;

public final class RichTextLabel extends JYIGOLabel {
   public static final RichTextLabel INSTANCE = new RichTextLabel();
   private boolean enabled = false;
   private int layoutCount = 0;

   private RichTextLabel() {
      this.setBorder(BorderFactory.createEtchedBorder());
      this.setText("富文本");
   }

   @Override
   public final void paint(Graphics graphics) {
      if (App.canPaint()) {
         super.paint(graphics);
      }
   }

   @Override
   public final void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      super.doLayout();
   }
}
