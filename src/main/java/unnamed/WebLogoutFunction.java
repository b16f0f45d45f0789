package unnamed;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.MapLoginUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

/**
 * 客户端注销，释放资源
 */
public final class WebLogoutFunction implements IMidFunctionImpl {

    private WebLogoutFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(MBillContext mBillContext, String funcName, Object argArray[]) {
        Env envServer;
        if ((envServer = mBillContext.getEnv()) == null) {
            UICommand.overSession(0);
        }

        UICommand.clearClient2(mBillContext);// 前台退出时清除缓存资源
        MapLoginUtil.logout((IContext) mBillContext);
        return Boolean.valueOf(true);
    }

    public WebLogoutFunction(WebFormula formula, byte tag) {
        this(formula);
    }
}
