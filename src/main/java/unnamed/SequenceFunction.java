/*
 * Formula function that reads a sequence key, a dictionary start index and a start index from its
 * parameters. It returns what MBillSequence.getSequence yields for the bill context.
 */
package unnamed;

import com.vellelia.myerp.common.ObjectUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillSequence;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class SequenceFunction implements IMidFunctionImpl
{
	private SequenceFunction(MidFunction function)
	{
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] params) throws Throwable
	{
		// Needs at least three parameters with a String first. Fewer parameters throw
		// ArrayIndexOutOfBoundsException, and a non-String first one throws ClassCastException.
		String seqKey = (String) params[0];
		int autoStartDictIdx = ObjectUtil.getInt(params[1]);
		int autoStartIdx = ObjectUtil.getInt(params[2]);
		Object seqStr = MBillSequence.getSequence(context, seqKey, autoStartDictIdx, autoStartIdx);
		return seqStr;
	}

	public SequenceFunction(MidFunction function, byte b)
	{
		this(function);
	}
}
