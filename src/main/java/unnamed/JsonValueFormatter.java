/*
 * Turns a Java value into the text of a JSON-style literal. Types are tested in a fixed order, and
 * arrays and maps are left to the subclass methods formatArray and formatMap.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.TypeCase;
import com.vellelia.myerp.web.util.json.JSONConverter;
import com.vellelia.myerp.web.util.json.JScript;
import com.vellelia.myerp.web.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 为Json生成字符串的数据类型格式
 */
public abstract class JsonValueFormatter {
	/**
	 * Per-class formatters are looked up by the exact runtime class, not by superclass. No entries
	 * are added here, so with an empty map every unmatched value falls through to toString.
	 */
	private static Map typeCases = new HashMap();

	JsonValueFormatter() {
	}

	public abstract String formatMap(Map data);

	protected abstract String formatArray(Object data);

	protected final String formatValue(Object data) {
		// Blank or null input returns null before any type test runs.
		if (StringUtil.isBlankOrNull(data))
			return null;
		if (JsonUtil.isArray(data))
			return formatArray(data);
		if (JsonUtil.isMap(data))
			return formatMap((Map) data);

		if (data instanceof Mixed)
			return ((Mixed) data).toString();

		if (JsonUtil.isBool(data))
			return ((Boolean) data).toString();

		if (JsonUtil.isNumber(data)) {
			Number num = (Number) data;
			if (num == null)
				return "";
			return String.valueOf(num);
		}

		if (JsonUtil.isString(data)) {
			String s = (String) data;
			if (StringUtil.isBlankOrNull(s))
				return "''";
			// Strings are escaped and then wrapped in single quotes, so abc becomes 'abc'.
			return "'" + JsonUtil.toSafeJson(s) + "'";
		}

		if (JsonUtil.isJSONConverter(data))
			return ((JSONConverter) data).toJson();

		if (JsonUtil.isJScript(data))
			return ((JScript) data).toString();
		TypeCase tc = findTypeCase(data.getClass());
		if (tc != null)
			return tc.typeCase(data);

		return data.toString();
	}

	private static TypeCase findTypeCase(Class type) {
		return (TypeCase) typeCases.get(type);
	}

}
