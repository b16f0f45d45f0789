package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

/**
 * webuploadtempfile: stores the uploaded files flat in the Temp folder of the server config path,
 * where webgettempcontent reads them back. The first parameter, if given, replaces the default
 * "*.*" filter. Always returns true.
 */
public final class WebUploadTempFileFunction implements IMidFunctionImpl {
	final WebFormula formula;

	private WebUploadTempFileFunction(WebFormula formula) {
		this.formula = formula;
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		String filter = "*.*";
		if (args != null && args.length > 0) {
			filter = VarUtil.toString(args[0]);
		}
		new TempUploadTemplate(this).upload(context, filter);
		return true;
	}

	/**
	 * The marker byte is ignored.
	 */
	public WebUploadTempFileFunction(WebFormula formula, byte marker) {
		this(formula);
	}

	/**
	 * Upload target of the function: the Temp folder, each file under its own name.
	 */
	private static final class TempUploadTemplate extends FileUploadTemplate {
		private WebUploadTempFileFunction owner;

		TempUploadTemplate(WebUploadTempFileFunction owner) {
			this.owner = owner;
		}

		@Override
		protected final String getUploadDir(MBillContext ctx) {
			return PathUtil.createAttFilePath(ctx.getEnv(), WebFormula.getServerConfigPath(this.owner.formula), "Temp", "");
		}

		@Override
		protected final String getRelativePath(Object... params) {
			return VarUtil.toString(params[0]);
		}
	}
}
