/*
 * Pairs a title with a subtitle for display; toString joins them as "title | subtitle", and the
 * dialog argument is not kept.
 */
package unnamed;

public final class TitledValue {

	private String subtitle = null;
	public String title = null;

	public TitledValue(ExpressionAssistDialog dialog, String title, String subTitle) {
		this.subtitle = subTitle;
		this.title = title;
	}

	@Override
	final public String toString() {
		return this.title + " | " + this.subtitle;
	}
}
