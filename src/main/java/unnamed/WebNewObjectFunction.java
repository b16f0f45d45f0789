package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * Runs the NewObject sub-operation on the current bill document; with more than one parameter
 * they are joined as its arguments. Returns true.
 */
public final class WebNewObjectFunction implements IMidFunctionImpl {
	private WebNewObjectFunction(WebFormula webFormula) {
	}

	public final Object eval(MBillContext context, String key, Object[] params) throws Throwable {
		BillDocument billDoc = context.getBillDoc();
		if (billDoc != null) {
			if (params.length > 1) {
				MBillOperation.MidSubOperationWC(context, billDoc, "NewObject(" + StringUtil.join(params, ",") + ")", null);
			} else {
				MBillOperation.MidSubOperationWC(context, billDoc, "NewObject", null);
			}
		}
		return true;
	}

	public WebNewObjectFunction(WebFormula webFormula, byte marker) {
		this(webFormula);
	}
}
