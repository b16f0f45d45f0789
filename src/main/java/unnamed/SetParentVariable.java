package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.web.WebFormula;

/**
 * SetParentVariable(key, value): sets a UI variable of the parent viewer, skipping a dictionary
 * tree browser in between. Returns false when there is no parent.
 */
public final class SetParentVariable implements IUIFunctionImpl {

	public SetParentVariable(WebFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
		BillViewer parent = viewer.getBillParent();
		if (parent != null && "DicTreeBrowse".equalsIgnoreCase(parent.getMetaKey())) {
			parent = parent.getBillParent();
		}
		if (parent == null) {
			return false;
		}
		String key = "" + args[0];
		if (parent.getUIVariable().exists(key)) {
			parent.getUIVariable().set(key, args[1]);
		} else {
			parent.getUIVariable().put(key, args[1]);
		}
		return true;
	}
}
