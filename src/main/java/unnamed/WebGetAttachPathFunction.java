package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 获取附件的URL，附加的是经过加密的路径
 *
 */
public final class WebGetAttachPathFunction implements IMidFunctionImpl {

	/**
	 * Held only so eval can pass it to WebFormula.getServerConfigPath when building the attachment
	 * root.
	 */
	private WebFormula webFormula;

	@Override
	public final Object eval(MBillContext context, String functionName, Object[] args)
			throws Throwable {
		// The first argument is a backslash-separated path relative to the AttachMent folder. For
		// example, "a\b" becomes root/a/b using File.separator.
		String subPath = VarUtil.toString(args[0]);
		String[] parts = subPath.split("\\\\");
		
		//第二个参数为空时，读取子目录下的第一个文件；否则直接使用第一个参数给出的路径
		String fileArg = "";
		// The second argument's text is never appended to the path. It only decides whether the
		// first file in the folder is looked up.
		if(args.length > 1){
			fileArg = VarUtil.toString(args[1]);
		}

		//动态生成附件文件夹路径
		String path = PathUtil.createAttFilePath(context.getEnv(),
				WebFormula.getServerConfigPath(this.webFormula), "AttachMent",
				"");
		String baseDir = path;
		
		//追加<第一个参数>的路径，到<AttachMent>文件夹下
		for (String part : parts) {
			path = path + File.separator + part;
		}
		
		//路径必须位于<AttachMent>文件夹之内
		if (!isWithin(baseDir, path)) {
			return Boolean.valueOf(false);
		}
		
		//查询此目录下的第一个文件路径名，找不到时返回false
		if (StringUtil.isBlankOrNull(fileArg)) {
			// With an attachment manager, its first list entry replaces the path as a whole rather
			// than being joined to it.
			if (WebFormula.getAttachmentMgr() != null) {
				List fileNames = WebFormula.getAttachmentMgr().getFilenameList(context.getEnv(), path);
				if (fileNames != null && fileNames.size() > 0)
					path = (String) fileNames.get(0);
				else
					return Boolean.valueOf(false);
			} else {
				File dir = new File(path);
				// listFiles gives no guaranteed order, so which file counts as "first" can vary.
				// It returns null when the path is not a directory.
				File[] files = dir.listFiles();
				String fileName;
				if (files != null && files.length > 0)
					fileName = files[0].getName();
				else
					return Boolean.valueOf(false);
				path = path + File.separator + fileName;
			}
		}

		TripleDES des = TripleDES.getInstance();
		
		//开始加密
		String encrypted = des.getEncString(path);

		// Callers get either Boolean false or this URL-encoded ciphertext string.
		return URLEncoder.encode(encrypted, "UTF-8");
	}

	private static boolean isWithin(String base, String target) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		// A trailing separator on the prefix stops a sibling such as "AttachMent2" from matching
		// the root "AttachMent".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	private WebGetAttachPathFunction(WebFormula formula) {
		this.webFormula = formula;
	}

	public WebGetAttachPathFunction(WebFormula formula, byte marker) {
		this(formula);
	}

}
