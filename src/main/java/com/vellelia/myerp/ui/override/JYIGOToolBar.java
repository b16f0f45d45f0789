package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JToolBar;

/**
 * 当应用不能绘制时，跳过监听器注册、布局和绘制的工具栏
 */
public class JYIGOToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public JYIGOToolBar() {
		super();
		if (!App.canPaint()) {
			// Stays null for the toolbar's lifetime when painting is off. The guarded overrides
			// below never touch it in that case.
			this.listenerList = null;
		}
	}

	public JYIGOToolBar(String name) {
		super(name);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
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

	/**
	 * Because validate, revalidate and doLayout are also skipped, no layout work runs for the
	 * toolbar while painting is off.
	 */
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
		if (!App.canPaint())
			return;
		super.updateUI();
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
