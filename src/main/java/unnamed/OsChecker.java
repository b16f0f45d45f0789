/*
 * Lowercases the OS name and tests it for "windows" without using the result; any exception, such
 * as a missing property, is logged.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

public final class OsChecker {
	public static void checkWindowsOs() {
		try {
			String os = System.getProperty("os.name").toLowerCase();
			os.contains("windows");
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}
}
