/*
 * Formula function that opens the file whose path is its first argument. In the web middle tier it
 * hands the file to AttachmentUtil.openOfficeCommand in "auto" mode and returns true; elsewhere it
 * throws a BKError with code 12345 saying the formula only opens Office files in WebUI.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.File;

public final class OpenOfficeFunction implements IUIFunctionImpl {

    public OpenOfficeFunction(final WebFormula formula) {}

    @Override
    public final Object eval(final BillViewer billViewer, final String s, final Object[] array) throws Throwable {
        // array must hold at least one element.
        final File file = new File(VarUtil.toString(array[0]));
        if (App.isWebMid()) {
            AttachmentUtil.openOfficeCommand(file, "auto");
            return true;
        }
        throw new BKError(12345, "BillUIFunction.OpenOfficeFile", "此公式只支持WebUI打开Office文件");
    }
}
