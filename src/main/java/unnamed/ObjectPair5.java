/*
 * Holds two untyped public values, both null at first; only code in this package can create one.
 */
package unnamed;

public final class ObjectPair5 {
	public Object first;
	public Object second;

	ObjectPair5() {
		this.first = null;
		this.second = null;
	}
}
