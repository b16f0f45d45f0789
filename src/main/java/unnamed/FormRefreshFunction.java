/*
 * A UI function that asks the currently active designer pane to save through save2 and returns
 * true. When no pane is active it simply returns true. The formula and all eval arguments are
 * ignored, and only the two-argument constructor can be reached from outside.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class FormRefreshFunction implements IUIFunctionImpl {

	private FormRefreshFunction(final DesignerFormula formula) {
	}

	public final Object eval(final BillViewer billViewer, final String s,
			final Object[] array) {
		final AbstractDesignPane pane = PerspectiveManager.instance
				.getActivePane();
		if (pane != null) {
			pane.save2();
		}
		return true;
	}

	public FormRefreshFunction(final DesignerFormula formula, byte b) {
		this(formula);
	}
}
