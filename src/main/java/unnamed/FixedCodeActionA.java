package unnamed;

import java.awt.event.ActionEvent;

final class FixedCodeActionA
   extends GraphAction
{
   FixedCodeActionA(DataMapNodeHelper editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   /**
    * Passes this action's graph and the fixed value 4 to DataMapNodeHelper.
    */
   public final void actionPerformed(ActionEvent event)
   {
      DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 4);
   }
}
