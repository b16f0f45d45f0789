/*
 * Formula function returning, as an int, the bill document parameter named "__nRowCount_" followed
 * by the first argument converted to int; e.g. argument 2 reads "__nRowCount_2".
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class RowCountFunction implements IMidFunctionImpl {

    private RowCountFunction(final OAFormula formula) {}

    @Override
    public final Object eval(final MBillContext mBillContext, final String s, final Object[] array) {
        return VarUtil.toInt(mBillContext.getBillDoc().paraDictionary.get("__nRowCount_" + VarUtil.toInt(array[0])));
    }

    /**
     * The byte parameter only distinguishes this public constructor from the private one.
     */
    public RowCountFunction(final OAFormula formula, final byte b) {
        this(formula);
    }
}
