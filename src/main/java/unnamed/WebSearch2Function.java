package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillViewerIndexerInvoker;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.util.UUID;

import net.sf.json.JSONObject;

/**
 * Formula function that runs a search-index query on the text in args[0] and returns the invoker's
 * string result.
 */
public final class WebSearch2Function implements IMidFunctionImpl {
	private WebSearch2Function(WebFormula formula) {
	}

	public final Object eval(MBillContext context, String funcName, Object[] args) {
		JSONObject json = new JSONObject();
		// A missing or blank first argument returns {"success":false} as a string, without running
		// a query.
		if ((args == null) || (args.length <= 0)
				|| (StringUtil.isBlankOrNull(args[0]))) {
			json.put("success", Boolean.valueOf(false));
			return json.toString();
		}
		Env env = context.getEnv();
		// A fresh random key is made per call and sent with the path content/@__BILLDOC as the
		// second and third query arguments.
		String billDocKey = UUID.randomUUID().toString();
		String[] billDocKeyPath = new String[2];
		billDocKeyPath[0] = "content";
		billDocKeyPath[1] = "@__BILLDOC";
		Object[] queryArgs = new Object[3];
		queryArgs[0] = args[0];
		queryArgs[1] = billDocKey;
		queryArgs[2] = billDocKeyPath;

		IBillViewerIndexerInvoker invoker = Factories
				.createBillViewerIndexerInvoker(null);

		// With no invoker the result is an empty string, not the JSON failure form.
		if (invoker == null) {
			return "";
		}

		String result = invoker.invokeSearchIndex(env, queryArgs, true);

		return result;
	}

	public WebSearch2Function(WebFormula formula, byte tag) {
		this(formula);
	}
}
