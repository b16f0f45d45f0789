package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.net.URLEncoder;

public final class WebGetPicPathFunction implements IMidFunctionImpl {
	private WebGetPicPathFunction(WebFormula parent) {

	}

	@Override
	public final Object eval(MBillContext mtx, String fn, Object[] args) throws Throwable {
		String path = PathUtil.createAttFile(mtx.getEnv(), SharedBundle.getServerConfigPath(), "Images", "").getAbsolutePath();
		TripleDES des = TripleDES.getInstance();
		path = des.getEncString(path);
		return URLEncoder.encode(path, "UTF-8");
	}

	public WebGetPicPathFunction(WebFormula parent, byte b) {
		this(parent);
	}
}
