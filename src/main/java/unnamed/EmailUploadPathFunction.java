/*
 * Mid-tier function that builds the upload folder URL for the mailbox configured in the bill
 * context. It keeps the current request URL up to the end of the context path, then appends
 * "/upload/", the configured mail name and "/".
 */
package unnamed;

import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import javax.servlet.http.HttpServletRequest;

public final class EmailUploadPathFunction implements IMidFunctionImpl {
	private EmailUploadPathFunction(EMailFormula formula) {
	}

	public final Object eval(MBillContext context, String functionKey,
			Object[] args) throws Throwable {
		Object result = null;
		EmailDTO emailConfig = EMailFormula.getEmailConfig(context);
		String path = emailConfig.getMailName();
		HttpServletRequest request = (HttpServletRequest) context
				.getRequest();
		// Cuts the URL at the first occurrence of the context path plus that path's length,
		// dropping everything after it.
		StringBuilder url = new StringBuilder(
				request.getRequestURL().substring(
						0,
						request.getRequestURL().indexOf(
								request.getContextPath())
								+ request.getContextPath().length()));
		result = url.append("/").append("upload/").append(path).append("/").toString();

		return result;
	}

	/**
	 * Public constructor; it delegates to the private one, and both ignore their arguments.
	 */
	public EmailUploadPathFunction(EMailFormula formula, byte b) {
		this(formula);
	}
}
