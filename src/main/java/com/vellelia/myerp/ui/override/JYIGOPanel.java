/*
 * A JPanel under the App.canPaint() gate, except that layout() lays out a BillSplitLayout panel
 * whether or not painting is allowed. With painting off, the constructors drop the listener list,
 * mouse listeners are not registered, getListeners returns an empty array, and invalidate,
 * revalidate, validate, updateUI, painting and both repaint forms do nothing. Layout runs from
 * doLayout into layout, where the gate and the BillSplitLayout exception sit together.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.billform.split.BillSplitLayout;
import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JPanel;

public class JYIGOPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public JYIGOPanel() {
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOPanel(LayoutManager2 layout) {
		super(layout);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOPanel(LayoutManager layout) {
		super(layout);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
		if (App.canPaint())
			super.addMouseMotionListener(l);
	}

	@Override
	public void addMouseListener(MouseListener l) {
		if (App.canPaint())
			super.addMouseListener(l);
	}

	@Override
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		if (App.canPaint()) {
			return super.getListeners(listenerType);
		} else {
			return JYIGOComponent.noListeners(listenerType);// listenerList可能为null，返回空数组
		}
	}

	/**
	 * BillSplitLayout 无论能否绘制都要执行布局
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void layout() {
		// With painting on, super.layout() already runs the layout manager; for a BillSplitLayout
		// panel the block below then runs it once more.
		if (App.canPaint()) {
			super.layout();
		}
		LayoutManager layoutMgr = this.getLayout();
		// A null layout manager, or any type other than BillSplitLayout, means nothing is laid out
		// here while painting is off.
		if (layoutMgr != null) {
			if (layoutMgr instanceof BillSplitLayout) {
				layoutMgr.layoutContainer(this);
			}
		}
	}

	@Override
	public void doLayout() {
		// Left ungated because Container.doLayout() calls layout(), and the gating lives there so
		// a BillSplitLayout panel still gets laid out.
		super.doLayout();
	}

	@Override
	public void invalidate() {
		if (App.canPaint())
			super.invalidate();
	}

	@Override
	public void revalidate() {
		if (App.canPaint())
			super.revalidate();
	}

	@Override
	public void validate() {
		if (App.canPaint())
			super.validate();
	}

	@Override
	public void updateUI() {
		if (App.canPaint())
			super.updateUI();
	}

	@Override
	public void paintComponent(Graphics g) {
		if (App.canPaint())
			super.paintComponent(g);
	}

	@Override
	public void paintComponents(Graphics g) {
		if (App.canPaint())
			super.paintComponents(g);
	}

	@Override
	public void paint(Graphics g) {
		if (App.canPaint())
			super.paint(g);
	}

	@Override
	public void repaint() {
		if (App.canPaint())
			super.repaint();
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (App.canPaint())
			super.repaint(tm, x, y, width, height);
	}
}
