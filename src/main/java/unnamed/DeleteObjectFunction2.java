/*
 * Middle-tier function that deletes the bill document held by the calling context and returns
 * true. eval does not read the name or the arguments passed to it.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DeleteObjectFunction2 implements IMidFunctionImpl {
    private DeleteObjectFunction2(MidFunction function) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
        MBillDoc.deleteObject(context, context.getBillDoc());
        return true;
    }

    /**
     * Public constructor that forwards to the private one. Neither the byte argument nor the
     * MidFunction is stored.
     */
    public DeleteObjectFunction2(MidFunction function, byte unused) {
        this(function);
    }
}
