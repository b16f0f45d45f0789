package unnamed;

public final class ObjectPair12 {
	/**
	 * The first object in the pair.
	 */
	public Object first = null;

	/**
	 * The second object in the pair.
	 */
	public Object second = null;

	ObjectPair12() {
	}
}
