package unnamed;

import com.vellelia.myerp.mid.BillMidBiz.MMessage;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * webmessagecount: the number of new (unread, not deleted) messages of the logged-in operator.
 */
public final class WebMessageCountFunction implements IMidFunctionImpl {
	private WebMessageCountFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		return MMessage.GetNewMessageNumber(context);
	}

	/**
	 * The marker byte is ignored.
	 */
	public WebMessageCountFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
