/*
 * A UI formula function that makes sure the "WorkflowClient" meta table exists, installing it when
 * absent, and then opens the workflow setting design pane through PerspectiveManager. It returns
 * true unless a call throws.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class WorkflowSettingFunction implements IUIFunctionImpl
{
   private WorkflowSettingFunction(DesignerFormula designerFormula)
   {
   }

   @Override
   public final Object eval(BillViewer billViewer, String caller, Object[] args) throws Throwable
   {
      if (!BillUIHelp.getBillMetaData().MetaTables.exists("WorkflowClient"))
      {
         WorkflowClientTableInstaller.installWorkflowClientTable();
      }

      // The pane opens on every call, whether or not an install was needed.
      PerspectiveManager.instance.openBillPane("##WFSettingDesignMainPane##", true, null, null);
      return true;
   }

   public WorkflowSettingFunction(DesignerFormula designerFormula, byte b)
   {
      this(designerFormula);
   }
}
