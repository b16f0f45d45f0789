/*
 * Sets a field on an ancestor bill viewer and repaints that bill's active grid, returning false
 * when no suitable ancestor or field exists. The parameters are key, value, an optional force flag
 * and an optional count of extra levels to climb.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.web.WebFormula;

public final class SetParentValueFunction implements IUIFunctionImpl {

	public SetParentValueFunction(WebFormula pDesignerHelper) {
	}

	@Override
	public final Object eval(BillViewer pBillViewer, String pBillMetaKey, Object[] pActualParamArr) throws Throwable {
		BillViewer parent = pBillViewer.getBillParent();
		if (pActualParamArr.length == 4) {
			// The count may arrive as any number or text; for example, 2 or "2.0" climbs two more
			// levels past the direct parent.
			int cnt = Double.valueOf("" + pActualParamArr[3]).intValue();
			for (int i=0 ; i < cnt ; i++) {
				parent = parent.getBillParent();
			}
		}
		if (parent == null)
			return false;

		// A dictionary tree browser found as the parent is passed over by going one level higher.
		if ("DicTreeBrowse".equalsIgnoreCase(parent.getMetaKey()))
			parent = parent.getBillParent();

		if (parent == null)
			return false;

		String key = "" + pActualParamArr[0];

		if (!parent.getMetaTable().MetaFields.exists(key))
			return false;

		boolean isForce;
		// With only key and value the write is forced; otherwise the third parameter, parsed as a
		// boolean, decides it.
		if (pActualParamArr.length == 2) {
			isForce = true;
		} else {
			isForce = Boolean.parseBoolean(pActualParamArr[2].toString());
		}
		parent.setValue(key, isForce, true, pActualParamArr[1]);
		if (parent.getBillForm() != null)
			parent.getBillForm().repaintGrid(parent.getActiveGrid());

		System.out.println("---setParentValue.key=" + key + ",value=" + parent.getValue(key) + ",caption=" + parent.getCaption(key));

		return true;
	}
}
