/*
 * UI function that ignores its viewer, name and arguments and always evaluates to true. The marker
 * constructor only delegates to the private one, which keeps nothing.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class NoOpUIFunction implements IUIFunctionImpl {
	
	private NoOpUIFunction(DesignerFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) {
		return true;
	}

	public NoOpUIFunction(DesignerFormula formula, byte marker) {
		this(formula);
	}
}
