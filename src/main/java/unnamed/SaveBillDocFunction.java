/*
 * Middle-tier function that saves the current context's bill document through MBillDoc.saveObject
 * and returns true. The op key and arguments are ignored, and failures propagate to the caller.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class SaveBillDocFunction implements IMidFunctionImpl {
	private SaveBillDocFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext ctx, String opKey, Object args[]) throws Throwable {
		BillDocument billDoc = ctx.getBillDoc();
		MBillDoc.saveObject(ctx, billDoc);
		return true;
	}

	public SaveBillDocFunction(com.vellelia.myerp.mid.BillMidLib.MidFunction midFunction, byte marker) {
		this(midFunction);
	}
}
