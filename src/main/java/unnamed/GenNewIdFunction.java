/*
 * Ignores the function name and arguments and returns a new ID from BillDocument's generator, for
 * the environment App gives for the calling viewer. The constructor's formula is not kept.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.web.WebFormula;

public final class GenNewIdFunction implements IUIFunctionImpl {
   public GenNewIdFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
      return BillDocument.getGenNewID().genNewID(App.getEnv(viewer));
   }
}
