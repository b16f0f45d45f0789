/*
 * Tracks which tree row is under the mouse. On each move it stores that row index in the tree's
 * pendingRow and repaints only when the index changes, so motion within one row causes no repaint.
 * Drag events are ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.common.MultiSelectTree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public final class TreeRowHoverListener implements MouseMotionListener {
	private MultiSelectTree tree;

	public TreeRowHoverListener(final MultiSelectTree tree) {
		super();
		this.tree = tree;
	}

	@Override
	public final void mouseDragged(final MouseEvent event) {
	}

	@Override
	public final void mouseMoved(final MouseEvent event) {
		final int x = event.getX();
		final int y = event.getY();
		final int pend = this.tree.getRowForLocation(x, y);
		if (pend != this.tree.pendingRow) {
			this.tree.pendingRow = pend;
			this.tree.repaint();
		}
	}

	/**
	 * The marker byte is ignored, so this constructor behaves exactly like the single-argument
	 * one.
	 */
	public TreeRowHoverListener(final MultiSelectTree tree, final byte marker) {
		this(tree);
	}
}
