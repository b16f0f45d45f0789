/*
 * Opens the stored SourceFileInfo through PerspectiveManager.instance.openFormPane when run; any
 * Throwable is printed, not propagated.
 */
package unnamed;

final class AsyncTaskRunnable implements Runnable {
	private SourceFileInfo task;

	AsyncTaskRunnable(JavaSourceTreeNode unused, SourceFileInfo info) {
		this.task = info;
	}

	@Override
	public final void run() {
		// A null info makes run a no-op.
		if(this.task != null) {
			try {
				PerspectiveManager.instance.openFormPane(this.task, true, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}
}
