package unnamed;

/**
 * Mutable holder of three ints, each zero until set.
 */
public final class IntTriple {
	public int first = 0;

	public int second = 0;

	public int third = 0;

	// the third argument is not stored
	public IntTriple(int first, int second, int unused, int third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
