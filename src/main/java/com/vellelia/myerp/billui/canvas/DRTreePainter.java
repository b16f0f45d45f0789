package com.vellelia.myerp.billui.canvas;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import com.vellelia.myerp.billform.intf.IUnitListener;

/**
 * Paints the nodes of a data relation tree. A double click on a node other than the current
 * one tells the unit listener to go to that level item.
 */
public class DRTreePainter extends JComponent {

	private static final long serialVersionUID = 1L;

	/** the control type the painter shows */
	private final UnitDataRelation unitType;

	private final IUnitListener itemListener;

	private ModelDRTreeModel model;

	public DRTreePainter(UnitDataRelation unitType, IUnitListener itemListener) {
		this.unitType = unitType;
		this.itemListener = itemListener;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2 || model == null) {
					return;
				}
				ModelDRTreeNode node = model.findNode(e.getX(), e.getY());
				if (node == null || node == model.getCurrent() || node.getLayerItemKey() == null
						|| DRTreePainter.this.itemListener == null) {
					return;
				}
				try {
					model.push(new DRLevelItem(model.getCurLayerItemKey(), model.getCurID(), model.getCurCode(),
							model.getCurName()));
					DRTreePainter.this.itemListener.unitOnChanged(DRTreePainter.this, node.getText(),
							new DRLevelItem(node.getLayerItemKey(), node.getDictID(), node.getDictCode(), node.getDictName()));
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public void setModel(ModelDRTreeModel model) {
		this.model = model;
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		ModelDRTreeNode root = model == null ? null : model.getRoot();
		if (root == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(root.getWidthIncludeChild(), maxBottom(root));
	}

	private static int maxBottom(ModelDRTreeNode node) {
		int bottom = node.getY() + node.getHeight();
		for (int i = 0; i < node.getChildSize(); i++) {
			bottom = Math.max(bottom, maxBottom(node.getChildAt(i)));
		}
		return bottom;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (model != null && model.getRoot() != null) {
			paintNode(g, model.getRoot());
		}
	}

	private static void paintNode(Graphics g, ModelDRTreeNode node) {
		node.paint(g);
		for (int i = 0; i < node.getChildSize(); i++) {
			paintNode(g, node.getChildAt(i));
		}
	}
}
