/*
 * Mutable holder for two untyped public values, both null after construction.
 */
package unnamed;

public final class ValuePair2
{
	public Object first;
	public Object second;

	ValuePair2() {
		this.first = null;
		this.second = null;
	}
}
