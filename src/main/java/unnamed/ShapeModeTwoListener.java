package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar action that puts the main diagram panel into draw mode 2 (circle).
 */
final class ShapeModeTwoListener implements ActionListener {
   private PlanModelPanel plan;

   ShapeModeTwoListener(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.plan.dependencyTree.getMainPanel().setDrawMode(2);
   }
}
