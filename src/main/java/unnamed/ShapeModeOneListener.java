package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar action that puts the main diagram panel into draw mode 1 (rectangle).
 */
final class ShapeModeOneListener implements ActionListener {
   private PlanModelPanel plan;

   ShapeModeOneListener(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.plan.dependencyTree.getMainPanel().setDrawMode(1);
   }
}
