/*
 * Mid-function adapter whose eval forwards the wrapped MidFunction, the bill context and the
 * argument array to MidFunction.joinResultSetValues and returns that result unchanged, without
 * using the string argument.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DelegatingMidFunction implements IMidFunctionImpl
{
    private MidFunction function;
    
    /**
     * Callers outside the class must use the public two-argument constructor, which delegates
     * here.
     */
    private DelegatingMidFunction(final MidFunction function) {
        this.function = function;
    }
    
    @Override
    public final Object eval(final MBillContext mbc, final String s, final Object[] array) throws Throwable {
        return MidFunction.joinResultSetValues(this.function, mbc, array);
    }
    
    // The byte parameter only distinguishes this constructor from the private one
    public DelegatingMidFunction(final MidFunction function, final byte tag) {
        this(function);
    }
}
