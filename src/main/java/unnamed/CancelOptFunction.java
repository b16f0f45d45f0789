/*
 * Re-runs the operation the viewer keeps as UI variable BCANCEL_OPTSTACK, passing back that
 * operation's own run flags and document array.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.uiopt.CommonOperation;
import com.vellelia.myerp.ui.web.WebFormula;

public final class CancelOptFunction implements IUIFunctionImpl {
    public CancelOptFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
        CommonOperation commonOpt = (CommonOperation) viewer.getUIVariable().getObject("BCANCEL_OPTSTACK");
        if (commonOpt != null) {
            commonOpt.doOptInner(viewer, null, commonOpt.isRunMidOptOnly(), commonOpt.isRunMultiOptOnly(), commonOpt.getDocArray());
            // The index is reset to 0 after the run; when no operation is stored, nothing runs and
            // the result is still true.
            commonOpt.setStartSubOptIndex(0);
        }

        return Boolean.valueOf(true);
    }
}
