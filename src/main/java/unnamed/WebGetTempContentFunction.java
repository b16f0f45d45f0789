package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * webgettempcontent: the text (UTF-8) of a file that webuploadtempfile stored in the Temp folder;
 * the first parameter is its path relative to that folder. A missing file gives "", a path
 * leading out of the folder is refused.
 */
public final class WebGetTempContentFunction implements IMidFunctionImpl {
	private WebGetTempContentFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		File dir = PathUtil.createAttFile(context.getEnv(), SharedBundle.getServerConfigPath(), "Temp", "");
		File file = new File(dir, VarUtil.toString(args[0]));
		if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
			throw new BKError(10000030, "WebGetTempContent", context.T("不合法的请求") + ":" + VarUtil.toString(args[0]));
		}
		if (!file.isFile()) {
			return "";
		}
		return new String(FileUtil.readFile(file), StandardCharsets.UTF_8);
	}

	/**
	 * The marker byte is ignored.
	 */
	public WebGetTempContentFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
