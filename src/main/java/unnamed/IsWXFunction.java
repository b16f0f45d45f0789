/*
 * UI formula function that reports whether the current context is WX, as decided by
 * ContextUtil.isWX, and returns false when there is no current context. The WebFormula constructor
 * argument and the eval arguments are ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class IsWXFunction implements IUIFunctionImpl{

	public IsWXFunction(WebFormula webF) {
		
	}
	

	@Override
	public Object eval(BillViewer viewer, String functionName, Object[] parameters) {
		IContext context = ContextUtil.get();
		if(context!=null){
			return ContextUtil.isWX(context);
		}else{
			return false;
		}
	}

}
