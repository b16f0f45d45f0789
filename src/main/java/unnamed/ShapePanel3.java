/*
 * Opaque white panel that draws every shape in the dialog's previewItems list onto itself.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

final class ShapePanel3 extends JPanel {
   private MultiPropertyDialog model;

   public ShapePanel3(MultiPropertyDialog model) {
      super();
      this.model = model;
      this.setOpaque(true);
      this.setForeground(Color.black);
      this.setBackground(Color.white);
   }

   @Override
   protected final void paintComponent(Graphics g) {
      // Nothing is painted, not even the background, while App.canPaint is false.
      if (App.canPaint()) {
         super.paintComponent(g);

         int k = this.model.previewItems.size();
         Graphics2D g2d = (Graphics2D)g;

         // Shapes are drawn in list order, so later items appear over earlier ones.
         for(int i = 0; i < k; ++i) {
            IShape shape = (IShape)this.model.previewItems.get(i);
            shape.draw(g2d);
         }
      }

   }
}
