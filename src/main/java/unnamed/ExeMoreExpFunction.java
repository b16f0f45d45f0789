package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * Runs several formulas in the bill viewer with the given id: arguments are the viewer id, the
 * formulas joined by a separator, and optionally the separator ("#" by default). The results come
 * back joined by the same separator, as webuiexpcall does in its multi-formula mode.
 */
public final class ExeMoreExpFunction implements IMidFunctionImpl {
	private final WebUIExpCallFunction expCall;

	private ExeMoreExpFunction(WebFormula formula) {
		this.expCall = new WebUIExpCallFunction(formula, (byte) 0);
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		if (args.length < 2) {
			return null;
		}

		String separator = args.length > 2 ? VarUtil.toString(args[2]) : "#";
		return this.expCall.eval(context, name, new Object[] { args[0], args[1], Boolean.TRUE, separator });
	}

	public ExeMoreExpFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
