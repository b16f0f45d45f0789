package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;

public final class GetDsnPathFunction implements IMidFunctionImpl {
	public GetDsnPathFunction(WebFormula formula) {
	}

	/**
	 * The directory of the current data source: the configuration path, then DSN and the data
	 * source name, ending in a separator.
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) throws Throwable {
		Env env = ctx.getEnv();
		return App.getConfigPath(env) + File.separator + "DSN" + File.separator + env.getDSNWithNoPrefix()
				+ File.separator;
	}
}
