/*
 * Formula function that calls MBillDoc.loadObject on the context's current bill document and
 * returns true.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * MBillDoc.loadObject()函数公式实现类
 * 函数原型：loadObject()
 */
public final class LoadObjectFunction2 implements IMidFunctionImpl {

  /**
   * 构造方法
   * @param formula
   */
  private LoadObjectFunction2(MidFunction formula) {
  }

  /**
   * 表达组件回调方法
   * @see IMidFunctionImpl
   * @param ctx 单据上下文
   * @param method 函数名称
   * @param params 参数信息
   */
  @Override
  public final Object eval(MBillContext ctx, String method, Object[] params) throws Throwable {
    // 得到需要load对象的单据
    BillDocument document = ctx.getBillDoc();

    // Two or more parameters are joined with commas, e.g. {"a","b"} becomes "a,b". Zero or one
    // parameter uses the two-argument overload.
    if (params.length > 1) {
      MBillDoc.loadObject(ctx, document, StringUtil.join(params, ","));
    } else {
      MBillDoc.loadObject(ctx, document);
    }

    return true;
  }

  /**
   * Public entry point; the byte is ignored and construction goes through the private constructor.
   */
  public LoadObjectFunction2(MidFunction formula, byte b) {
    this(formula);
  }

}
