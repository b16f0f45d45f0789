package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * Formula function with args[0] = table index and args[1] = filter text. If args[2] is present and
 * true, the filter is first evaluated as an expression.
 */
public final class SetTableFilterFunction implements IMidFunctionImpl {
   public SetTableFilterFunction(final WebFormula formula) {
   }

   @Override
   public final Object eval(final MBillContext context, final String name, final Object[] args) throws Throwable {
      final BillDocument billDoc = context.getBillDoc();
      String filter = VarUtil.toString(args[1]);
      if (args.length > 2 && !StringUtil.isBlankOrStrNull(args[2]) && VarUtil.toBoolean(args[2])) {
         filter = context.getMidExp().evaluateString(filter);
      }

      final int tableIndex = VarUtil.toInt(args[0]);
      final BKRowSet rowSet = billDoc.getRst(tableIndex);
      // The filter is applied to the row set and also recorded on the document under the same
      // index. The function always returns true.
      rowSet.setFilter(filter);
      billDoc.setTableFilter(tableIndex, filter);
      return Boolean.valueOf(true);
   }
}
