package unnamed;

import java.util.Map;

/**
 * Limits read from a dongle: user counts (-1 for no limit), allowed database types, data source
 * count, a check formula and per-product user limits.
 */
final class DogInfo {
	int maxConcurrentUsers = -1;
	int maxRegisteredUsers = -1;
	boolean supportsDbType0;
	boolean supportsDbType1;
	boolean supportsDbType2;
	boolean supportsDbType3;
	boolean supportsDbType5;
	int maxDataSources;
	String checkFormula;
	Map productConcurrentLimits;
	Map productRegisteredLimits;

	DogInfo() {
	}
}
