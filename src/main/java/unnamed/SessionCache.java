package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

/**
 * A cache that belongs to one login session. checkSessionID compares the session of the global
 * env with the one seen last; when it has changed (a new login), initCache empties the cache.
 */
public abstract class SessionCache {
    private int sessionID = 0;

    protected void checkSessionID() {
        Env env = App.getGlobalEnv();
        if (env == null) {
            return;
        }
        int current = env.getSessionID();
        synchronized (this) {
            if (current != this.sessionID) {
                this.sessionID = current;
                initCache();
            }
        }
    }

    protected abstract void initCache();
}
