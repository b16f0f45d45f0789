/*
 * Implements a mid-layer function whose eval starts a new thread running DirectoryCopyTask on the
 * first two arguments converted to strings, and returns null at once without waiting for the copy.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class ThreadStartMidFunction implements IMidFunctionImpl {
   private ThreadStartMidFunction(MidFunction function) {
   }

   @Override
   public final Object eval(MBillContext context, String name, Object[] args) {
      new Thread(new DirectoryCopyTask(this, VarUtil.toString(args[0]), VarUtil.toString(args[1]))).start();
      return null;
   }

   public ThreadStartMidFunction(MidFunction function, byte marker) {
      this(function);
   }
}
