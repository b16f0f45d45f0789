package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.datatype.VarUtil;

/**
 * setPercentColor(lower, upper, color[, fill]): colours the current shape of the diagram held in
 * context slot 1 when its percent lies in the range, as the global percent colour settings do.
 * fill defaults to true. The result says whether the range matched, so a list of such calls can
 * stop at the first match.
 */
final class ColorExpFunction implements IBaseUIFunctionImpl {
	private ColorExpFunction(UIFunctionRegistry2 outer) {
	}

	@Override
	public final Object eval(UIExpContext ctx, String funcName, Object[] params) throws Throwable {
		PlanDiagramPanel ui = (PlanDiagramPanel) ctx.getContext(1);
		double lower = VarUtil.toDouble(params[0]);
		double upper = VarUtil.toDouble(params[1]);
		int color = VarUtil.toInt(params[2]);
		boolean fill = params.length > 3 ? VarUtil.toBoolean(params[3]) : true;
		return Boolean.valueOf(ui.fillByPercentRange(lower, upper, color, fill));
	}

	ColorExpFunction(UIFunctionRegistry2 outer, byte b) {
		this(outer);
	}
}
