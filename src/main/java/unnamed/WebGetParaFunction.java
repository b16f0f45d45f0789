package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.UnsupportedEncodingException;

public final class WebGetParaFunction implements IMidFunctionImpl {

    
    @Override
    public final Object eval(MBillContext context, String name, Object[] args) throws UnsupportedEncodingException {
        Object var = null;
        // With no arguments this returns true. Otherwise args[0] names the parameter and args[1]
        // is an optional default, else "".
        if (args.length > 0) {
            var = context.getParameter(VarUtil.toString(args[0]));
            if (var == null) {
                // The default is returned as given, without the re-decoding applied to found
                // values.
                return args.length > 1 ? VarUtil.toString(args[1]) : "";
            }
            // re-decode the ISO-8859-1 request value as UTF-8
            var = new String(VarUtil.toString(var).getBytes("ISO-8859-1"),"UTF-8");
            return var;
        }
        else {
            return true;
        }
    }

    
    public WebGetParaFunction(final WebFormula formula) {
    }
}
