package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class GetEnvValueFunction implements IMidFunctionImpl {
	public GetEnvValueFunction(WebFormula formula) {
	}

	/**
	 * The environment value named by the first argument ("DSN", in any case, gives the data
	 * source name without its prefix); "" without an argument. A pending error number
	 * (ErrNumer other than "0") is returned instead of any value.
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) {
		Env env = ctx.getEnv();
		String errNumber = env.getEnvValue("ErrNumer");
		if (!StringUtil.isBlankOrNull(errNumber) && !"0".equals(errNumber)) {
			return errNumber;
		}
		if (args.length > 0) {
			String key = "" + args[0];
			if (key.equalsIgnoreCase("DSN")) {
				return env.getDSNWithNoPrefix();
			}
			return env.getEnvValue(key);
		}
		return "";
	}
}
