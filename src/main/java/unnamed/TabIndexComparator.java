/*
 * Orders JSON objects by tabindex, ascending. An object with a tabindex sorts before one without,
 * and two objects without one compare as equal.
 */
package unnamed;

import java.util.Comparator;

import net.sf.json.JSONObject;

final class TabIndexComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		JSONObject comp1 = (JSONObject) o1;
		JSONObject comp2 = (JSONObject) o2;
		final boolean hasIndex1 = comp1.containsKey("tabindex");
		final boolean hasIndex2 = comp2.containsKey("tabindex");
		return hasIndex1 && hasIndex2 ? comp1.getInt("tabindex") - comp2.getInt("tabindex") : hasIndex1 ? -1 : (hasIndex2 ? 1 : 0);
	}

}
