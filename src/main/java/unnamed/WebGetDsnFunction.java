package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * <p>Title: WebGetDsnFunction</p>
 * <p>Description: 获取不带前缀的数据源名称</p>
 */
public final class WebGetDsnFunction implements IMidFunctionImpl {

	private WebGetDsnFunction(WebFormula owner) {

	}

	/**
	 * Public entry point; the byte argument is ignored and nothing from the owner is kept.
	 */
	public WebGetDsnFunction(WebFormula owner, byte unused) {
		this(owner);
	}

	/**
	 * 获取不带前缀的数据源名称.
	 */
	public final Object eval(MBillContext context, String name, Object[] parameters) {
		return context.getEnv().getDSNWithNoPrefix();
	}

}
