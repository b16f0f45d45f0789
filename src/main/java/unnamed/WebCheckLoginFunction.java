package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.WebContext;

public final class WebCheckLoginFunction
    implements IMidFunctionImpl
{

    private WebCheckLoginFunction(WebFormula formula)
    {
    }

    /**
     * Returns true only when the session id is positive and checkSession completes without
     * throwing.
     */
    public final Object eval(MBillContext context, String s, Object aobj[])
    {
        boolean flag = false;
        Env env = null;
        int sessionID;
        try{
        	sessionID = (env = context.getEnv()).getSessionID();
            if(sessionID > 0)
            {
                SysLoginV8.checkSession(context);
                flag = true;
            }
        }
        catch (Throwable exception){
        	DebugUtil.error("!!!Exception in WebContext.checkLogin()!!!");
        }
        finally{
        	// A failed check, including a non-positive session id, clears the session. It is
        	// skipped only when getEnv itself failed.
        	if(!flag && env != null)
                WebContext.dealClearSession(context, env, env.getClientID());
        }
        return flag;
    }

    public WebCheckLoginFunction(WebFormula formula, byte byte0)
    {
        this(formula);
    }

}
