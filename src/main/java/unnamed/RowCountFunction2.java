/*
 * Formula function that returns the int stored in the viewer's bill document parameters under
 * "__nRowCount_" followed by the first argument.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.email.EMailFormula;

public final class RowCountFunction2 implements IUIFunctionImpl {

	public RowCountFunction2(EMailFormula owner) {
	}

	@Override
	public Object eval(BillViewer viewer, String sKey, Object[] args) {
		String skey = VariantConvertor.toString(args[0]);
		// For example, an argument of "Dtl" reads the key __nRowCount_Dtl. args must hold at least
		// one element, or args[0] throws.
		String paraKey = "__nRowCount_" + skey;
		int n = VariantConvertor.toInt(viewer.getBillDoc().paraDictionary.get(paraKey));
		return n;
	}

}
