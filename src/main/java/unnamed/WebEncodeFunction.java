package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class WebEncodeFunction implements IMidFunctionImpl {
	
	private WebEncodeFunction(WebFormula webFormula) {
		// Nothing
	}

	@Override
	public final Object eval(MBillContext mBillContext, String functionName, Object[] params) throws UnsupportedEncodingException {
	    if (params != null && params.length > 0) {
            String paramData = VarUtil.toString(params[0]);
            String charset = "UTF-8";
            if (params.length > 1) {
                charset = VarUtil.toString(params[1]);
            }
            return URLEncoder.encode(paramData, charset);
        }
		return null;
	}

	public WebEncodeFunction(WebFormula webFormula, byte b) {
		this(webFormula);
	}
	
}
