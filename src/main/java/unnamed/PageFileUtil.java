/*
 * Provides helpers for portal pages: finding an exception's root cause, building item JSON, and
 * writing page HTML under the server config directory. savePage repairs the page name's charset
 * and refuses names that resolve outside the portal's folder. It then creates any subfolders named
 * in the path and writes the trimmed content to the name plus .html.
 */
package unnamed;

import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.web.util.Java2Json;

import java.io.File;
import java.io.IOException;

import net.sf.json.JSONArray;

public final class PageFileUtil {
	public PageFileUtil() {
	}

	/**
	 * Follows getCause until it is null and returns the last throwable, or the argument itself
	 * when it has no cause.
	 */
	public static Throwable getRootCause(Throwable error) {
		Throwable cause = error;

		while(cause.getCause() != null) {
			error = cause.getCause();
			cause = error;
		}

		return error;
	}

	public static JSONArray buildItemJson(MBillContext context, String key, IDictionary dictionary, Integer[] columns, Object value, int type, IExpEvaluate evaluate) {
		JSONArray array = Java2Json.itemData2Json(context, key, dictionary, columns, value, type, evaluate);
		return array;
	}

	public static void savePage(String content, String pageName, int portalId) throws IOException {
		// Reinterprets the name's ISO-8859-1 bytes as UTF-8, turning a UTF-8 name that was read as
		// Latin-1 back into its intended text.
		pageName = new String(pageName.getBytes("ISO-8859-1"), "UTF-8");
		String dir = SPM.getServerConfigPath();
		// An empty name writes nothing.
		if(!"".equals(pageName)) {
			File file;
			String filePath;
			String portalDir = (new StringBuffer(dir)).append(File.separator).append("Module").append(File.separator).append("Portal").append(File.separator).append(portalId).append(File.separator).toString();
			// Canonical paths resolve .. segments, so a name like ../8/x, which lands in portal
			// 8's folder, is rejected before any directory is created.
			if(!isInsideDirectory(new File(portalDir), new File(portalDir + pageName + ".html"))) {
				throw new IOException("Invalid page name: " + pageName);
			}

			// Only a slash after the first character triggers folder creation; every segment but
			// the last becomes a directory, so a/b/page creates a/b/.
			if(pageName.indexOf("/") > 0) {
				filePath = (new StringBuffer(dir)).append(File.separator).append("Module").append(File.separator).append("Portal").append(File.separator).append(portalId).append(File.separator).toString();
				String[] parts = pageName.split("/");
				int count = parts.length;

				for(int i = 0; i < count - 1; ++i) {
					String part = parts[i];
					filePath = filePath + part + File.separator;
				}

				file = new File(filePath);
				if(!file.exists()) {
					file.mkdirs();
				}
			}

			filePath = (new StringBuffer(dir)).append(File.separator).append("Module").append(File.separator).append("Portal").append(File.separator).append(portalId).append(File.separator).append(pageName).append(".html").toString();
			System.out.println(">savePage.pri:" + filePath);
			file = new File(filePath);
			String content1 = content.trim();
			FileUtil.String2File(content1, file);
		}

	}

	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a base folder for portal 7 from accepting a path inside a
		// sibling folder such as 70.
		if(!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}

		return target.getCanonicalPath().startsWith(basePath);
	}
}
