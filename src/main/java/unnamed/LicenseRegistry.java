package unnamed;

import java.util.HashMap;

/**
 * Licence settings by licence (dongle) type. No settings table ships with the project, so no
 * type has settings: every lookup finds none and returns null, and the callers refuse the licence.
 */
public final class LicenseRegistry {
	private static final HashMap SETTINGS = new HashMap();

	public static RemoteSettings getSettings(int type) {
		return (RemoteSettings) SETTINGS.get(Integer.valueOf(type));
	}
}
