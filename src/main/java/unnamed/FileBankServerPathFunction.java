/*
 * Exposes the file bank's server path as a middle-tier function: eval returns
 * SysFileBank.GetServerPath for the bill context and ignores the account and arguments.
 */
package unnamed;

import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class FileBankServerPathFunction implements IMidFunctionImpl {
	private FileBankServerPathFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext bctx, final String account, final Object[] args) {
		String servePath = SysFileBank.GetServerPath(bctx);
		return servePath;
	}

	/**
	 * Neither the byte nor the function argument is kept.
	 */
	public FileBankServerPathFunction(MidFunction function, byte b) {
		this(function);
	}
}
