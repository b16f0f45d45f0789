package unnamed;

import java.awt.event.ActionEvent;

final class FixedCodeActionA
   extends ContextAction
{
   FixedCodeActionA(DataMapEditor editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   /**
    * Passes this action's graph and the fixed value 4 to DataMapEditor.
    */
   public final void actionPerformed(ActionEvent event)
   {
      DataMapEditor.access$2900(this.graph, 4);
   }
}
