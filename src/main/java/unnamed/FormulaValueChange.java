package unnamed;

/**
 * A rewritten formula of a formula container, kept for undo and redo: the formula index in the
 * container and the formula object before and after the rewrite.
 */
final class FormulaValueChange {
	final int index;
	final Object oldValue;
	final Object newValue;

	FormulaValueChange(int index, Object oldValue, Object newValue) {
		this.index = index;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
