package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetPageRowCountFunction implements IMidFunctionImpl {

	public WebGetPageRowCountFunction(WebFormula webFormula) {
	}

	@Override
	public final Object eval(MBillContext ctx, String strFuncName, Object[] params) {
		// The first parameter is the index of the grid in the bill's metadata; the constructor
		// argument is not kept.
		int idx = VarUtil.toInt(params[0]);

		BillMetaUIGrid meta = ctx.getBillDoc().getMetaTable().MetaGrids.Item(idx);
		
		return meta.getShowRowCount();
	}
}
