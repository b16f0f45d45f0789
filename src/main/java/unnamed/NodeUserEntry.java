/*
 * Mutable selection holder: row and column start at -1, flags at 0.
 */
package unnamed;

public final class NodeUserEntry
{
	public int selectedRow = -1;

	public int flags = 0;

	public int selectedCol = -1;
}
