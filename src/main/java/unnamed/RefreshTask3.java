/*
 * Runs a refresh on the listener's owner, reading the target, source and mode when it runs.
 */
package unnamed;

final class RefreshTask3 implements Runnable {
	
	private PropertyTableListenerImpl2 owner;

	@Override
	public final void run() {
		owner.owner.refresh(owner.owner.refreshTarget, owner.owner.refreshSource, owner.owner.refreshMode);
	}

	RefreshTask3(PropertyTableListenerImpl2 listener) {
		owner = listener;
	}
	
}
