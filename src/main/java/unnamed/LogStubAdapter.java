/*
 * Writes log calls to one shared log4j logger, prefixing each message with the calling thread's
 * id, and hands out the middle-tier dispatcher and the request context. warn, info and testInfo
 * log at info level, and both error overloads log at error level.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatch;
import com.vellelia.myerp.common.intf.IStubAdapter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.dispatch.MidDispatch;
import com.vellelia.myerp.mid.log4j.Log4jUtil;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.util.Date;

import org.apache.log4j.Logger;

public final class LogStubAdapter extends IStubAdapter {
	// 启动时间
	private String startTime = ("starttime:" + new Date());

	private boolean started = false;

	private static Logger logger = Log4jUtil.getInstance().getLogger();

	public LogStubAdapter() {
	}

	/**
	 * Before the first message from each instance, logs that instance's creation time once. The
	 * flag is per instance, so each adapter writes its own start line.
	 */
	private void logStartOnce() {
		if (!started) {
			// The " t:<thread id>, <text>" format used here is shared by every logging method
			// below.
			logger.info("" + (" t:" + Thread.currentThread().getId() + ", " + startTime));
		}
		started = true;
	}

	@Override
	public final void warn(Object message) {
		logStartOnce();
		logger.info("" + (" t:" + Thread.currentThread().getId() + ", " + message));
	}

	@Override
	public final void error(Object message) {
		logStartOnce();
		logger.error("" + (" t:" + Thread.currentThread().getId() + ", " + message));
	}

	@Override
	public final void error(Object message, Throwable t) {
		logStartOnce();
		logger.error("" + (" t:" + Thread.currentThread().getId() + ", " + message), t);
	}

	@Override
	public final void info(Object message) {
		logStartOnce();
		logger.info("" + (" t:" + Thread.currentThread().getId() + ", " + message));
	}

	@Override
	public final void testInfo(Object message) {
		logStartOnce();
		logger.info("" + (" t:" + Thread.currentThread().getId() + ", " + message));
	}

	@Override
	public final IDispatch getDispatch() {
		return MidDispatch.instance();
	}

	@Override
	public final IContext getRequestContext(final Env env) throws Throwable {
		return WebContext.getRequestContext(env);
	}
}
