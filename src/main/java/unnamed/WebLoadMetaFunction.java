package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Java2Json;

import java.io.File;

/**
 * 获取表格JSON公式
 */
public final class WebLoadMetaFunction implements IMidFunctionImpl {
	/** 公式引擎对象 */
	private WebFormula formula;

	/**
	 * 构造器
	 * 
	 * @param formula
	 *            公式引擎对象
	 */
	private WebLoadMetaFunction(WebFormula formula) {
		this.formula = formula;
	}

	/**
	 * 获取表格JSON公式
	 * 
	 * @param billContext
	 *            单据上下文
	 * @param functionName
	 *            函数名
	 * @param args
	 *            第一个参数为表格标识
	 * @return 表格 JSON 信息，出错时为 "{}"
	 */
	@Override
	public final Object eval(final MBillContext billContext, final String functionName, final Object[] args) {
		// 返回信息
		String retInfo = "{}";
		try {
			// JSON 文件路径
			String docName = args[0] + "";
			String path = WebFormula.getServerPath(this.formula) + File.separator + "web" + File.separator + "modal" + File.separator
					+ docName + ".json";

			File target = new File(path);
			File baseDir = new File(WebFormula.getServerPath(this.formula) + File.separator + "web" + File.separator + "modal");
			if (!isInsideFolder(baseDir, target)) {
				return "{}";
			}
			if (!(target.exists() && target.isFile())) {
				// 表格 JSON 信息
				retInfo = Java2Json.metaTable2Json(BillMetaUtil.getMetaTable(docName)).toString();
				// 保存到文件
				FileUtil.String2File(retInfo, target, "UTF-8");
			} else {
				// 获取表格 JSON 信息
				retInfo = FileUtil.File2String(target, "UTF-8");
			}

		} catch (Throwable exception) {
			DebugUtil.error(exception);
			return "{}";
		}

		return retInfo;
	}

	/**
	 * 判断文件是否位于指定目录之下
	 * 
	 * @param baseDir
	 *            目录
	 * @param file
	 *            文件
	 * @return 是否位于目录之下
	 * @throws java.io.IOException
	 */
	private static boolean isInsideFolder(File baseDir, File file) throws java.io.IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 构造器（供外部创建实例）
	 * 
	 * @param formula
	 *            公式引擎对象
	 * @param marker
	 *            未使用
	 */
	public WebLoadMetaFunction(WebFormula formula, byte marker) {
		this(formula);
	}

}
