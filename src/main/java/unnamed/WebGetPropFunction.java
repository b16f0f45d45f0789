package unnamed;

import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetPropFunction
  implements IMidFunctionImpl
{
  public WebGetPropFunction(final WebFormula comp)
  {
  }
  
  /*
   * 扩展函数调用执行体
   * 
   */
  @Override
  public final Object eval(final MBillContext ctx, final String funcName, final Object[] argValues)
  {
    // Arguments are the id, the row index and the property name, in that order. With fewer than
    // three, an error is logged and null is returned; extra arguments are ignored.
    if (argValues.length < 3)
    {
      DebugUtil.error("WebGetProp 参数数量不足!!");
      return null;
    }
    String id = VarUtil.toString(argValues[0]);
    int rowIndex = VarUtil.toInt(argValues[1]);
    String propName = VarUtil.toString(argValues[2]);
    
    return BillUIItemFormula.getProp(ctx.getEnv(), id, rowIndex, propName);
  }
}
