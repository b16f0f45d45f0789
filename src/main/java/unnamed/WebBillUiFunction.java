/*
 * Formula function that opens a bill viewer for a web client and returns the JSON the client
 * needs. It reads the client ID, viewer path, context ID, modify flag and an optional class key
 * from fixed parameter positions. The context ID is set on the environment for the call and
 * cleared again in finally. Failures inside the try become the formula's error result.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;

public final class WebBillUiFunction implements IMidFunctionImpl
{

    private WebBillUiFunction(WebFormula formula)
    {
    }

    public final Object eval(MBillContext mbctx, String funcName, Object[] paramValues)
    {
        if (ContextUtil.isOverSession(mbctx)) {
            // The session check runs before any parameter is read.
            UICommand.overSession(0);
        }

        String fullPathOfBillViewer = null;

        Env oEnv = mbctx.getEnv();
        String oldClientID = oEnv.getClientID();
        // Positions 0, 2, 3 and 5 are required and 1 and 4 are not read; fewer than six parameters
        // throws before the try, outside the error handling.
        String clientID = VarUtil.toString(paramValues[0]);

        fullPathOfBillViewer = VarUtil.toString(paramValues[2]);
        String oldContextID = VarUtil.toString(paramValues[3]);
        oEnv.setContextID(oldContextID);

        boolean canModify = VarUtil.toBool(paramValues[5]);
        String locatedBvoClsKey = paramValues.length > 6 ? VarUtil.toString(paramValues[6]) : "";


        try {
            // 打开单据，获取UIBillViewer以及BillViewer
            BillViewer[] viewer = UICommand.openBv2HTML(mbctx, locatedBvoClsKey, fullPathOfBillViewer, oldClientID, oldContextID, clientID);
            // When no viewer is opened, the function returns true instead of JSON.
            if (viewer == null) {
                return true;
            }

            // 生成客户端所需数据的JSON
            JSONArray inst = UICommand.buildClientJSON(mbctx, viewer[1], viewer[0], canModify, true);

            return inst;
        }
        catch (Throwable ex) {
            return WebFormula.getErrorResult(ex, mbctx, oldClientID, oldContextID, clientID, canModify);
        }
        finally {
            mbctx.getEnv().clearContextID();
        }

         
    }

    /**
     * The tag is accepted but not stored or used.
     */
    public WebBillUiFunction(WebFormula formula, byte tag)
    {
        this(formula);
    }

}
