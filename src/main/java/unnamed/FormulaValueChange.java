package unnamed;

/**
 * A rewritten formula of a formula container, kept for undo and redo: the formula index in the
 * container, the formula before the rewrite (newValue, which FormulaChangeTracker.apply writes back
 * when a command is undone) and after it (oldValue, which rollback writes when the command runs).
 */
final class FormulaValueChange {
	final int index;
	final Object oldValue;
	final Object newValue;

	FormulaValueChange(int index, Object newValue, Object oldValue) {
		this.index = index;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
