package unnamed;

final class UndoRunnable implements Runnable
{
	private FocusVetoListener owner;

	UndoRunnable(FocusVetoListener owner1)
	{
		this.owner = owner1;
	}

	/**
	 * Calls undo on the owner's docking pane; owner must not be null.
	 */
	public final void run()
	{
		owner.dockingPane.activateFocusOwner();
	}
}
