package unnamed;

final class FixedCellMetrics implements CellMetrics {

	private final int[] buffer;

	FixedCellMetrics(DayOfMonthValidator dayofmonthvalidator) {
		this.buffer = (new int[] { 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	public final boolean isFixed() {
		return true;
	}

	public final boolean isVisible() {
		return true;
	}

	public final boolean isResizable() {
		return true;
	}

	public final boolean isMultiLine() {
		return false;
	}

	public final boolean isSelectable() {
		return false;
	}

	public final boolean isEditable() {
		return false;
	}

	public final int getMinWidth() {
		return 0;
	}

	public final int getLeftMargin() {
		return 4;
	}

	public final int getRightMargin() {
		return 4;
	}

	public final int getTopMargin() {
		return 6;
	}

	public final int getBottomMargin() {
		return 6;
	}

	public final int getGap() {
		return 8;
	}

	public final int getFirstIndex() {
		return -1;
	}

	public final int getSecondIndex() {
		return -1;
	}

	public final int getThirdIndex() {
		return -1;
	}

	public final int getFourthIndex() {
		return -1;
	}

	public final int getFifthIndex() {
		return -1;
	}

	public final int getSixthIndex() {
		return -1;
	}

	public final int[] getBufferArray() {
		return this.buffer;
	}

	public final boolean isSkipped(int i) {
		return false;
	}

	public final char getFillChar(int f) {
		return '\0';
	}
}
