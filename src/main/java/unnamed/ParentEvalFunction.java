/*
 * UI function that turns its first argument into text and evaluates it as an expression named
 * ParentEvalExp in the parent bill viewer's UI context. It returns true whether or not a parent
 * exists, and the constructor ignores its formula argument.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.web.WebFormula;

public final class ParentEvalFunction implements IUIFunctionImpl{
	
	public ParentEvalFunction(WebFormula formula){		
	}
	
	public final Object eval(BillViewer billViewerSelf , String m, Object[] p) throws Throwable{
		
	BillViewer billViewerParent;
	if((billViewerParent = billViewerSelf.getBillParent())!= null){
		// p needs at least one element; a null first argument becomes the text "null".
		billViewerParent.getUIExp().evaluate((p[0]) + "" ,"ParentEvalExp");
		}			
		return true;
	}
}
