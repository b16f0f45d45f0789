package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.ui.web.WebFormula;

/**
 * WebShellCommand(script) / WebJS(script): hands a script, or a .js file named after the script
 * label, to the web client.
 */
public final class WebShellCommandFunction implements IUIFunctionImpl {

	public WebShellCommandFunction(final WebFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
		return AttachmentUtil.webShellCommand(VarUtil.toString(args[0]));
	}
}
