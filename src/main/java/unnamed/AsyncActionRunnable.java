/*
 * Wraps a DicComboBrowseAction so that its applySelectedValue call runs as a named RunnableNoThrow
 * task.
 */
package unnamed;

import com.vellelia.myerp.debug.RunnableNoThrow;

import java.awt.event.ActionEvent;

final class AsyncActionRunnable extends RunnableNoThrow {
	private ActionEvent event;
	private DicComboBrowseAction target;

	AsyncActionRunnable(DicComboBrowseAction target, String name, ActionEvent event) {
		super(name);
		this.target = target;
		this.event = event;
	}

	/**
	 * The entry point called through RunnableNoThrow; it only invokes applySelectedValue on the
	 * stored action.
	 */
	public final void runNoThrows() {
		DicComboBrowseAction target = this.target;
		DicComboBrowseAction action = target;
		ActionEvent actionEvent = this.event;
		target = this.target;
		target.applySelectedValue();
	}
}
