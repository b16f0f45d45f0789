/*
 * Keeps one in-memory log queue per data source name, plus a single Quartz job that flushes all
 * the queues. getInstance builds a DevEnv from the caller's Env, keys the cache by its DSN, and
 * the first timer constructed loads settings and starts the job. Each job run calls iTimer_Fire,
 * which walks the cache and passes each queue to MLogMng.SaveLogs under a new MBillContext.
 * Appends lock on logList, which the flush writes and then clears.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.Job;

public class MLogTimer implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by DSN without prefix; the code adds entries and never removes them.
	 */
	private static final ConcurrentHashMap<String, MLogTimer> INSTANCE_CACHE = new ConcurrentHashMap();

	public int getLogOvercastType() {
		return this.LogOvercastType;
	}

	public void setLogOvercastType(int logOvercastType) {
		this.LogOvercastType = logOvercastType;
	}

	public int getDateLimit() {
		return this.DateLimit;
	}

	public void setDateLimit(int dateLimit) {
		this.DateLimit = dateLimit;
	}

	public int getMaxRecords() {
		return this.MaxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.MaxRecords = maxRecords;
	}

	/**
	 * Flush interval in milliseconds (two minutes); getDelay returns the same value.
	 */
	static final int delay = 120000;
	private static Job moTimer;
	private Env env;
	private ArrayList<MLog> logList = new ArrayList();

	private int LogOvercastType = 0;
	private int DateLimit = 0;
	private int MaxRecords = 0;

	/**
	 * A static flag, so settings are loaded and the job started once for the class, not once per
	 * instance.
	 */
	private static boolean init = false;

	public static int getDelay() {
		return 120000;
	}

	public ArrayList<MLog> getLogList() {
		return this.logList;
	}

	public void addLogList(ArrayList<MLog> list) {
		synchronized (this.logList) {
			this.logList.addAll(list);
		}
	}

	public void addLog(MLog log) {
		synchronized (this.logList) {
			this.logList.add(log);
		}
	}

	public void Append(int nUserID, int nCorpID, String sSubSysCode, String sMessage, int nLogType, String sClient)
			throws Throwable {
		synchronized (this.logList) {
			MLog log = new MLog();
			log.Message = sMessage;
			log.UserID = nUserID;
			log.CorpID = nCorpID;
			log.SubSysCode = sSubSysCode;
			log.Second = DateUtil.getCurrTimeStr("yyyy-MM-dd HH:mm:ss");
			log.LogType = nLogType;
			log.Client = sClient;
			this.logList.add(log);
		}
	}

	private MLogTimer(Env env) {
		this.env = env;
		constructor();
	}

	private void constructor() {
		// Double-checked on the static flag, so only the first instance constructed loads settings
		// into itself; later instances keep 0 for all three settings. The flag is set even when
		// loading or starting fails, so the start is not retried.
		if (!init) {
			synchronized (MLogTimer.class) {
				if (!init) {
					try {
						MLogMng.loadSettings(this);
						init();
						start();
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}
				init = true;
			}
		}
	}

	public Env getEnv() {
		return this.env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public static Job getMoTimer() {
		return moTimer;
	}

	public static synchronized void setMoTimer(Job timer) {
		moTimer = timer;
	}

	private static synchronized void init() {
		// The listener flushes every cached queue and logs flush errors, so the scheduler keeps
		// firing.
		moTimer = new MLogTimerTask();

		((MLogTimerTask) moTimer).addListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					MLogTimer.iTimer_Fire();
				} catch (Throwable ex) {
					DebugUtil.error(ex);
				}
			}
		});
	}

	private static void start() throws Throwable {
		((MLogTimerTask) moTimer).start();
	}

	/**
	 * A failure for one data source is logged and the loop moves on; only an error while closing a
	 * context escapes, as a RuntimeException.
	 */
	private static void iTimer_Fire() {
		Iterator<Map.Entry<String, MLogTimer>> iter = INSTANCE_CACHE.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, MLogTimer> entry = iter.next();
			MLogTimer timer = entry.getValue();
			MBillContext context = null;
			try {
				context = new MBillContext(timer.getEnv());
				MLogMng.SaveLogs(context, timer.getLogList());
				context.setComplete();
			} catch (Throwable e) {

				DebugUtil.error(e);
			} finally {
				if (context != null) {
					try {
						context.close();
					} catch (Throwable e) {
						throw new RuntimeException("关闭日志连接发生错误。", e);
					}
				}
			}
		}
	}

	/**
	 * A new MLogTimer is constructed on every call, even when one is already cached; putIfAbsent
	 * keeps only the first one stored for each DSN.
	 */
	public static MLogTimer getInstance(Env env) {
		Env devEnv = new DevEnv();
		devEnv.deepClone(env);
		String DSN = devEnv.getDSNWithNoPrefix();
		MLogTimer timer = INSTANCE_CACHE.putIfAbsent(DSN, new MLogTimer(devEnv));
		// putIfAbsent yields null when the entry was just added
		if (timer == null) {
			timer = INSTANCE_CACHE.get(DSN);
		}
		return timer;
	}
}
