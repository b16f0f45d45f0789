/*
 * Graph action whose handler puts FORM_TYPE = EBillTableType.ebttBill into a parameter table and
 * passes it, with 0, to BillTableActions.showBillFormWizard.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

final class BillTableOpenAction
   extends GraphAction
{
   BillTableOpenAction(DataMapNodeHelper editor, WorkFlowDesigner designer, DiagramElement element)
   {
      super(designer, element);
   }

   public final void actionPerformed(ActionEvent event)
   {
      Hashtable params;
      (params = new Hashtable()).put("FORM_TYPE", EBillTableType.ebttBill);
      BillTableActions.showBillFormWizard(0, params);
   }
}
