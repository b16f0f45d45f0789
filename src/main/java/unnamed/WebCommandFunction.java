/*
 * Mid-tier function that looks up the command string for the menu key given as the first argument
 * in the bill metadata's menu data, and returns it in a JSON object under cmdstr.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import lombok.SneakyThrows;
import net.sf.json.JSONObject;

public final class WebCommandFunction implements IMidFunctionImpl {
    private WebCommandFunction(final WebFormula webFormula) {
    }

	@Override
	@SneakyThrows
	public final Object eval(final MBillContext mbc, final String functionName, final Object[] args) {
		// String.valueOf turns a null first argument into the text null; an empty args array
		// throws.
		final String menuKey = String.valueOf(args[0]);
		final String cmdstr = mbc.getBillMetaData().MetaAllMenuData.sCommandStr(menuKey);
		final JSONObject jso = new JSONObject();
		jso.put("cmdstr", cmdstr);
		return jso;
	}

	/**
	 * Both the byte and the WebFormula are ignored, since the private constructor keeps nothing.
	 */
	public WebCommandFunction(final WebFormula webFormula, final byte unused) {
		this(webFormula);
	}
	
}
