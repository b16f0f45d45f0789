/*
 * Two-level string lookup: the outer key selects a ParameterMapHolder and the inner key selects
 * its entry; a missing level yields null.
 */
package unnamed;

import java.util.HashMap;

public final class NestedStringMap {
	HashMap map = null;

	@SuppressWarnings("rawtypes")
	public NestedStringMap() {
		this.map = new HashMap();
	}

	public final String lookup(String outerKey, String innerKey) {
		String value = null;
		ParameterMapHolder holder = (ParameterMapHolder) this.map.get(outerKey);
		if (holder != null) {
			value = (String) holder.entries.get(innerKey);
		}

		return value;
	}
}
