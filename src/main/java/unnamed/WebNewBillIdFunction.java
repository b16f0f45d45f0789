package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebNewBillIdFunction implements IMidFunctionImpl {
	
	private WebNewBillIdFunction(WebFormula funcParam) {
	}

	@Override
	public final Object eval(MBillContext ctx, String code, Object[] params) throws Throwable {
		return BillDocument.getGenNewID().genNewID(ctx.getEnv());
	}

	/**
	 * marker is unused. It only makes this public constructor distinct from the private one.
	 */
	public WebNewBillIdFunction(WebFormula funcParam, byte marker) {
		this(funcParam);
	}
}
