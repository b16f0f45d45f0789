/*
 * Formula function that returns a new JSONArray holding every argument in order; for args {1,
 * "a"}, the array holds 1 and then "a", and no arguments give an empty array. A null args array
 * throws NullPointerException at args.length.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import net.sf.json.JSONArray;

/**
 * JSON列表函数
 */
public final class JsonArrayFunction implements IMidFunctionImpl {
	private JsonArrayFunction(WebFormula formula) {}

	/**
	 * JSON列表函数
	 */
	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		JSONArray array = new JSONArray();
		int length = args.length;

		for (int i = 0; i < length; ++i) {
			Object value = args[i];
			array.add(value);
		}

		return array;
	}

	public JsonArrayFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
