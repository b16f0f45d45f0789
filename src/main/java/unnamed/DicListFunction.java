/*
 * A UI function that ignores its bill key and parameters and returns the dictionary list built
 * from the bill viewer's environment.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.WebDicIEDialog;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.web.WebFormula;

public final class DicListFunction implements IUIFunctionImpl {

	public DicListFunction(WebFormula pDesignerHelper) {
	}

	@Override
	@SuppressWarnings("deprecation")
	public final Object eval(BillViewer pBillViewer, String pBillMetaKey, Object[] pActualParamArr) {
		return WebDicIEDialog.initDictionayList(pBillViewer.getEnv());
	}

}
