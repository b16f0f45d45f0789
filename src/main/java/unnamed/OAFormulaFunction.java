/*
 * Formula function that converts its first argument to an int id and asks OAFormula to collect
 * linked instance ids for it.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class OAFormulaFunction implements IMidFunctionImpl {
    
	@Override
	public final Object eval(MBillContext context,String key, Object[] args) throws Throwable {
		int billId = VarUtil.toInt(args[0]);
		// args needs at least one element; the id goes in twice, as text and as a number, so a
		// value converting to 42 is sent as "42" and 42.
		return this.formula.collectLinkedInstanceIds(context,billId + "", billId);
	}

	
	private OAFormula formula = null;

	
	private OAFormulaFunction(OAFormula formula) {
		this.formula = formula;
	}

	
	public OAFormulaFunction(OAFormula formula, byte b) {
		this(formula);
	}
}
