package unnamed;

import com.vellelia.myerp.mid.BKMSysBase.MapLoginUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Formula function returning a one-element JSON array of the form
 * {"cmd":"loginstatus","status":true or false}.
 */
public final class WebGetLoginStatusFunction implements IMidFunctionImpl {
    private WebGetLoginStatusFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        JSONArray result = new JSONArray();
        JSONObject status;
        (status = new JSONObject()).put("cmd", "loginstatus");
        // status is true only when MapLoginUtil.checkSession accepts the context.
        if (!MapLoginUtil.checkSession(context)) {
            status.put("status", false);
        } else {
            status.put("status", true);
        }

        result.add(status);
        return result;
    }

    public WebGetLoginStatusFunction(WebFormula formula, byte unused) {
        this(formula);
    }
}
