/*
 * Pairs display text, returned by toString for list display, with a public label; the dialog
 * argument is ignored.
 */
package unnamed;

public final class LabeledValue {
	private String text = null;
	public String label = null;

	public LabeledValue(ExpressionInputDialog2 dialog, String value, String label) {
		this.text = value;
		this.label = label;
	}

	@Override
	public final String toString() {
		return this.text;
	}
}
