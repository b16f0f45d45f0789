package unnamed;

final class RefreshTask implements Runnable
{
	private PropertyTableListener4 owner;

	RefreshTask(PropertyTableListener4 parent)
	{
		this.owner = parent;
	}

	/**
	 * Reads the host fields when it runs, not when it is created, so it sees their latest values.
	 */
	public final void run()
	{
		this.owner.host.refreshEditor(this.owner.host.pluginDfn, this.owner.host.dfn, this.owner.host.metaform,
				this.owner.host.currentNode, this.owner.host.key, true);
	}
}
