/*
 * Mid-tier function whose eval ignores the function name and arguments and returns the role ID
 * from the bill context's environment; the constructors keep nothing.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

final public class RoleIdFunction implements IMidFunctionImpl {

    private RoleIdFunction(MidFunction function) {
    }

    public RoleIdFunction(MidFunction function, byte b) {
        this(function);
    }

    @Override
    public Object eval(MBillContext billContext, String sFunc, Object[] args) {
        return billContext.getEnv().getRoleID();
    }

}
