package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

/**
 * Opens the design pane of the source bill the node resolves to, the bill named in the menu item.
 */
final class OpenBillAction
   extends GraphAction
{
   OpenBillAction(DataMapNodeHelper editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   /**
    * The source bill key is looked up again when the item is chosen; an empty key opens nothing.
    */
   public final void actionPerformed(ActionEvent event)
   {
      WorkflowBeginNodeLocator nodeloc = new WorkflowBeginNodeLocator(this.graph.graphPane.getModel(),
            this.graph.flowType == 1, this.controller);
      String sourceBillKey = nodeloc.getSourceBillKey(false);
      if (sourceBillKey == null || sourceBillKey.isEmpty()) {
         return;
      }
      try {
         PerspectiveManager.instance.openBillPane(sourceBillKey, true, null, null);
      } catch (Throwable ex) {
         ex.printStackTrace();
         App.showErrorBox(ex);
      }
   }
}
