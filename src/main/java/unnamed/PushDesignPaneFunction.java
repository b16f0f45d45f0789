/*
 * UI function that opens the bill pane keyed ##PushDesignMainPane## through the shared
 * PerspectiveManager and then returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class PushDesignPaneFunction implements IUIFunctionImpl {
	private PushDesignPaneFunction(DesignerFormula parent) {
		super();
	}

	@Override
	public final Object eval(BillViewer context, String functionName, Object[] args) {
		// The true flag and two nulls are passed exactly as written, whatever args holds.
		PerspectiveManager.instance.openBillPane("##PushDesignMainPane##", true, null, null);
		return true;
	}

	public PushDesignPaneFunction(DesignerFormula parent, byte marker) {
		this(parent);
	}
}
