package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar action that puts the main diagram panel into draw mode 3 (text label).
 */
final class ShapeModeThreeListener implements ActionListener {
   private PlanModelPanel plan;

   ShapeModeThreeListener(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.plan.dependencyTree.getMainPanel().setDrawMode(3);
   }
}
