package unnamed;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

/**
 * Background thread of a BillViewerChildPanel: loads the layer tree of the panel's meta key, lays
 * it out and hands it to the panel's diagram.
 */
final class LayoutThread extends Thread {
	private BillViewerChildPanel panel;

	LayoutThread(BillViewerChildPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		TreeLayouter2 layouter = new TreeLayouter2();
		LayerTreeBuilder.loadLayerTree(layouter, this.panel.metaKey);
		TreeNode2 root = layouter.root;
		if (root != null) {
			layouter.computeLayout(root);
			// The root's slot starts at the left edge; its box is centred in it like the others.
			root.count = 0;
			root.startOffset = root.flags - 120 >> 1;
			root.endOffset = root.depth * 240 + 5;
			root.prevIndex = 120;
			root.nextIndex = 100;
			layouter.maxX = Math.max(layouter.maxX, root.startOffset + root.prevIndex);
			layouter.maxY = Math.max(layouter.maxY, root.endOffset + root.nextIndex);
			layouter.positionNodes(root);
		}
		final DiagramPanel2 diagram = this.panel.contentPane;
		final Dimension size = new Dimension(layouter.maxX + 5, layouter.maxY + 5);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				diagram.model = layouter;
				diagram.preferredSize = size;
				diagram.revalidate();
				diagram.repaint();
			}
		});
	}
}
