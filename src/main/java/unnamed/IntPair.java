/*
 * Mutable pair of ints with public fields, both starting at zero.
 */
package unnamed;

final class IntPair
{
	public int first = 0;
	public int second = 0;
}
