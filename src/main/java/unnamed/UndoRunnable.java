/*
 * Runnable that activates the focus owner of its owner's docking pane when run.
 */
package unnamed;

final class UndoRunnable implements Runnable
{
	private FocusVetoListener owner;

	UndoRunnable(FocusVetoListener owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.dockingPane.activateFocusOwner();
	}
}
