/*
 * Middle-tier formula function that ignores its name and arguments and returns the configuration
 * path SysFileBank gives for the current bill context.
 */
package unnamed;

import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class ConfigPathFormula implements IMidFunctionImpl {
	private ConfigPathFormula(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) throws Throwable {
		String filePath = SysFileBank.GetConfigPath(context);
		return filePath;
	}

	public ConfigPathFormula(MidFunction function, byte b) {
		this(function);
	}
}
