package unnamed;

import java.awt.event.ActionEvent;

final class OpenSettingsAction
   extends GraphAction
{
   OpenSettingsAction(DataMapNodeHelper editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   /**
    * Opens an ExpressionDialog over the graph pane's frame. The flag passed is true only when
    * flowType is 1.
    */
   public final void actionPerformed(ActionEvent event)
   {
      WorkFlowDesigner designer;
      WorkFlowDesigner flowDesigner;
      ExpressionDialog dialog;
      (dialog = new ExpressionDialog((designer = this.graph).graphPane.getParentFrame(), (flowDesigner = this.graph).flowType == 1, this.controller)).showDialog(false);
   }
}
