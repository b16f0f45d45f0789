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

/**
 * WebOpenWFBill(viewID, , entryKey, contextID, , withData[, entryExp]): opens the bill of the
 * work item named by the WORKITEMID parameter and returns the viewers as JSON, true when nothing
 * opened, or an error result.
 */
public final class WebOpenWfBillFunction implements IMidFunctionImpl {

	private WebOpenWfBillFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}
		Env env = context.getEnv();
		String clientID = env.getClientID();
		String viewID = VarUtil.toString(args[0]);
		String entryKey = VarUtil.toString(args[2]);
		String contextID = VarUtil.toString(args[3]);
		boolean newContext = false;
		if (StringUtil.isEmpty(contextID)) {
			contextID = WebContext.getContextSeed(context);
			newContext = true;
		}
		boolean withData = VarUtil.toBool(args[5]);
		String entryExp = args.length > 6 ? VarUtil.toString(args[6]) : "";
		env.setContextID(contextID);
		try {
			BillViewer[] viewers = UICommand.openEntry(context, entryExp, entryKey, clientID, contextID, viewID, newContext);
			if (viewers == null) {
				return Boolean.TRUE;
			}
			return UICommand.buildClientJSON(context, viewers[1], viewers[0], withData, false);
		} catch (Throwable e) {
			return WebFormula.getErrorResult(e, context, clientID, contextID, viewID, withData);
		} finally {
			env.clearContextID();
		}
	}

	public WebOpenWfBillFunction(WebFormula formula, byte b) {
		this(formula);
	}
}
