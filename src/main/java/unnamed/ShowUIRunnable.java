/*
 * Runs a command according to its type. "exe", in any case, evaluates the command through the bill
 * UI expression evaluator, and any other type hands it to a new BillStock's onCommand. A null
 * commandType makes runThrows throw NullPointerException.
 */
package unnamed;

import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;

final class ShowUIRunnable extends RunnableThrow {
   private String commandType;
   private String command;

   ShowUIRunnable(ShowUIFunction owner, String name, String commandType, String command) {
      super(name);
      this.commandType = commandType;
      this.command = command;
   }

   @Override
   public final void runThrows() throws Throwable {
      if(this.commandType.equalsIgnoreCase("exe")) {
         DesignerUtil.getBillUIExp().evaluate(this.command, "");
      } else {
         BillStock stock;
         (stock = new BillStock(App.getEnv(null), RunBillViewerMgr.getInstance())).onCommand(this.command, null);
      }
   }
}
