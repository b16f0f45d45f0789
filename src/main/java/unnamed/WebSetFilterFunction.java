package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * WebSetFilter(filter): sets the filter of the current bill document, on the table its type
 * filters by. A blank filter changes nothing. It always returns true.
 */
public final class WebSetFilterFunction implements IMidFunctionImpl {
	public WebSetFilterFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		BillDocument billDoc = context.getBillDoc();
		if (billDoc != null && args.length > 0 && !StringUtil.isBlankOrStrNull(args[0])) {
			billDoc.setFilter(VarUtil.toString(args[0]));
		}
		return true;
	}
}
