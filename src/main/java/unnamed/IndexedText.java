/*
 * Holds a text and a public index, and toString returns only the text.
 */
package unnamed;

public final class IndexedText {
	private String text = null;
	public int index = -1;
	
	public IndexedText(String text, int index) {
		this.text = text;
		this.index = index;
	}

	public final String toString() {
		return this.text;
	}

}
