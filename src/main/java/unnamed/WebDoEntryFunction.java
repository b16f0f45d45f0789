/*
 * Server-side formula function that opens an entry for a web client and returns the client JSON of
 * the resulting viewers. It reads the view ID, entry key, context ID and JSON mode from args 0, 2,
 * 3 and 5, and an optional entry expression from arg 6. A context ID is set on the environment for
 * the call and always cleared afterwards.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.WebContext;

import net.sf.json.JSONArray;

public final class WebDoEntryFunction implements IMidFunctionImpl
{
	private WebDoEntryFunction(WebFormula formula)
	{
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args)
	{
		Env env = context.getEnv();
		String clientID = env.getClientID();
		String viewID = VarUtil.toString(args[0]);
		String entryKey = VarUtil.toString(args[2]);
		String contextID = VarUtil.toString(args[3]);

		boolean contextIDgenerated = false;

		// A blank context ID is replaced by a generated seed, and the generated flag is passed on
		// to the entry call.
		if (StringUtil.isEmpty(contextID)) {
			contextID = WebContext.getContextSeed(context);
			contextIDgenerated = true;
		}
		boolean useOrgJSON = VarUtil.toBool(args[5]);
		String entryExp = args.length > 6 ? VarUtil.toString(args[6]) : "";

		env.setContextID(contextID);

		try {
			int workitemId = 0;

			// A positive WORKITEMID parameter selects openEntry; otherwise doEntry is used. A null
			// viewer array from either call returns Boolean.TRUE instead of JSON.
			if ((workitemId = VarUtil.toInt(context.getParameter("WORKITEMID"))) > 0)
			{
				BillViewer[] viewers;
				if ((viewers = UICommand.openEntry(context, entryExp, entryKey, clientID, contextID, viewID, contextIDgenerated)) == null) {
					return Boolean.TRUE;
				}
				JSONArray json = UICommand.buildClientJSON(context, viewers[1], viewers[0],
						useOrgJSON, false);
				return json;
			}

			BillViewer[] viewers;
			if ((viewers = UICommand.doEntry(context, entryExp, entryKey, clientID, contextID, viewID, contextIDgenerated)) == null)
			{
				return Boolean.TRUE;
			}

			JSONArray json;
			return json = UICommand.buildClientJSON(context, viewers[1], viewers[0], useOrgJSON,
					false);
		}
		catch (Throwable throwable) {
			// Any failure, including one from building the JSON, becomes an error result built
			// with the same IDs.
			return WebFormula.getErrorResult(throwable, context, clientID, contextID, viewID, useOrgJSON);
		} finally {
			env.clearContextID();
		}
	}

	public WebDoEntryFunction(WebFormula formula, byte b)
	{
		this(formula);
	}
}
