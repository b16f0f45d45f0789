/*
 * Mid-layer function whose eval ignores the bill context, key and arguments and always returns
 * Boolean false; neither constructor keeps its arguments.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class NoOpMidFunction implements IMidFunctionImpl {

    @Override
    public final Object eval(MBillContext billContext, String key, Object[] value)
    {
    	return false;
    }
    
    private NoOpMidFunction(MidFunction midFunction) {

    }

    public NoOpMidFunction(MidFunction midFunction, byte b) {
        this(midFunction);
    }
}
