package unnamed;

import java.util.HashMap;

/**
 * Licence settings by licence (dongle) type. No settings table ships with the project, so no
 * type has settings: every lookup finds none and returns null, and the callers refuse the licence.
 */
public final class LicenseConfigs {
	private static final HashMap SETTINGS = new HashMap();

	public static LicenseConfig forType(int type) {
		return (LicenseConfig) SETTINGS.get(Integer.valueOf(type));
	}

	public static LicenseConfig findConfig(int type) {
		return (LicenseConfig) SETTINGS.get(Integer.valueOf(type));
	}

	public static SerializedConfig forDogType(int type) {
		return (SerializedConfig) SETTINGS.get(Integer.valueOf(type));
	}
}
