package unnamed;

import java.awt.event.ActionEvent;

final class FixedCodeActionB
   extends GraphAction
{
   FixedCodeActionB(DataMapNodeHelper editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   /**
    * Passes this action's graph and the fixed value 6 to DataMapNodeHelper.
    */
   public final void actionPerformed(ActionEvent event)
   {
      DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 6);
   }
}
