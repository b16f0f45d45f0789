package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * SetValue(fieldKey, value): sets a field of the current bill document. Returns true.
 */
public final class SetValueFunction implements IMidFunctionImpl {

	public SetValueFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		BillDocument doc = context.getBillDoc();
		doc.SetFieldValueByKey((String) args[0], args[1]);
		return true;
	}
}
