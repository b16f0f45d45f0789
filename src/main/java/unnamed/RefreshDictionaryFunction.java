/*
 * A UI formula function that passes its first argument, converted to a string by VarUtil, as a
 * dictionary key to a new WebDicIEDialog and returns the result of refreshDictionary for the
 * viewer.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.WebDicIEDialog;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class RefreshDictionaryFunction implements IUIFunctionImpl {
	/**
	 * The formula argument is ignored.
	 */
	public RefreshDictionaryFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args)
			throws Throwable {
		// args must hold at least one element.
		String dictionaryKey = VarUtil.toString(args[0]);
		WebDicIEDialog dialog = new WebDicIEDialog();
		return dialog.refreshDictionary(viewer, dictionaryKey);
	}
}
