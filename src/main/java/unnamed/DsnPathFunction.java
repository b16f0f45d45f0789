/*
 * Formula function that returns the DSN folder under the server config path for the context's
 * unprefixed DSN, as config path, "DSN" and the DSN name, each followed by a separator; formulaKey
 * and args are ignored.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;

public final class DsnPathFunction implements IMidFunctionImpl {

	private WebFormula formula;

	public DsnPathFunction(WebFormula formula) {
		this.formula = formula;
	}

	/**
	 * 函数的具体运算实现,返回字符串,路径以分隔符结尾
	 */
	public final Object eval(MBillContext context, String formulaKey, Object[] args) {
		String formKey = context.getEnv().getDSNWithNoPrefix();
		// With separator "/", config path "/cfg" and DSN "erp", this yields "/cfg/DSN/erp/".
		return WebFormula.getServerConfigPath(formula) + File.separator + "DSN" + File.separator
				+ formKey + File.separator;
	}
}
