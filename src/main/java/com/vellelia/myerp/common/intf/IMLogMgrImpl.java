package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.mid.BillMidBiz.MLog;
import com.vellelia.myerp.mid.BillMidBiz.MLogTimer;

import java.util.ArrayList;

/**
 * Replacement for the built-in system log of MLogMng, set with the "intf.IMLogMgrImpl" key. When
 * present, every MLogMng entry point calls it instead of its own SCM_LOGFILE handling.
 */
public interface IMLogMgrImpl {

	public boolean append(IContext context, String sMessage, Integer lLogType, String sClient) throws Throwable;

	public boolean saveSettings(IContext context, Integer lLogOvercastType, Integer lMaxRecords, Integer lDateLimit)
			throws Throwable;

	public boolean init(IContext context) throws Throwable;

	public boolean saveLogs(IContext context, ArrayList<MLog> logList) throws Throwable;

	public void loadSettings(MLogTimer mLogTimer) throws Throwable;
}
