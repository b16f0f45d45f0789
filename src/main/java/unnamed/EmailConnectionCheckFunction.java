/*
 * A UI function that checks the email setup in two steps through the viewer's expression
 * evaluator: first whether email is configured, then whether a connection succeeds.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.email.EMailFormula;

public final class EmailConnectionCheckFunction implements IUIFunctionImpl {
	public EmailConnectionCheckFunction(EMailFormula formula) {
	}

	public final Object eval(BillViewer viewer, String name, Object[] args)
			throws Throwable {
		// Each check is evaluated as an expression, and a false result throws BKError. The
		// connection test therefore runs only after the configuration check passes, and TRUE comes
		// back only when both pass.
		Object result = viewer.getUIExp().evaluate("midevalexp({emailconfig()})", "检查是否配置...");
		boolean configured = VariantConvertor.toBool(result);
		if (!configured) {
			throw new BKError(12345, "CheckEmailConnect", "系统提示：没有配置邮件服务");
		}

		result = viewer.getUIExp().evaluate("midevalexp({checkemailconnect()})", "检查是否连接成功...");
		boolean connected = VariantConvertor.toBoolean(result);
		if (!connected) {
			throw new BKError(12345, "CheckEmailConnect", "系统提示：邮件服务连接失败");
		}

		return Boolean.TRUE;
	}
}
