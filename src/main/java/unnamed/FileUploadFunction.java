package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * 文件上传函数, 浏览器上传文件.
 */
public final class FileUploadFunction implements IMidFunctionImpl {

	final WebFormula formula;

	private FileUploadFunction(WebFormula formula) {
		super();
		this.formula = formula;
	}

	public FileUploadFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	/**
	 * Evaluate this function and returns the result.
	 * 
	 * @param billContext
	 *            the bill context.
	 * @param funcName
	 *            the function name.
	 * @param parameters
	 *            the parameters to the function.
	 * @return the result value.
	 */
	@Override
	public final Object eval(MBillContext billContext, String funcName,
			Object[] parameters) {
		// The upload is handed to AttachmentUploadTemplate with the pattern "*.*". True is
		// returned whenever upload returns.
		new AttachmentUploadTemplate(this).upload(billContext, "*.*");
		return true;
	}

}
