/*
 * Mid-tier function that calls SysLoginV8.doLogout with its first argument converted to an int
 * array and always returns true.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class SysLoginFunctionImpl implements IMidFunctionImpl {

	private SysLoginFunctionImpl(final MidFunction function) {
		super();
	}

	public final Object eval(final MBillContext context, final String formKey, final Object[] paras) {
		SysLoginV8.doLogout(context, VarUtil.toIntArray(paras[0]));
		return true;
	}

	/**
	 * The public constructor takes an extra byte and delegates to the private one; neither keeps
	 * the function.
	 */
	public SysLoginFunctionImpl(final MidFunction function, final byte marker) {
		this(function);
	}

}
