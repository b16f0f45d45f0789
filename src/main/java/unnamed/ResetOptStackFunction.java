/*
 * Formula function that finds the operation stored under BCANCEL_OPTSTACK in the viewer's UI
 * variables and resets its start sub-operation index to 0.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.uiopt.CommonOperation;
import com.vellelia.myerp.ui.web.WebFormula;

public final class ResetOptStackFunction implements IUIFunctionImpl {

	public ResetOptStackFunction(WebFormula it) {
	}

	@Override
	public final Object eval(BillViewer bdv, String formulaCall, Object[] args) {
		CommonOperation cos = (CommonOperation) bdv.getUIVariable().getObject("BCANCEL_OPTSTACK");
		// A missing entry is skipped, and the function returns true either way.
		if (cos != null) {
			cos.setStartSubOptIndex(0);
		}
		return true;
	}
}
