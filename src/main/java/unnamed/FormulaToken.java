package unnamed;

/**
 * A piece of a report formula: kind 0 is a name (a cell address when shiftable is set), kind 1
 * the text between names.
 */
public final class FormulaToken {
	public final String text;
	public final int kind;
	public final boolean shiftable;

	public FormulaToken(String text, int kind, boolean shiftable) {
		this.text = text;
		this.kind = kind;
		this.shiftable = shiftable;
	}
}
