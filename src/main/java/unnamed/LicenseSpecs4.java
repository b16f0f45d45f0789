package unnamed;

import java.util.HashMap;

/**
 * Licence settings by licence (dongle) type. No settings table ships with the project, so no
 * type has settings: every lookup finds none and returns null, and the callers refuse the licence.
 */
public final class LicenseSpecs4 {
	private static final HashMap SETTINGS = new HashMap();

	public static ServerConfig a(int type) {
		return (ServerConfig) SETTINGS.get(Integer.valueOf(type));
	}
}
