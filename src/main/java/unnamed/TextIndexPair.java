/*
 * A plain mutable pair of a text and an integer index, with public fields.
 */
package unnamed;

public final class TextIndexPair {

	public String text;
	public int index;

	public TextIndexPair(String text, int index) {
		this.text = text;
		this.index = index;
	}
}
