/*
 * Renders a combo-like cell as a text field for the value. When painting is enabled, an arrow
 * button sits beside it, arranged by ThreeSectionLayout. Two shared instances are built at class
 * load, and the default colours and font are read from INSTANCE right after it exists. Colour
 * setters are forwarded to the text field. A highlight set through setHighlight is drawn as a
 * corner marker after normal painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.windows.WindowsArrowButton;
import com.vellelia.myerp.ui.override.JYIGOComponent;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import unnamed.ThreeSectionLayout;
import unnamed.CornerMarkerPainter;

public class RendererAutoSearchComboBox extends JYIGOComponent {
	/**
	 * Written only by setHighlight and read only in paint; highlightState is handed to
	 * CornerMarkerPainter unchanged.
	 */
	private boolean highlighted = false;
	private int highlightState = 0;

	// 最终显示的文本控件
	private JYIGOTextField textField = null;

	// 图标控件
	private JButton arrowButton = null;

	/**
	 * Static fields initialise in textual order, so INSTANCE must stay above defaultBackground,
	 * defaultForeground and the static block; otherwise they would read a null reference.
	 */
	public final static RendererAutoSearchComboBox INSTANCE = new RendererAutoSearchComboBox();

	public final static RendererAutoSearchComboBox INSTANCE_CELL = new RendererAutoSearchComboBox();

	public static Color defaultBackground = INSTANCE.getBackground();

	public static Color defaultForeground = INSTANCE.getForeground();

	public static Font DEFAULT_FONT;

	static {
		DEFAULT_FONT = INSTANCE.getFont();
	}

	public RendererAutoSearchComboBox() {
		super();
		// 构建控件
		textField = new JYIGOTextField();
		add(textField);

		// With painting disabled, no arrow button and no layout are installed, and the component
		// holds only the text field.
		if (App.canPaint()) {
			arrowButton = new WindowsArrowButton(SwingConstants.SOUTH);
			arrowButton.setName("ComboBox.arrowButton");
			arrowButton.setRequestFocusEnabled(false);
			arrowButton.setBorderPainted(false);
			arrowButton.setContentAreaFilled(true);

			arrowButton.resetKeyboardActions();
			arrowButton.setInheritsPopupMenu(true);
			add(arrowButton);

			ThreeSectionLayout layout = new ThreeSectionLayout(this, true, false);
			layout.setMainComponent(textField);
			layout.setLeftComponent(arrowButton);
			setLayout(layout);
		}
	}

	public void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
		if (highlighted) {
			Rectangle rect = getBounds();
			CornerMarkerPainter.instance.paintCorner(g, rect, highlightState);
		}
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		// textField is assigned only after super() returns, so any call made during superclass
		// construction finds it null.
		if (textField != null) {
			textField.setBackground(bg);
		}
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (textField != null) {
			textField.setForeground(fg);
		}
	}

	/**
	 * Returns the text field's colour, not the component's own, so defaultForeground holds the
	 * text field's colour.
	 */
	public Color getForeground() {
		return textField.getForeground();
	}

	public final void setHighlight(boolean highlighted, int state) {
		this.highlighted = highlighted;
		this.highlightState = state;
	}

	/**
	 * Lays the children out immediately for the new size, without waiting for a later validate.
	 */
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		super.doLayout();
	}

	final public void setDisplayText(String str) {
		textField.setText(str);
	}
}
