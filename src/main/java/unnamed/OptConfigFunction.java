/*
 * UI function that ignores its arguments and asks PerspectiveManager.instance to open the bill
 * pane for a fixed key, with flag true and two nulls. It then returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class OptConfigFunction implements IUIFunctionImpl {

    private OptConfigFunction(DesignerFormula formula) {}

    @Override
    public final Object eval(BillViewer billViewer, String functionName, Object[] intParams) {
        PerspectiveManager.instance.openBillPane("##OptConfigDesignMainPane##", true, null, null);
        return true;
    }

    /**
     * The only public constructor; it forwards to the private one, and neither keeps its
     * arguments.
     */
    public OptConfigFunction(DesignerFormula formula, byte marker) {
        this(formula);
    }
}
