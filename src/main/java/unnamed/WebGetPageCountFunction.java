package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetPageCountFunction implements IMidFunctionImpl {

	public WebGetPageCountFunction(WebFormula formula) {

	}

	/**
	 * The first argument is converted to an int and used as the page count index; any other
	 * arguments are ignored.
	 */
	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		int index = VarUtil.toInt(args[0]);

		return context.getBillDoc().getPageCount(index);
	}
}
