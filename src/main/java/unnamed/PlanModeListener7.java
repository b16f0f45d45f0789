/*
 * Sets the plan's main drawing panel, reached through its dependency tree, to draw mode 7 whenever
 * the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlanModeListener7 implements ActionListener {
   private PlanModelPanel plan;

   PlanModeListener7(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.plan.dependencyTree.getMainPanel().setDrawMode(7);
   }
}
