package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;
import java.io.IOException;

/**
 * 获取assets目录下所有文件，以类似“{"files":["a.html","b.html"]}”。
 * 目前只支持返回.html和.jsp文件
 */
public final class WebGetTemplateListFunction implements IMidFunctionImpl {
	private WebFormula formula;

	private WebGetTemplateListFunction(WebFormula formula) {
		this.formula = formula;
	}

	@Override
	public Object eval(MBillContext context, String opKey, Object[] params) {
		// A null argument becomes the folder name "null".
		String assetName = params[0] + "";
		String basePath = new StringBuffer(WebFormula.getServerPath(this.formula)).append(File.separator).append("web").append(File.separator).append("assets")
				.toString();
		String folderPath = new StringBuffer(basePath).append(File.separator).append(assetName).append(File.separator)
				.toString();
		File assetsFolder = new File(folderPath);
		// Canonical paths resolve ".." and links, so a name that leads outside web/assets is
		// rejected before anything is listed.
		if (!isWithin(new File(basePath), assetsFolder)) {
			throw new IllegalArgumentException("Invalid asset name: " + assetName);
		}
		String[] files = assetsFolder.list();
		int fileCount = files == null ? 0 : files.length;
		StringBuffer sb = new StringBuffer();
		sb.append("{\"files\":[");
		for (int i = 0; i < fileCount; i++) {
			String item = files[i];
			// The match is case-sensitive and anchored at the end. "a.html" is kept, while
			// "a.HTML" and "a.htm" are skipped.
			if (!item.matches(".*\\.((html)|(jsp))$")) {
				continue;
			}

			// 排除temps.html
			if ("temps.html".equalsIgnoreCase(item)) {
				continue;
			}

			sb.append("\"");
			sb.append(item);
			sb.append("\",");
		}

		// Drops the trailing comma. With no matches the result is {"files":[]}.
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("]}");

		return sb.toString();
	}

	public WebGetTemplateListFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The separator is appended so that a sibling such as "assets2" does not pass as
			// inside "assets".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the base.
			return false;
		}
	}
}
