/*
 * Pairs an id with a display label; toString yields the id, not the label.
 */
package unnamed;

final class LabelHolder {
	private String text = null;
	public String displayText = null;

	public LabelHolder(String anId, String aLabel) {
		this.text = anId;
		this.displayText = aLabel;
	}

	public final String toString() {
		return this.text;
	}
}
