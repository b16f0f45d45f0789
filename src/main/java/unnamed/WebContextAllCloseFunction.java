package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

public final class WebContextAllCloseFunction
implements IMidFunctionImpl {
    private WebContextAllCloseFunction(WebFormula owner) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        Env env = context.getEnv();
        String clientID = env.getClientID();
        String contextIdList = VarUtil.toString(args[0]);
        String contextKeyList = VarUtil.toString(args[1]);
        String[] contextIdArr = contextIdList.split(",");
        String[] contextKeyArr = contextKeyList.split(",");
        try {
            for (int i = 0; i < contextIdArr.length; i++) {
                String contextId = contextIdArr[i];
                String contextKey = contextKeyArr[i];
                env.setContextID(contextId);
                if (!StringUtil.isBlankOrNull(contextId)) {
                    WebBillViewerContainer.closeContext(clientID, contextKey);
                }
            }
            return true;
        }
        catch (Throwable e) {
            return WebFormula.getErrorResult(e, context, clientID, contextIdList, contextKeyList, false);
        }
        finally {
            env.clearContextID();
        }
    }

    public WebContextAllCloseFunction(WebFormula owner, byte unused) {
        this(owner);
    }
}
