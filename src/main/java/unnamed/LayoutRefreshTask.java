/*
 * Task that switches its ModeTabPanel back to mode 0 and then lays it out again.
 */
package unnamed;

import com.vellelia.myerp.debug.RunnableThrow;

final class LayoutRefreshTask extends RunnableThrow {
	private ModeTabPanel target;

	LayoutRefreshTask(ModeTabPanel parent, String title) {
		super(title);
		target = parent;
	}

	@Override
	public final void runThrows() {
		target.showMode(0);
		target.doLayout();
	}
}
