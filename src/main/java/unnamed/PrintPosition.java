package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;

/**
 * Position of a print append item in print units: its edges, the item it belongs to and its
 * order. Also carries the reference values of an align command (offsets, gap and start point).
 */
public final class PrintPosition {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public Integer order;
	public AppendInfo appendInfo;
	public AppendInfo info;
	public int rightOffset;
	public int bottomOffset;
	public int gap;
	public int startLeft;
	public int startTop;

	public PrintPosition() {
	}

	/**
	 * A snapshot of the item's present edges.
	 */
	public PrintPosition(AppendInfo appendInfo) {
		this.appendInfo = appendInfo;
		this.info = appendInfo;
		this.left = appendInfo.getLeft();
		this.top = appendInfo.getTop();
		this.right = appendInfo.getRight();
		this.bottom = appendInfo.getBottom();
	}
}
