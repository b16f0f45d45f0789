/*
 * Formula function that chooses between two values by a condition. args[0] is converted to a
 * boolean, and the string form of args[1] or args[2] is returned. At least three arguments are
 * required, both branches are converted before the test, and the result is always a String. The
 * public constructor with the extra byte delegates to the private one.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class IifFunction implements IMidFunctionImpl {
    
    private IifFunction(WebFormula formula) {
        
    }
    
    @Override
    public final Object eval(MBillContext ctx, String functionName, Object[] args) {
        boolean judgeValue = VarUtil.toBoolean(args[0]);
        String trueValue = VarUtil.toString(args[1]);
        String falseValue = VarUtil.toString(args[2]);
        if (judgeValue) {
            return trueValue;
        } else {
            return falseValue;
        }
    }

    public IifFunction(WebFormula formula, byte b) {
        this(formula);
    }

}
