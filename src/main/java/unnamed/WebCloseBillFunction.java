package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebCloseBillFunction implements IMidFunctionImpl {

    @Override
    public final Object eval(final MBillContext mBillContext, final String s, final Object[] array) throws Throwable {
        final BillViewer billViewer;
        if ((billViewer = (BillViewer)mBillContext.getAttribute("CURRVIEW")) != null) {
            billViewer.UIClose();
        }
        return true;
    }

    public WebCloseBillFunction(final WebFormula webFormula) {
    }
}
