/*
 * Writes maps and arrays as JSON-like text, formatting each value with the inherited formatValue.
 * Map keys are written as they are, without quotes.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class JsonSerializer extends JsonValueFormatter {
    @Override
    public final String formatMap(Map map) {
        StringBuffer buffer = new StringBuffer("{");
        for (String key : (Set<String>) map.keySet()) {
            String formatted;
            // Drops entries whose formatted value is blank, null or "''". A comma is added only
            // after the first written entry (buffer longer than "{"), so {a:1,b:2} never gets a
            // leading or trailing comma.
            if (StringUtil.isBlankOrNull(formatted = this.formatValue(map.get(key))) || formatted.equals("''")) continue;
            if (buffer.length() > 1) {
                buffer.append(",");
            }
            buffer.append(key);
            buffer.append(":");
            buffer.append(formatted);
        }
        buffer.append("}");
        return buffer.toString();
    }

    @Override
    public final String formatArray(Object object) {
        Object[] elements;
        // Accepts an object array or a Collection. Any other object is cast to Collection.
        if (!object.getClass().isArray()) {
            elements = ((Collection)object).toArray();
        } else {
            elements = (Object[])object;
        }
        int length;
        // An empty array or collection formats as null rather than "[]".
        if ((length = elements.length) == 0) {
            return null;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("[");
        for (int i = 0; i < length; ++i) {
            buffer.append(this.formatValue(elements[i]));
            if (i == elements.length - 1) break;
            buffer.append(",");
        }
        buffer.append("]");
        return buffer.toString();
    }
}
