package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.itemservice.IDictionary;

/**
 * Dictionary filter strings go through DicFilterParser; the dictionary here answers field and
 * control values from a map of rows.
 */
class DictionaryFilterTest {

	private static final Map<Integer, Map<String, Object>> ROWS = Map.of(
			1, Map.of("Code", "a", "Num", 1),
			2, Map.of("Code", "b", "Num", 2),
			3, Map.of("Code", "c", "Num", 3));

	private static final IDictionary DIC = (IDictionary) Proxy.newProxyInstance(IDictionary.class.getClassLoader(),
			new Class<?>[] { IDictionary.class }, (proxy, method, args) -> {
				String name = method.getName();
				if ((name.equals("getFieldValue") || name.equals("getCtlValue")) && args.length == 2) {
					return ROWS.get(args[0]).get(args[1]);
				}
				throw new UnsupportedOperationException(name);
			});

	private static List<Integer> matching(String expression) {
		DictionaryFilter filter = new DictionaryFilter(DIC, expression);
		assertNotNull(filter.filterClause);
		List<Integer> result = new ArrayList<>();
		for (int k = 1; k <= 3; k++) {
			if (filter.matches(DIC, k)) {
				result.add(k);
			}
		}
		return result;
	}

	@Test
	void filterExpressionSelectsMatchingItems() {
		assertEquals(List.of(3), matching("(Code='a' or Code='c') and Num>=2"));
		assertEquals(List.of(1), matching("Code='a' or Code='b' and Num>2"));
		assertEquals(List.of(1, 2), matching("Num<3"));
	}
}
