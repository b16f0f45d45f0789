package unnamed;

/**
 * Where the tree node of a grid row is drawn: row is the indent of the node's handle and column
 * the left edge of the node's text, both in pixels.
 */
public final class Position2 {
	public int row;
	public int column;
}
