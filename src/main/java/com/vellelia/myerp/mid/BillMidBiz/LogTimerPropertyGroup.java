/*
 * Keeps process-wide static MLogTimer objects keyed by name.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import java.util.HashMap;

public class LogTimerPropertyGroup {

	private static HashMap<String, MLogTimer> logTimer = new HashMap<String, MLogTimer>();

	public static MLogTimer getProperty(String sSPMName) {
		// Returns null for an unknown name.
		return (logTimer.containsKey(sSPMName) ? logTimer.get(sSPMName) : null);
	}

	public static void putProperty(String sSPMName, MLogTimer oRet) {
		logTimer.put(sSPMName, oRet);
	}

	public static void removeProperty(String sSPMName) {
		// Removing an unknown name does nothing.
		if (logTimer.containsKey(sSPMName)) {
			logTimer.remove(sSPMName);
		}
	}

}
