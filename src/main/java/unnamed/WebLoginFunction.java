package unnamed;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.PasswordEncryptor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebLoginFunction implements IMidFunctionImpl
{

    private WebLoginFunction(WebFormula webformula)
    {
    }

    public final Object eval(MBillContext mbillcontext, String s, Object args[])
        throws Throwable
    {
        String uID = (new StringBuilder()).append(args[0]).toString();
        String pWD = args.length > 1 ? (new StringBuilder()).append(args[1]).toString() : "";
        int isCompress = 1;
        int deviceID = 999;
        String password = pWD;
        String userCode = uID;
        MBillContext ctx = mbillcontext;
        RefParameter operatorIDRet = new RefParameter();
        RefParameter operatorNameRet = new RefParameter();
        String userIP = ctx.getRemoteAddr();
        String userMAC = "localhost";
        Env env = ctx.getEnv();
        String sessionDSN = env.getDSN();
        int dsnType = env.getDBType();
        int token = SysLoginV8.loginWithDefaults(ctx, userCode, PasswordEncryptor.encryptPWD((new StringBuilder()).append(password).toString()), operatorIDRet, operatorNameRet, sessionDSN, deviceID, userIP, 1, dsnType, userMAC, isCompress, true, true);
        env.setSessionID(token);
        
        return mbillcontext.getEnv().getDSNSessionID();
    }

    public WebLoginFunction(WebFormula webformula, byte tag)
    {
        this(webformula);
    }
}
