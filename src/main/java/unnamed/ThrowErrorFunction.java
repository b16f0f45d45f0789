/*
 * Formula function that never returns a value: it throws a BKError with code 12345, the tag
 * "throwerror" and the first argument as text, so a null argument gives "null".
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class ThrowErrorFunction implements IMidFunctionImpl {
    private ThrowErrorFunction(OAFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        throw new BKError(12345, "throwerror", args[0] + "");
    }

    public ThrowErrorFunction(OAFormula formula, byte ignored) {
        this(formula);
    }
}
