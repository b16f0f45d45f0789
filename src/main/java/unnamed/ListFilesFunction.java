/*
 * Formula function that lists the names of the entries in a folder under the web application's
 * root. eval resolves params[0] against the servlet's real path, rejects anything that
 * canonicalizes outside that root via isInside, and returns a JSON array of objects with a
 * "fileName" key; a blank argument returns Boolean false instead.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class ListFilesFunction implements IMidFunctionImpl {

	private ListFilesFunction(OAFormula parent) {
	}

	@Override
	public final Object eval(MBillContext ctx, String funcName, Object[] params) {
		Object filePath = params[0];
		// A null argument becomes the text "null" here, so it is not treated as blank.
		String strfilePath = filePath + "";
		if (StringUtil.isBlankOrNull(strfilePath)) {
			return false;
		}
		HttpServletRequest request = (HttpServletRequest) ctx.getRequest();
		String url = request.getRealPath("\\");
		String myFilePath = url + strfilePath;
		JSONArray ja = new JSONArray();
		JSONObject jo = new JSONObject();
		File f = new File(myFilePath);
		try {
			// A path outside the root, or one whose canonical form cannot be read, gives an empty
			// array, as does a path that is not a directory.
			if (!isInside(new File(String.valueOf(url)), f)) {
				return ja;
			}
		} catch (IOException e) {
			return ja;
		}
		if (f.isDirectory()) {
			for (File childFile : f.listFiles()) {
				jo.put("fileName", childFile.getName());
				ja.add(jo);
			}
		}
		return ja;
	}

	public ListFilesFunction(OAFormula parent, byte dummy) {
		this(parent);
	}

	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps a sibling such as "/web2" from passing as inside "/web" by
		// plain prefix match.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}
}
