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
import com.vellelia.myerp.mid.web.util.WebContext;

import net.sf.json.JSONArray;

public final class WebDoUIOptFunction implements IMidFunctionImpl {
	private WebDoUIOptFunction(WebFormula formula) {

	}

	public WebDoUIOptFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	@Override
	public final Object eval(MBillContext context, String expName,
			Object[] args) {
		// When the session has run out, UICommand.overSession(0) is called before any argument is
		// read.
		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}
		Env env;
		String clientID = (env = context.getEnv()).getClientID();
		// Only args 0, 1, 3 and 5 are always read; index 6 is optional and indexes 2 and 4 are
		// ignored.
		String addressMark = VarUtil.toString(args[0]);
		String operationKey = "" + args[1];
		String contextID = VarUtil.toString(args[3]);
		boolean isNewContext = false;
		// An empty context ID is replaced by a fresh seed, and openEntry is told that the context
		// is new.
		if (StringUtil.isEmpty(contextID)) {
			contextID = WebContext.getContextSeed(context);
			isNewContext = true;
		}
		boolean loadOnRequest = VarUtil.toBool(args[5]);
		String viewId = args.length > 6 ? VarUtil.toString(args[6]) : "";
		// The context ID set here is cleared in the finally block, whether the call succeeds,
		// returns early or fails.
		env.setContextID(contextID);
		try {
			BillViewer[] openEntryResult;
			if ((openEntryResult = UICommand.openEntry(context, viewId, operationKey, clientID,
							contextID, addressMark, isNewContext)) == null) {
				// A null result from openEntry returns true instead of refresh results.
				return true;
			}
			JSONArray results;
			return results = WebFormula.buildRefreshResults(
							context, clientID, contextID,
							openEntryResult[0], openEntryResult[1],
							loadOnRequest, false);
		}catch (Throwable e) {
			// Any Throwable becomes an error result, so nothing propagates to the caller.
			return WebFormula.getErrorResult(
					e, context, clientID, contextID, addressMark,
					loadOnRequest);
		} finally {
			env.clearContextID();
		}

	}
}
