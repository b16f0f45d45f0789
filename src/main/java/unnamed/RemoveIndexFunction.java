/*
 * A UI function that removes a bill viewer's index, but only for meta keys listed in the
 * "BillIndex" configuration.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillViewerIndexerInvoker;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.Arrays;
import java.util.List;

public final class RemoveIndexFunction implements IUIFunctionImpl {
   public RemoveIndexFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      String metaKey = viewer.getMetaKey();
      String billKeys;
      // The configured value is split on commas with no trimming. With "A, B", only "A" and " B"
      // match, so meta key "B" would not.
      List keys = Arrays.asList((billKeys = SearchIniConfig.getIniValue("BillIndex", "Bill")).split(","));
      if (keys.contains(metaKey)) {
         IBillViewerIndexerInvoker invoker;
         (invoker = Factories.createBillViewerIndexerInvoker(null)).invokeRemoveIndex(viewer);
      }

      // Returns true whether or not the removal ran.
      return true;
   }
}
