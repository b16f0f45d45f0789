/*
 * Formula function that returns the environment's ErrNumer value when it is neither blank nor "0";
 * otherwise it returns the environment value named by the first argument, or an empty string when
 * no argument is given.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

final public class ErrorNumberFunction implements IMidFunctionImpl {
	public ErrorNumberFunction(WebFormula formula) {
	}

	@Override
	final public Object eval(MBillContext billContext, String name, Object[] args) {
		Env env = billContext.getEnv();
		String errNumber = env.getEnvValue("ErrNumer");
		if (StringUtil.isBlankOrNull(errNumber) || ("0".equals(errNumber))) {
			if (args.length > 0) {
				// The key comes from string concatenation, so a null argument looks up the key
				// "null".
				return env.getEnvValue("" + args[0]);
			}
			return "";
		}
		return errNumber;
	}
}
