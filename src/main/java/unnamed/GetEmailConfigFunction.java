/*
 * Builds an expression that wraps the first argument in getemailconfig inside midevalexp,
 * evaluates it with the caller's UI expression engine and returns whatever that evaluation yields.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.email.EMailFormula;

public final class GetEmailConfigFunction implements IUIFunctionImpl {

    public GetEmailConfigFunction(EMailFormula mailFormula) {
    }

    @Override
    public Object eval(BillViewer caller, String funcName, Object[] params) throws Throwable {
        // Only params[0] is read, so an empty params array throws ArrayIndexOutOfBoundsException.
        String evalExpression = VariantConvertor.toString(params[0]);
        evalExpression = "midevalexp({getemailconfig({" + evalExpression + "})})";
        Object ret = caller.getUIExp().evaluate(evalExpression, "");
        return ret;
    }

}
