/*
 * A mid-tier function that marks the context complete, uploads through RelativePathUploadTemplate
 * with the pattern "*.*", and returns TRUE. Neither constructor uses its arguments.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

public final class EMailUploadFunction implements IMidFunctionImpl
{
	@Override
	public final Object eval(MBillContext context, String name, Object[] args)
			throws Throwable
	{
		context.setComplete();
		RelativePathUploadTemplate template;
		(template = new RelativePathUploadTemplate(this)).upload(context, "*.*");
		return Boolean.valueOf(true);
	}
	
	private EMailUploadFunction(EMailFormula formula)
	{
	}

	public EMailUploadFunction(EMailFormula formula, byte marker)
	{
		this(formula);
	}
}
