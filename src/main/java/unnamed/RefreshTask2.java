/*
 * Timer task that calls confirmSaveAndReset on its PlanModelPanel each time it runs, on the
 * timer's thread rather than the Swing event thread.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask
{

	private PlanModelPanel owner;

	RefreshTask2(PlanModelPanel owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.confirmSaveAndReset();
	}

}
