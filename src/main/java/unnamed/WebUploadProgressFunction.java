package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

import java.io.IOException;

// 上传进度函数
public final class WebUploadProgressFunction implements IMidFunctionImpl {
	private WebUploadProgressFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		FileUploadTemplate.writeUpLoadProgress(context,
				VarUtil.toString(args[0]));
		return true;
	}

	/**
	 * The marker byte is ignored.
	 */
	public WebUploadProgressFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
