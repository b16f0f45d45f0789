/*
 * Passes every breakpoint change, whether an add, a remove, a remove-all or the skip-all toggle,
 * to the owning BreakPointPanel, which rebuilds its tree each time. The point or flag passed in is
 * ignored.
 */
package unnamed;

import com.vellelia.myerp.debug.IBreakPointChangeListener;

final class BreakPointChangeAdapter implements IBreakPointChangeListener {
	private BreakPointPanel owner;

	BreakPointChangeAdapter(final BreakPointPanel designPane) {
		this.owner = designPane;
	}

	@Override
	public final void addBreakPoint(final AbstractConfigItem point) {
		owner.rebuildTree();
	}

	@Override
	public final void removeBreakPoint(final AbstractConfigItem point) {
		owner.rebuildTree();
	}

	@Override
	public final void removeAll() {
		owner.rebuildTree();
	}

	@Override
	public final void SkipAllBreakPointChanged(final boolean skip) {
		owner.rebuildTree();
	}
}
