package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillViewerIndexerInvoker;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import net.sf.json.JSONObject;

/*
 * Web环境下Autocomplete查询时用的。
 */
public final class WebAutoComFunction implements IMidFunctionImpl
{

	private WebAutoComFunction(WebFormula formula)
	{
	}

	@Override
	public final Object eval(MBillContext midContext, String functionName, Object[] inVals)
	{
		Env env = midContext.getEnv();
		// The first argument must be JSON text or an object holding "q" and "limit".
		JSONObject jObj = JSONObject.fromObject(inVals[0]);
		String q = ((String)jObj.get("q")).trim();
		int limit = VarUtil.toInt(jObj.get("limit"));
		// The invoker receives the trimmed query first and the limit second.
		Object[] paras = new Object[]{q,limit};
		IBillViewerIndexerInvoker r = Factories.createBillViewerIndexerInvoker(null);
		return r.invokeAutoComplete(env , paras);
	}

	/**
	 * The byte argument is ignored; construction goes through the private constructor.
	 */
	public WebAutoComFunction(WebFormula formula, byte b)
	{
		this(formula);
	}
}
