/*
 * A server function that starts an image upload through ImageUploadTemplate for the given context
 * and always returns true.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class UploadFunction implements IMidFunctionImpl {
	final WebFormula formula;

	private UploadFunction(WebFormula formula) {
		this.formula = formula;
	}

	public final Object eval(MBillContext context, String formKey, Object[] params) {
		// The file filter defaults to "*.*"; with three or more parameters, the third one replaces
		// it.
		String filter = "*.*";
		if (params.length > 2) {
			Object param = params[2];
			filter = VarUtil.toString(param);
		}

		// The template receives this function, which gives it access to the stored formula.
		ImageUploadTemplate instance = new ImageUploadTemplate(this);
		instance.upload(context, filter);
		return true;
	}

	public UploadFunction(WebFormula formula, byte accessTag) {
		this(formula);
	}
}
