/*
 * UI formula function that asks the run-all-menu viewer for its grid at index 0 and returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class GridFunction implements IUIFunctionImpl {
    private GridFunction(DesignerFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) {
        BillViewer menuViewer = DesignerUtil.getRunAllMenuViewer();
        menuViewer.BFUI().getGrid(0);
        return true;
    }

    /**
     * The byte argument is ignored, and the call goes to the private constructor.
     */
    public GridFunction(DesignerFormula formula, byte unused) {
        this(formula);
    }
}
