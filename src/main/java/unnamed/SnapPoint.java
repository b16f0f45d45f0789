package unnamed;

/**
 * Where a dragged node or resize edge snaps to: the snapped x and y (-1 for none) and which edge
 * or centre line of the node each one is aligned with.
 */
public final class SnapPoint {
	public int x;
	public int y;
	public int xAlign;
	public int yAlign;

	public SnapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
