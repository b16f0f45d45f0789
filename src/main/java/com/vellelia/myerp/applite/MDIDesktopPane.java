/*
 * Desktop background panel that holds one content pane filling its whole area. paint draws the
 * background image stretched to the panel size, or fills with the background colour when no image
 * is set, then paints the children. Painting is skipped entirely while App.canPaint is false.
 * initContentPane must be called before getContentPane returns anything but null.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MDIDesktopPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until initContentPane runs.
	 */
	private JPanel contentPane = null;

	public MDIDesktopPane(Image backImage) {
		super();

		_backImage = backImage;
		setLayout(new MDIDesktopLayout());
	}

	public void initContentPane() {
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		// CENTER is a String constraint, so this plain LayoutManager receives the pane through
		// addLayoutComponent and sizes it; an add without a String constraint would not register
		// it.
		add(contentPane, BorderLayout.CENTER);
	}

	public JPanel getContentPane() {
		return contentPane;
	}

	private Image _backImage = null;

	public void setBackImage(Image image) {
		_backImage = image;
	}

	/**
	 * The whole paint is replaced: border and paintComponent are not drawn, only the background
	 * and the children.
	 */
	public void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		if (_backImage != null) {
			g.drawImage(_backImage, 0, 0, w, h, null);
		} else {
			// The previous colour is restored so the children paint with the colour the Graphics
			// had on entry.
			Color oldColor = g.getColor();
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
			g.setColor(oldColor);
		}
		super.paintChildren(g);
	}

	class MDIDesktopLayout implements LayoutManager {

		/**
		 * Tracks only the last component added; a second add replaces it, and the layout then
		 * sizes only that one.
		 */
		private Component _comp = null;
		private Dimension Zero = new Dimension(0, 0);

		public MDIDesktopLayout() {
			super();
		}

		public void addLayoutComponent(String name, Component comp) {
			_comp = comp;
		}

		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			if (_comp != null) {
				_comp.setBounds(0, 0, width, height);
			}
		}

		public Dimension minimumLayoutSize(Container parent) {
			// Returns a copy so a caller changing the result cannot alter the shared zero size.
			return _comp != null ? _comp.getMinimumSize() : new Dimension(Zero);
		}

		public Dimension preferredLayoutSize(Container parent) {
			return _comp != null ? _comp.getPreferredSize() : new Dimension(Zero);
		}

		public void removeLayoutComponent(Component comp) {
			// Any removal clears the tracked component, whether or not it was the one removed.
			_comp = null;
		}

	}
}
