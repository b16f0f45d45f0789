/*
 * UI formula function that hands a file name to AttachmentUtil.webShell, with an optional second
 * argument saying whether encoding is allowed.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class WebShellFunction2 implements IUIFunctionImpl {

    
    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
        String fileName = VarUtil.toString(args[0]);
        boolean canEncode = true;
        // Encoding defaults to true: ("a.pdf") passes true and ("a.pdf", false) passes false;
        // arguments past the second are not read.
        if (args.length > 1) {
            canEncode = VarUtil.toBoolean(args[1]);
        }

        return AttachmentUtil.webShell(fileName, canEncode);
    }

    
    public WebShellFunction2(final WebFormula formula) {
    }    
}
