/*
 * Formula function that starts a browser download. It turns a semicolon-separated list of file
 * names into encrypted download URLs. Those URLs, the display names and the form key are packed
 * into one processing URL. A JavaScript download call for that URL is queued on the context, and
 * the function returns true.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.com.web.WebFormula;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.om.ICommonFunctionImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DownloadFunction implements ICommonFunctionImpl {
	public DownloadFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(BillDocument doc, String expr, Object[] args) throws UnsupportedEncodingException {
		String fileNameListText = VarUtil.toString(args[0]);
		String nameListText = VarUtil.toString(args[1]);
		String formKey = VarUtil.toString(args[2]);
		IContext ctx = ContextUtil.get();
		String urls = "";
		// Each name is TripleDES-encrypted and then URL-encoded, and the results are joined with
		// ';'; for example "a;b" yields two download URLs with one semicolon between them.
		String[] fileNames = StringUtil.split(fileNameListText, ";");
		int count = fileNames.length;

		for (int i = 0; i < count; ++i) {
			String fileName = fileNames[i];
			if (urls.length() > 0) {
				urls = urls + ";";
			}

			ctx.getEnv();
			urls = urls + ctx.getContextName() + "/yigo_download.jsp?__fileName="
					+ URLEncoder.encode(TripleDES.getInstance().getEncString(fileName), "UTF-8");
		}

		// The joined list is encoded again as a whole, so its ';' separators and inner escapes
		// travel as a single __urls parameter.
		String encodeURL = URLEncoder.encode(urls, "UTF-8");
		String encodeNames = URLEncoder.encode(nameListText, "UTF-8");
		String encodeActions = URLEncoder.encode(formKey, "UTF-8");
		String filePath = ctx.getContextName() + "/yigo_process.jsp?__urls=" + encodeURL + "&__names="
				+ encodeNames + "&__actions=" + encodeActions;
		CommonApp.addJavascriptList(ctx, "MAP_UIOptCenter.download('" + filePath + "', false)");
		return true;
	}
}
