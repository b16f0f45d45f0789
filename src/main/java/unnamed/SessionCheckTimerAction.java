/*
 * Runs on a timer to check the login session against the server. It does nothing in local design
 * mode, or when the environment is missing, has database type -1 or has a blank DSN. Any error is
 * printed and swallowed, so no exception leaves doAction.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

public final class SessionCheckTimerAction implements ITimerAction {
    public final void doAction() {
        try {
            if (BillDesignSetting.getResourceResolver().isLocalDesign())
                return;
            Env env = App.getEnv(null);
            if (env != null && env.getDBType() != -1 && !StringUtil.isBlankOrNull(env.getDSN()))
                BKMSysBase.SysLoginV8_CheckSession(env);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
