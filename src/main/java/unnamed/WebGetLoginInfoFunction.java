package unnamed;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * @说明 获取登录界面上的信息
 */
public final class WebGetLoginInfoFunction implements IMidFunctionImpl {

	private WebGetLoginInfoFunction(WebFormula formula) {
	}

	public WebGetLoginInfoFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	@Override
	public final Object eval(MBillContext context, String id, Object[] args) {
		try {
			Env env = context.getEnv();
			// A missing environment yields a timeout message rather than an exception.
			if (env == null) {
				return "登录超时";
			}
			// 令上下文（Env）的标识的关键字为“WebGetLoginInfo”
			env.setContextID("WebGetLoginInfo");
			// A blank StatusBar expression falls back to the default text. Otherwise it is
			// evaluated against a document on the first meta table's linked table.
			String expText = LoginUIIni.getValue("StatusBar", "StatusBar");
			String retString;
			if (StringUtil.isBlankOrNull(expText)) {
				retString = App.getDefaultStatusBarContent(env);
			} else {
				BillDocument document = new BillDocument(
						env,
						BillUIHelp.getBillMetaData().MetaTables.Item(0)
								.getLinkedTable());
				BillViewer viewer = new BillViewer(App.getGlobalViewerMgr(),
						document);
				try {
					retString = VarUtil.toString(viewer.getUIExp().evaluate(
							expText, "获取登录信息"));
				} finally {
					// Closed even when evaluation throws.
					viewer.close();
				}
			}
			return retString;
		} catch (Throwable e) {
			DebugUtil.error(e);
			// The original throwable, checked or not, propagates after logging.
			throw WebGetLoginInfoFunction.<RuntimeException>sneakyThrow(e);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// T is inferred as RuntimeException and the cast is erased, so no throws clause is needed.
		throw (T) thrown;
	}
}
