package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;

/**
 * One dictionary entry listed by the wage expression dialog: its id or code, name, tree level
 * and location index (used for sorting). Shown by its name.
 */
public final class DictionaryItem {
	public Object value;
	public String name;
	public int level;
	public int locationIndex;
	final WageExpressionInputDialog owner;

	public DictionaryItem(WageExpressionInputDialog owner, Object value, String name, int level) {
		this.owner = owner;
		this.value = value;
		this.name = name;
		this.level = level;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
