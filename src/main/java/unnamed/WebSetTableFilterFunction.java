package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * Formula function that sets a row filter on a table of the current bill document. It always
 * returns true.
 */
public final class WebSetTableFilterFunction implements IMidFunctionImpl {
    public WebSetTableFilterFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
        BillDocument billDoc = context.getBillDoc();
        // With one argument, that argument is the filter for table 0. With more arguments, args[0]
        // is the table index and args[1] is the filter. A blank filter changes nothing.
        if (args.length == 1 && !StringUtil.isBlankOrStrNull(args[0])) {
            billDoc.setTableFilter(0, VarUtil.toString(args[0]));
        } else if (args.length > 1 && !StringUtil.isBlankOrStrNull(args[1])) {
            String filter = VarUtil.toString(args[1]);
            // A true third argument makes the filter be evaluated as an expression before it is
            // applied.
            if (args.length > 2 && !StringUtil.isBlankOrStrNull(args[2]) && VarUtil.toBoolean(args[2])) {
                filter = context.getMidExp().evaluateString(filter);
            }

            final int tableIndex = VarUtil.toInt(args[0]);
            final BKRowSet rowSet = billDoc.getRst(tableIndex);
            // The filter is applied to the row set and also recorded on the document under the
            // same index.
            rowSet.setFilter(filter);
            billDoc.setTableFilter(tableIndex, filter);
        }

        return true;
    }
}
