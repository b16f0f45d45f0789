package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * 执行LoadObject子操作
 * 
 * <p>
 * 参数: 可选，多于一个参数时作为LoadObject的参数
 * </p>
 * <p>
 * 返回值: Boolean
 * </p>
 * 
 * 
 */
public final class WebLoadObjectFunction implements IMidFunctionImpl {
	private WebLoadObjectFunction(WebFormula webFormula) {
	}

	public final Object eval(MBillContext context, String key, Object[] params)
			throws Throwable {
		BillDocument billDoc = context.getBillDoc();
		// Without a bill document nothing runs, but true is still returned.
		if (billDoc != null) {
			// Two or more params are joined with commas, so {"x","y"} runs "LoadObject(x,y)". A
			// single param is ignored and plain LoadObject runs.
			if (params.length > 1) {
				MBillOperation.MidSubOperationWC(context, billDoc, "LoadObject("
						+ StringUtil.join(params, ",") + ")", null);
			} else {
				MBillOperation.MidSubOperationWC(context, billDoc,
						"LoadObject", null);
			}
		}
		return true;
	}

	/**
	 * flag is ignored, and webFormula is not kept.
	 */
	public WebLoadObjectFunction(WebFormula webFormula, byte flag) {
		this(webFormula);
	}
}
