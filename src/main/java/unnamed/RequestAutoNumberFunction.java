/*
 * Takes a key and a number from args and returns whatever SysAutoNumber.requestID yields for them
 * in the given context. The public constructor with a byte argument forwards to the private one.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 公共直接调用函数:申请记录流水号
 * 逻辑是调用SysAutoNumber.requestID(context, key, 数值)。<br>
 * 参数一：业务自定义key值，字符串类型<br>
 * 参数二：数值类型<br>
 * 
 *   
 */
public final class RequestAutoNumberFunction implements IMidFunctionImpl {

	private RequestAutoNumberFunction(MidFunction function) {
		super();
	}

	@Override
	public final Object eval(MBillContext context, String function, Object[] args) throws Throwable {
		// args[0] is cast rather than converted, so it must be a String or null. args needs at
		// least two elements.
		return SysAutoNumber.requestID(context, (String)args[0], VarUtil.toInt(args[1]));
	}

	/**
	 * The byte argument is ignored.
	 */
	public RequestAutoNumberFunction(MidFunction function, byte b) {
		this(function);
	}

}
