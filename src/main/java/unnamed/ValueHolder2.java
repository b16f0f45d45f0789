/*
 * Mutable pair of an index, which is -1 when unset, and a value, which is null when unset.
 */
package unnamed;

public final class ValueHolder2 {
	public int index = -1;
	public Object value = null;
}
