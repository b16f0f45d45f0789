package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;

/**
 * Returns a parent bill's child viewer as client JSON. The args are parent key, child key, a
 * with-data flag and, at index 4, a context ID.
 */
public final class WebOpenInnerBillFunction implements IMidFunctionImpl {
	private WebOpenInnerBillFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}

		Env env;
		String clientID = (env = context.getEnv()).getClientID();
		String contextID;
		// The context ID is set on the environment only when it is non-empty, and the finally
		// block always clears it.
		if (!StringUtil.isEmpty(contextID = VarUtil.toString(args[4]))) {
			env.setContextID(contextID);
		}

		String parentKey = VarUtil.toString(args[0]);
		String childKey = VarUtil.toString(args[1]);
		boolean withData = VarUtil.toBool(args[2]);

		JSONArray result;
		try {
			BillViewer viewer;
			// A missing child viewer gives an empty JSON array. Any throwable is turned into an
			// error result instead of being propagated.
			if ((viewer = UICommand.getChildViewer(parentKey, childKey, clientID, contextID)) == null) {
				return new JSONArray();
			} else {
				viewer.setNoMoreLoadHistory(true);
				return result = UICommand.buildClientJSON(context, null, viewer, withData, false);
			}
		} catch (Throwable e) {
			return WebFormula.getErrorResult(e, context, clientID, contextID, parentKey, withData);
		} finally {
			env.clearContextID();
		}

	}

	public WebOpenInnerBillFunction(WebFormula formula, byte unused) {
		this(formula);
	}
}
