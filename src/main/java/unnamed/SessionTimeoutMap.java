/*
 * Treats a session as over time once more than 30 seconds have passed since the time stored for
 * its id in the inherited sessions map.
 */
package unnamed;

import com.vellelia.myerp.common.SessionMap;

public final class SessionTimeoutMap extends SessionMap {

	/** 会话超时时间，单位：毫秒 */
	private long timeoutMillis = 30000;

	@Override
	protected final boolean isOverTime(String p_id) {
		if ((java.lang.System.currentTimeMillis() - sessions.get(p_id)) > timeoutMillis) return true;
		return false;
	}
}
