/*
 * A UI expression function that returns a column value for the current shape of the
 * PlanDiagramPanel held in the context. It scans the panel's extraShapes maps in order and returns
 * the first value whose tag matches the current shape's tag, or null.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

import java.util.Hashtable;

final class TagLookupFunction implements IBaseUIFunctionImpl {
	TagLookupFunction(UIFunctionRegistry2 outer, byte unused) {
		this(outer);
	}

	private TagLookupFunction(UIFunctionRegistry2 outer) {
	}

	public final Object eval(UIExpContext ctx, String funcName, Object[] params) {
		PlanDiagramPanel ui = (PlanDiagramPanel) ctx.getContext(1);
		// The key is upper-cased, so it matches only map keys stored in upper case.
		String columnName = params[0].toString().toUpperCase();
		PlanDiagramPanel _ui = ui;

		for (int i = 0; i < _ui.extraShapes.size(); ++i) {
			Hashtable<String, String> map = (Hashtable) _ui.extraShapes.get(i);
			// A map that has TAG is matched on TAG alone; only maps without it are tried on TAG1
			// and TAG2 joined by a hyphen, so A and B match the tag a-b, ignoring case.
			if (map.containsKey("TAG")) {
				if (map.get("TAG").equalsIgnoreCase(_ui.currentShape.tag) && map.containsKey(columnName)) {
					return (String) map.get(columnName);
				}
			} else if (map.containsKey("TAG1") && map.containsKey("TAG2")
					&& (map.get("TAG1") + "-" + map.get("TAG2")).equalsIgnoreCase(_ui.currentShape.tag)
					&& map.containsKey(columnName)) {
				return (String) map.get(columnName);
			}
		}

		// Reached when no map matches or the matching map lacks the column.
		return null;
	}
}
