/*
 * Switches the plan's main drawing panel to draw mode 4. It also records in GeometryUtil.dbType
 * the 1-based toolbar position of the selected template button.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

final class PlanModeListener4 implements ActionListener {
   private PlanModelPanel plan;

   PlanModeListener4(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.plan.dependencyTree.getMainPanel().setDrawMode(4);
      Component[] buttons = this.plan.templateToolBar.getComponents();

      // Remember the 1-based position of the selected template button
      for(int index = 0; index < buttons.length; ++index) {
         // Every toolbar component is cast to JToggleButton. If no button is selected, dbType
         // keeps its old value.
         JToggleButton button = (JToggleButton)buttons[index];
         if (button.isSelected()) {
            GeometryUtil.dbType = index + 1;
         }
      }

   }
}
