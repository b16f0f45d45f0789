/*
 * Formula function that answers whether the current context is a mobile client.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

/**
 * 检查是否是移动端
 *
 */
public final class MobileCheckFunction2 implements IUIFunctionImpl {
    /**
     * 从表达式中构建
     * 
     * @param formula
     * 
     */
    public MobileCheckFunction2(WebFormula formula) {
        super();
    }

    @Override
    public final Object eval(BillViewer billViewer, String dictFiledKey, Object[] agrs) {
        IContext environment = ContextUtil.get();
        // When no context is available the check answers false instead of failing.
        if (environment != null) {
            return ContextUtil.isMobile(environment);
        }

        return false;
    }

}
