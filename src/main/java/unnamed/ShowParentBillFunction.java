/*
 * Formula function that shows the viewer's parent bill when one exists and returns true whether or
 * not it does.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

/**
 * 显示父Bill
 */
public final class ShowParentBillFunction  implements IUIFunctionImpl
{
	public ShowParentBillFunction(WebFormula webFormula)
	{
	}

	@Override
	public final Object eval(final BillViewer viewer, String cmd, final Object[] paras)
			throws Throwable
	{
		BillViewer parentViewer = viewer.getBillParent();
		if (parentViewer != null)
		{
			boolean newWin = false;
			// When a second argument is present it overrides the first; with no arguments newWin
			// stays false.
			if (paras.length > 0)
			{
				newWin = VarUtil.toBool(paras[0]);
			}
			if (paras.length > 1)
			{
				newWin = VarUtil.toBool(paras[1]);
			}
			// The second argument of show is always false here.
			parentViewer.show(newWin, false);

		}
		return true;
	}
}
