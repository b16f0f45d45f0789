/*
 * Middle-tier formula function that asks MapDataManager whether the context's current bill can be
 * changed and returns its answer, passing the first argument as a string, or an empty string when
 * there are no arguments.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class MapDataFormula implements IMidFunctionImpl {
	private MapDataFormula(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) {
		String str = "";
		if (args.length > 0) {
			str = VarUtil.toString(args[0]);
		}
		return MapDataManager.canBillBeChanged(context, context.getBillDoc(), str);
	}

	public MapDataFormula(MidFunction function, byte b) {
		this(function);
	}
}
