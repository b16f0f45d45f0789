package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class WebDecodeFunction implements IMidFunctionImpl {

    /**
     * 解码函数
     */
    public final Object eval(MBillContext context, String name, Object[] args) throws UnsupportedEncodingException {
        // No arguments yields null. An optional second argument names the charset, defaulting to
        // UTF-8; an unknown charset throws UnsupportedEncodingException. A "+" decodes to a space.
        if (args != null && args.length > 0) {
            String text = VarUtil.toString(args[0]);
            String encoding;
            if (args.length > 1) {
                encoding = VarUtil.toString(args[1]);
            } else {
                encoding = "UTF-8";
            }

            text = URLDecoder.decode(text, encoding);

            return text;
        } else {
            return null;
        }
    }

    private WebDecodeFunction(WebFormula formula) {
    }

    /**
     * Public route to the private constructor. Both arguments are ignored.
     */
    public WebDecodeFunction(WebFormula formula, byte unused) {
        this(formula);
    }
}
