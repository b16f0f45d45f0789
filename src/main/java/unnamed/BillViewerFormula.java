/*
 * Formula function that runs a cached UI entry for a form and turns the viewers it returns into
 * refresh results, or into an error result on any failure. The context ID taken from the arguments
 * is set on the session's Env only for the length of the call.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

public final class BillViewerFormula implements IMidFunctionImpl {
	private BillViewerFormula(WebFormula parent) {
		super();
	}

	@Override
	public final Object eval(MBillContext context, String functionName, Object[] args) {
		Object result = null;
		// Fewer than three arguments, or none at all, yields null before the session or Env is
		// touched.
		if (args == null || args.length < 3) {
			return result;
		}

		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}
		
		Env env = context.getEnv();
		String sessionKey = env.getClientID();
		
		String formKey = VarUtil.toString(args[0]);
		String contextID = VarUtil.toString(args[1]);
		
		// Set before the entry runs and cleared in the finally block, so even a thrown error
		// cannot leave it set on the Env.
		env.setContextID(contextID);
		
		String entryKey = VarUtil.toString(args[2]);
		try {
			BillViewer[] viewers = UICommand.doEntryCached(entryKey, sessionKey, contextID, formKey);
			// A null array is reported as plain true; otherwise only the first two viewers are
			// passed on, with both flags false.
			if (viewers == null) {
				result = true;
			} else {
				result = WebFormula.buildRefreshResults(context, sessionKey, contextID, viewers[0], viewers[1], false, false);
			}
		} catch (Throwable e) {
			// Any Throwable, including errors, is turned into a result value instead of
			// propagating to the caller.
			result = WebFormula.getErrorResult(e, context, sessionKey, contextID, formKey, false);
		} finally {
			env.clearContextID();
		}
		return result;
	}

	public BillViewerFormula(WebFormula parent, byte marker) {
		this(parent);
	}
}
