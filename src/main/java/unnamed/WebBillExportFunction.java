/*
 * UI function that exports the viewer's bill through ModWebBillExport.doExport and returns true
 * once the export returns.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.io.ModWebBillExport;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class WebBillExportFunction implements IUIFunctionImpl {
	public WebBillExportFunction(WebFormula formula) {
	}

	@Override
	public Object eval(BillViewer viewer, String functionName, Object[] args) throws Throwable {
		// The first argument is read as text and the second as an int. A third is optional and
		// becomes null when absent, and a fourth defaults to "No": args {"x", 1} export with null
		// and "No".
		ModWebBillExport.doExport(viewer, VarUtil.toString(args[0]), VarUtil.toInt(args[1]),
				args.length > 2 ? VarUtil.toString(args[2]) : null, args.length > 3 ? VarUtil.toString(args[3]) : "No");
		return true;
	}
}
