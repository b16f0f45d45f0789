/*
 * On action, replaces the controller's workflow graph with a default one and records an undo step.
 * undoFlow is read before buildGraph runs, so it holds the flow that was current when the action
 * fired. The step is pushed only after the graph is rebuilt and the dialog hidden.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenBillListener implements ActionListener {
   private DefaultConfigImportDialog dialog;

   OpenBillListener(DefaultConfigImportDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      WorkFlowUndoOperation operation;
      (operation = new WorkFlowUndoOperation(this.dialog)).undoFlow = this.dialog.controller.workFlow;
      operation.redoFlow = WorkFlowDesigner2.createDefaultWorkFlow();
      operation.flowName = this.dialog.controller.host.getKey();
      this.dialog.controller.buildGraph(WorkFlowDesigner2.createDefaultWorkFlow(), true, "BillModule");
      this.dialog.setVisible(false);
      this.dialog.controller.pushHistory(operation);
   }
}
