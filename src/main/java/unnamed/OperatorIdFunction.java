package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 返回当前操作员ID的中间层函数.
 */
public final class OperatorIdFunction implements IMidFunctionImpl {
  private OperatorIdFunction(MidFunction function) {
   }

   // 返回的就是当前操作员的编号
   @Override
   public final Object eval(MBillContext context, String info, Object[] args) {
      // info and args are ignored; the value always comes from the context's environment.
      return context.getEnv().getOperatorID();
   }

   public OperatorIdFunction(MidFunction function, byte marker) {
      this(function);
   }
}
