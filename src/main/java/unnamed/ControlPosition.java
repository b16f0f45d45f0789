package unnamed;

/**
 * Saved cell position of a form control: column, row and the spans.
 */
public final class ControlPosition {
	public int left;
	public int top;
	public int columnSpan;
	public int rowSpan;

	public ControlPosition(int left, int top, int columnSpan, int rowSpan) {
		this.left = left;
		this.top = top;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}
}
