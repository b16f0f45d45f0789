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

	/**
	 * Opens the bill's viewers and returns them as JSON. Boolean.TRUE means the opener returned
	 * null. Errors come back as an error result and are never thrown.
	 */
	@Override
	public final Object eval(MBillContext context, String s, Object[] args)
	{
		Env env = context.getEnv();
		String s1 = env.getClientID();
		String s2 = VarUtil.toString(args[0]);
		String s3 = VarUtil.toString(args[2]);
		String s4 = VarUtil.toString(args[3]);

		boolean flag = false;

		// An empty context id in args[3] is replaced by a fresh seed. The flag tells the opener
		// that the id was generated here.
		if (StringUtil.isEmpty(s4)) {
			s4 = WebContext.getContextSeed(context);
			flag = true;
		}
		boolean flag1 = VarUtil.toBool(args[5]);
		// args[5] must exist, while args[6] is optional. args[1] and args[4] are never read.
		String s5 = args.length > 6 ? VarUtil.toString(args[6]) : "";

		env.setContextID(s4);

		try {
			int i = 0;

			// A positive WORKITEMID parameter sends the call to the work-item opener instead of
			// the plain one.
			if ((i = VarUtil.toInt(context.getParameter("WORKITEMID"))) > 0)
			{
				BillViewer[] viewers;
				if ((viewers = UICommand.openEntry(context, s5, s3, s1, s4, s2, flag)) == null) {
					return Boolean.TRUE;
				}
				JSONArray json = UICommand.buildClientJSON(context, viewers[1], viewers[0],
						flag1, false);
				return json;
			}

			BillViewer[] viewers;
			if ((viewers = UICommand.doEntry(context, s5, s3, s1, s4, s2, flag)) == null)
			{
				return Boolean.TRUE;
			}

			JSONArray json;
			return json = UICommand.buildClientJSON(context, viewers[1], viewers[0], flag1,
					false);
		}
		catch (Throwable throwable) {
			return WebFormula.getErrorResult(throwable, context, s1, s4, s2, flag1);
		} finally {
			// The context id set above is cleared on every exit, including errors.
			env.clearContextID();
		}
	}

	public WebDoEntryFunction(WebFormula formula, byte b)
	{
		this(formula);
	}
}
