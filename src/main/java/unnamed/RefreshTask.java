/*
 * Runnable that calls showProperties on the owner's host with that host's own form, node, holders
 * and notifier, and a final flag of true.
 */
package unnamed;

final class RefreshTask implements Runnable
{
	private PropertyTableListener4 owner;

	RefreshTask(PropertyTableListener4 parent)
	{
		this.owner = parent;
	}

	public final void run()
	{
		this.owner.host.showProperties(this.owner.host.billForm, this.owner.host.designNode, this.owner.host.headHolder,
				this.owner.host.bodyHolder, this.owner.host.statusNotifier, true);
	}
}
