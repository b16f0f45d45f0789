/*
 * Lays out a container by stretching the debugger's scroll pane over the parent's whole current
 * area, and reports a fixed 100x100 preferred size and 10x10 minimum size.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ExpDebugger;

public final class DebuggerLayoutManager implements java.awt.LayoutManager {

	public DebuggerLayoutManager(ExpDebugger debugger) {
		this.debugger = debugger;
	}



	/**
	 * No per-component state is kept, since layout only ever positions the scroll pane.
	 */
	@Override
	public final void addLayoutComponent(String s, java.awt.Component component) {
	}

	@Override
	public final void removeLayoutComponent(java.awt.Component component) {
	}

	@Override
	public final java.awt.Dimension preferredLayoutSize(java.awt.Container parent) {
		return new java.awt.Dimension(100,100);
	}

	@Override
	public final java.awt.Dimension minimumLayoutSize(java.awt.Container parent) {
		return new java.awt.Dimension(10,10);
	}

	@Override
	public final void layoutContainer(java.awt.Container parent) {
		// Uses the parent's actual size rather than a preferred one, so the scroll pane follows
		// every resize; insets are not subtracted.
		java.awt.Dimension preferredSize = parent.getSize();
		debugger.scrollPane.setBounds(0,0,preferredSize.width,preferredSize.height);
	}



	private ExpDebugger debugger;

}
