package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreeModel;

/**
 * Unlike the toggle button and toolbar, the tree keeps its listenerList, so model and selection
 * listeners still register when painting is off. Only mouse listeners are dropped.
 */
public class JYIGOTree extends JTree {
	private static final long serialVersionUID = 1L;
	public JYIGOTree() {
		super();
	}

	public JYIGOTree(TreeModel newModel) {
		super(newModel);
	}
	
	public int getRowCount() {
		TreeUI ui = getUI();
		// A tree with no UI delegate reports zero rows.
		return (ui != null) ? ui.getRowCount(this) : 0;
	}
	
	public void addMouseMotionListener(MouseMotionListener l) {
		if (!App.canPaint())
			return;
		super.addMouseMotionListener(l);
	}
	
	public void addMouseListener(MouseListener l) {
		if (!App.canPaint())
			return;
		super.addMouseListener(l);
	}
	
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		if (!App.canPaint())
			return JYIGOComponent.noListeners(listenerType);
		return super.getListeners(listenerType);	
	}
	
	public void doLayout() {
		if (!App.canPaint())
			return;
		super.doLayout();
	}

	public void invalidate() {
		if (!App.canPaint())
			return;
		super.invalidate();
	}

	public void revalidate() {
		if (!App.canPaint())
			return;
		super.revalidate();
	}
	
	public void validate() {
		if (!App.canPaint())
			return;
		super.validate();
	}
	
	public void updateUI() {
		if(App.canPaint()) {
			super.updateUI();
		} else {
			// Row counts and other queries go through the UI delegate, so one is still installed.
			// Only the renderer and editor refresh and the invalidate done by the full update are
			// skipped.
			setUI((TreeUI)UIManager.getUI(this));
		}
	}
	
	public void paintComponent(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintComponent(g);
	}

	public void paintComponents(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintComponents(g);
	}
	
	public void paint(Graphics g) {
		if (!App.canPaint())
			return;
		super.paint(g);
	}
	
	public void repaint(long tm, int x, int y, int width, int height) {
		if (!App.canPaint())
			return;
		super.repaint(tm, x, y, width, height);
	}
	
}
