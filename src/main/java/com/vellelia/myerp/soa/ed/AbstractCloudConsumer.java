/*
 * Installs, once at class load, a shared logging adapter into ContextUtil.stub that sends error,
 * warning, info and debug messages to this class's log4j logger. It also reads a property switch
 * and offers static helpers that subclasses use to log, to build an IEDConsumer through the
 * factory and to reach the cloud provider. The adapter and the helpers share the one logger.
 * Subclasses supply only getConusmer.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IStubAdapter;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.soa.CloudLadder;
import com.vellelia.myerp.soa.ICloudProvider;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 公共能力
 * 
 */
public abstract class AbstractCloudConsumer implements ICloudConsumer {

	protected static final Logger log4j = Logger.getLogger(AbstractCloudConsumer.class);

	static {
		try {
			synchronized (AbstractCloudConsumer.class) {

				// The adapter replaces whatever stub ContextUtil held before; the static
				// initializer runs once per class loader.
				ContextUtil.stub = new IStubAdapter() {
					// INFO keeps the time the adapter was built, and flag makes printVersion log
					// it only once: the first call logs it and every later call skips it.
					private String INFO = "starttime:" + new Date();

					private boolean flag = false;

					private void printVersion() {
						if (!flag)
							logInfo(INFO);
						flag = true;
					}

					public void error(Object error) {
						printVersion();
						// A Throwable is logged with its stack trace under the label "error"; any
						// other value is turned into a string, and a blank or null result is
						// dropped without logging.
						if (error instanceof Throwable) {
							logError("error", (Throwable) error);
							return;
						}
						String s = VarUtil.toString(error);
						if (StringUtil.isBlankOrNull(s)) {
							return;
						} else {
							logError(s);
						}
					}

					// When the message is blank, the label "error" is used instead, so the
					// throwable is still logged.
					public void error(Object error, Throwable t) {
						printVersion();
						String s = VarUtil.toString(error);
						if (StringUtil.isBlankOrNull(s)) {
							logError("error", t);
							return;
						} else {
							logError(s, t);
						}
					}

					public void warn(Object warn) {
						printVersion();
						String s = VarUtil.toString(warn);
						if (StringUtil.isBlankOrNull(s)) {
							return;
						} else {
							logWarn(s);
						}
					}

					public void info(Object info) {
						printVersion();
						String s = "";
						s = VarUtil.toString(info);
						if (StringUtil.isBlankOrNull(s)) {
							return;
						} else {
							logInfo(s);
						}
					}

					public void debug(Object debug) {
						// When ISDEBUG is false, debug, testInfo and recordCall return before
						// printVersion, so they never trigger the start-time line.
						if (!DataConstant.ISDEBUG)
							return;
						printVersion();
						String s = "";
						s = VarUtil.toString(debug);
						if (StringUtil.isBlankOrNull(s)) {
							return;
						} else {
							logDebug(s);
						}

					}

					@Override
					public void testInfo(Object info) {
						if (!DataConstant.ISDEBUG)
							return;
						printVersion();
						String s = VarUtil.toString(info);
						if (StringUtil.isBlankOrNull(s)) {
							return;
						} else {
							logInfo(s);
						}
					}

					@Override
					public void recordCall(int sendSize, int recSize, long eTime, long sTime) {
						if (!DataConstant.ISDEBUG)
							return;
						printVersion();
						// The line logs both sizes and eTime, for example "RequestCall:
						// sendSize=10, recSize=20, l123".
						String s = "RequestCall: sendSize=" + sendSize + ", recSize=" + recSize + ", l" + eTime;
						logDebug(s);

					}
				};
			}
		} catch (Throwable e) {
			// A static initializer cannot throw a checked exception, so what dealEx returns is
			// thrown unchecked and class initialization fails.
			throw BKException.dealEx(e);
		}
	}

	// 如果USE_HBASE == trur使用
	protected static final boolean USE_HBASE;

	static {
		// When the property is missing, the default "false" is used, so USE_HBASE stays off unless
		// it is configured.
		String s = SharedBundle.getProperties("server.soa.cloudladderhbase", "false");
		USE_HBASE = VarUtil.toBool(s);
	}

	protected static void logDebug(Object s) {
		log4j.debug(s);
	}

	protected static void logInfo(Object s) {
		log4j.info(s);
	}

	protected static void logWarn(Object s) {
		log4j.warn(s);
	}

	protected static void logError(Object s) {
		log4j.error(s);
	}

	protected static void logError(Object s, Throwable e) {
		log4j.error(s, e);
	}

	protected static IEDConsumer createEDCustomer() {
		// The object comes from the factory key "intf.IEDConsumer"; if the factory returns some
		// other type, the cast throws ClassCastException.
		IEDConsumer customer = (IEDConsumer) Factories.create("intf.IEDConsumer");
		return customer;
	}

	public abstract IEDConsumer getConusmer();

	protected static ICloudProvider getProvider() {
		return CloudLadder.getProvider();
	}

}
