package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits of one licence type: login and operator limits (-1 for none), the allowed database
 * types, the data source limit, the check expression and the per-product limits. forDogType
 * looks up the settings of a dongle type; no settings table ships with the project, so it finds
 * none and returns null, and the callers refuse the licence.
 */
public final class LicenseLimits {
	private static final HashMap SETTINGS = new HashMap();

	int maxLoginUsers;
	int maxOperators;
	boolean allowDbType0;
	boolean allowDbType1;
	boolean allowDbType2;
	boolean allowDbType3;
	boolean allowDbType5;
	int maxDsnCount;
	String checkExpression;
	Map<String, Integer> productLoginLimits;
	Map<String, Integer> productUserLimits;

	public static DeserializedSettings forDogType(int type) {
		return (DeserializedSettings) SETTINGS.get(Integer.valueOf(type));
	}
}
