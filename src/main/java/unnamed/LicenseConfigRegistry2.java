package unnamed;

import java.util.HashMap;

/**
 * Licence settings by licence (dongle) type. No settings table ships with the project, so no
 * type has settings: every lookup finds none and returns null, and the callers refuse the licence.
 */
public final class LicenseConfigRegistry2 {
	private static final HashMap SETTINGS = new HashMap();

	public static CacheMeta lookup(int type) {
		return (CacheMeta) SETTINGS.get(Integer.valueOf(type));
	}

	public static CacheMeta forVersion(int type) {
		return (CacheMeta) SETTINGS.get(Integer.valueOf(type));
	}
}
