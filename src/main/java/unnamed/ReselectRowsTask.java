package unnamed;

/**
 * Selects the given rows of the form catalog tree again once the reloaded tree has been laid out.
 */
final class ReselectRowsTask implements Runnable {
	private int[] rows;
	private FormCatalogNode owner;

	ReselectRowsTask(FormCatalogNode owner, int[] rows) {
		this.owner = owner;
		this.rows = rows;
	}

	@Override
	public final void run() {
		this.owner.tree.setSelectionRows(this.rows);
	}
}
