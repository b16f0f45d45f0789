package unnamed;

import java.util.HashMap;

/**
 * Licence settings by licence (dongle) type. No settings table ships with the project, so no
 * type has settings: every lookup finds none and returns null, and the callers refuse the licence.
 */
public final class LicenseConfigLookup {
	private static final HashMap SETTINGS = new HashMap();

	public static BillFormSettings2 lookup(int type) {
		return (BillFormSettings2) SETTINGS.get(Integer.valueOf(type));
	}

	public static FormSettings3 get(int type) {
		return (FormSettings3) SETTINGS.get(Integer.valueOf(type));
	}
}
