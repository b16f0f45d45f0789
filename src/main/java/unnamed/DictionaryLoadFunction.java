/*
 * UI formula function that loads a dictionary for a bill viewer: the first parameter is the
 * dictionary name and the second an integer value, and a new ModWebBillExport does the lookup. The
 * constructor ignores its owner.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.io.ModWebBillExport;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

final public class DictionaryLoadFunction implements IUIFunctionImpl {

    public DictionaryLoadFunction(WebFormula owner) {
    }

    @Override
    public final Object eval(BillViewer rule, String strfunc, Object[] params) throws Throwable {
        String dictName = VarUtil.toString(params[0]);
        int dictValue = VarUtil.toInt(params[1]);
        ModWebBillExport exr = new ModWebBillExport();
        return exr.loadDictionary(rule, dictName, dictValue);
    }
}
