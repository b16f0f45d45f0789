/*
 * Turns the first formula argument into a path string and deletes it with
 * FileUtil2.deleteRecursively, then returns true; a null argument becomes the text "null".
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.email.EMailFormula;

public final class EMailFunction implements IUIFunctionImpl {

	public EMailFunction(EMailFormula e) {
	}

	@Override
	public final Object eval(BillViewer billViewer, String value,Object[] args){
		String desfilePath = args[0] + ""; //获取路径
		FileUtil2.deleteRecursively(desfilePath);
		return true;
	}
}
