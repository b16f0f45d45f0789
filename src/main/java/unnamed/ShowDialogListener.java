/*
 * Opens a PolygonTemplateDialog owned by the plan panel's window. It passes the plan's button
 * group, template toolbar and dependency tree, with 0 and -1 as the other arguments.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class ShowDialogListener implements ActionListener {
   private PlanModelPanel plan;

   ShowDialogListener(PlanModelPanel plan) {
      this.plan = plan;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Window owner = SwingUtilities.getWindowAncestor(this.plan);
      PolygonTemplateDialog dialog;
      (dialog = new PolygonTemplateDialog(0, owner, this.plan.toolGroup, this.plan.templateToolBar, this.plan.dependencyTree, -1)).setVisible(true);
   }
}
