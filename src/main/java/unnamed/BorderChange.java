package unnamed;

/**
 * Border change of one print cell, kept for undo: the cell position and its old and new border
 * and border style strings.
 */
final class BorderChange {
	final IntPair2 position;
	final String oldBorder;
	final String newBorder;
	final String oldStyle;
	final String newStyle;

	BorderChange(IntPair2 position, String oldBorder, String newBorder, String oldStyle, String newStyle) {
		this.position = position;
		this.oldBorder = oldBorder;
		this.newBorder = newBorder;
		this.oldStyle = oldStyle;
		this.newStyle = newStyle;
	}
}
