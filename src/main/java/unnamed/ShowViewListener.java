/*
 * Tells the main pane's pipeline to show view 1 each time the action fires, using the pane given
 * at construction.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowClientMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ShowViewListener implements ActionListener {
   private WorkflowClientMainPane mainPane;

   public ShowViewListener(WorkflowClientMainPane mainPane) {
      this.mainPane = mainPane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.mainPane.pipeLine.showView(1);
   }
}
