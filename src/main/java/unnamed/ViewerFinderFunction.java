/*
 * A mid-tier formula function that finds an open bill viewer by two arguments. Both constructors
 * ignore their arguments, and eval returns what WebBillViewerContainer.findViewer gives, cast to
 * BillViewer.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

public final class ViewerFinderFunction implements IMidFunctionImpl {
    private ViewerFinderFunction(WebFormula webFormula) {
    }

    @Override
    public final Object eval(MBillContext mBillContext, String str, Object[] objArr) {
        BillViewer findViewer;
        return findViewer = (BillViewer) WebBillViewerContainer.findViewer(VarUtil.toString(objArr[0]), VarUtil.toString(objArr[1]));
    }

    /**
     * The public entry point delegates to the private constructor. The byte only tells the two
     * signatures apart.
     */
    public ViewerFinderFunction(WebFormula webFormula, byte b) {
        this(webFormula);
    }
}
