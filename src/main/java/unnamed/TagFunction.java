/*
 * UI expression function that returns the TAG of the current shape of the diagram panel.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

/**
 * <p>Description: 返回当前图形的TAG</p>
 */
final class TagFunction implements IBaseUIFunctionImpl {

	TagFunction(UIFunctionRegistry2 functions) {
	}

	TagFunction(UIFunctionRegistry2 functions, byte unused) {
		this(functions);
	}

	public final Object eval(UIExpContext pExCon, String pMethod, Object[] pArgs) {
		PlanDiagramPanel cpanel;
		// Reads context slot 1 and ignores the method name and arguments; an object of another
		// type fails the cast.
		cpanel=(PlanDiagramPanel)pExCon.getContext(1);
		return cpanel.currentShape.getTAG();
	}

}
