/*
 * Mid-function that logs an operator out by deleting that operator's rows from S_LOGIN and
 * returning true.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.math.BigDecimal;

public final class LogoutFunction implements IMidFunctionImpl
{
    private LogoutFunction(final MidFunction function) {
    }
    
    @Override
    public final Object eval(final MBillContext mbc, final String s, final Object[] array) throws Throwable {
        // The first argument is trimmed and parsed as a BigDecimal, so only a number reaches the
        // SQL; e.g. ' 12.0 ' becomes 12.0, and non-numeric text throws NumberFormatException.
        final String operatorId = new BigDecimal(String.valueOf(array[0]).trim()).toPlainString();
        mbc.getDBM().executeUpdate("DELETE FROM S_LOGIN where OperatorID=" + operatorId);
        // The result is true whatever number of rows was deleted.
        return true;
    }
    
    // The byte parameter only distinguishes this constructor from the private one
    public LogoutFunction(final MidFunction function, final byte tag) {
        this(function);
    }
}
