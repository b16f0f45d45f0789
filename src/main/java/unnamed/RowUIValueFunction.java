package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * 中间层公式函数 — 获取当前视图中指定字段的值
 */
public final class RowUIValueFunction implements IMidFunctionImpl
{
    public RowUIValueFunction(WebFormula formula)
    {
    }

    /**
     * 从上下文中读取 "CURRVIEW" 视图，调用其 getValue() 方法获取指定字段值。
     * 
     * @param context 中间层单据上下文
     * @param name 函数名称（未使用）
     * @param params 参数列表，params[0] 为字段名
     * @return 字段值，视图不存在时返回 true
     * @throws Throwable 函数计算异常
     */
    @Override
    public final Object eval(MBillContext context, String name, Object[] params) throws Throwable
    {
        // An attribute that is not a BillViewer throws ClassCastException here.
        BillViewer viewer = (BillViewer) context.getAttribute("CURRVIEW");
        if (viewer != null)
        {
            // params must hold at least one element; the field name is params[0] converted to a
            // string.
            return viewer.getValue(VarUtil.toString(params[0]));
        }

        // Without a current view the caller gets Boolean true, not null.
        return true;
    }
}
