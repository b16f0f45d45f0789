/*
 * Runnable that, when run, has the listener's owner refresh its participator table.
 */
package unnamed;

final class OwnerRefreshTask implements Runnable {
	// 在构造产生Task的时候，就对象就要传进来。
	private DeferredItemListener owner;
	OwnerRefreshTask(DeferredItemListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.owner.refreshParticipatorTable();
	}
}
