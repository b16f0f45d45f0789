/*
 * Holds two public, mutable strings set together by its constructor.
 */
package unnamed;

public final class StringPair {
	public String first = "";
	public String second = "";

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
