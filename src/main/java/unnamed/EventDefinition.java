package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The events of a cell: a formula per event name, in the order they were added. Shown in the
 * property table as "name=formula" entries separated by ";".
 */
public final class EventDefinition {
	private final LinkedHashMap<String, String> formulas = new LinkedHashMap<String, String>();

	public EventDefinition() {
	}

	public EventDefinition(EventDefinition source) {
		if (source != null) {
			this.formulas.putAll(source.formulas);
		}
	}

	/** A blank formula removes the event. */
	public final void setFormula(String event, String formula) {
		if (formula == null || formula.trim().length() == 0) {
			this.formulas.remove(event);
		} else {
			this.formulas.put(event, formula);
		}
	}

	public final String getFormula(String event) {
		return this.formulas.get(event);
	}

	public final Map<String, String> getFormulas() {
		return this.formulas;
	}

	public final void clear() {
		this.formulas.clear();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> it = this.formulas.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
