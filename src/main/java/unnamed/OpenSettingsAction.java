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
    * Opens the new-bill page of the wizard, as the "new mapping" item opens its mapping page.
    */
   public final void actionPerformed(ActionEvent event)
   {
      BillTableActions.showBillFormWizard(0, null);
   }
}
