package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillViewerIndexerInvoker;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.Arrays;
import java.util.List;

/**
 * Adds the viewer's bill to the search index, synchronously, only when its meta key is listed in
 * the ini setting, as RemoveIndexFunction removes it.
 */
public final class AddBillIndexFunction implements IUIFunctionImpl {
   public AddBillIndexFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      String metaKey = viewer.getMetaKey();
      List keys = Arrays.asList(SearchIniConfig.getIniValue("BillIndex", "Bill").split(","));
      if (keys.contains(metaKey)) {
         IBillViewerIndexerInvoker invoker = Factories.createBillViewerIndexerInvoker(null);
         invoker.invokeAddIndex(viewer, false);
      }

      return true;
   }
}
