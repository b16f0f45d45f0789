/*
 * A server function that converts its first parameter to a string and passes it to
 * getUserNameFromSSO on a helper class created by name through RttiUtil. It returns whatever that
 * method returns. The helper is reached only by reflection, so a missing class or method shows up
 * only when eval runs.
 */
package unnamed;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.lang.reflect.Method;

public final class SsoUserNameFunction implements IMidFunctionImpl {
	private SsoUserNameFunction(MidFunction midFunction) {

	}

	public final Object eval(MBillContext context, String formKey, Object[] params) {
		try {
			String uuid = VarUtil.toString(params[0]);
			String ssoHelperClass = "com.vellelia.myerp.sso.SsoHelper";
			Object ssoHelperInstance = RttiUtil.instance(ssoHelperClass);
			String methodName = "getUserNameFromSSO";
			Method method = ssoHelperInstance.getClass().getMethod(methodName, String.class);
			Object result = method.invoke(ssoHelperInstance, uuid);
			return result;
		} catch (Throwable ex) {
			// Every failure, including a missing class, a missing method or an exception from the
			// invoked method, is rethrown through BKException.dealEx.
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Delegates to the private constructor; neither constructor keeps the MidFunction.
	 */
	public SsoUserNameFunction(MidFunction midFunction, byte accessTag) {
		this(midFunction);
	}
}
