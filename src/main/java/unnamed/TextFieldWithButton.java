/*
 * A composite control of a text field with a "..." button to its right, arranged by
 * ThreeSectionLayout. Background and foreground changes are passed on to the text field, and the
 * foreground is read back from it. Painting, UI installation, layout, validation and repaint are
 * skipped while App.canPaint() is false. PROTOTYPE is built when the class loads and its
 * foreground is copied into fgcolor.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOComponent;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

/**
 * 界面自定义控件
 */
@SuppressWarnings("serial")
public final class TextFieldWithButton extends JYIGOComponent {
	private boolean editable = false;
	private int columns = 0;
	private JYIGOTextField textField = null;
	private JYIGOButton browseButton = null;
	private ThreeSectionLayout layout = null;

	/**
	 * The static block reads the foreground of this shared instance into fgcolor, which
	 * getForeground returns until textField is assigned.
	 */
	public static final TextFieldWithButton PROTOTYPE = new TextFieldWithButton();
	/**
	 * Returned by getForeground only while textField is still null, that is before the constructor
	 * assigns it.
	 */
	static private Color fgcolor;

	static {
		PROTOTYPE.getBackground();
		fgcolor = PROTOTYPE.getForeground();
		PROTOTYPE.getFont();
	}

	public TextFieldWithButton() {
		textField = new JYIGOTextField();
		browseButton = new JYIGOButton("...");
		add(textField);
		add(browseButton);

		layout = new ThreeSectionLayout(this, false, true);
		layout.setMainComponent(textField);
		layout.setRightComponent(browseButton);

		this.setLayout(layout);
	}

	@Override
	public final void setBackground(Color color) {
		super.setBackground(color);
		// textField is null while the superclass constructor runs, and that constructor may
		// already call these setters.
		if (textField != null)
			textField.setBackground(color);
	}

	@Override
	public final void setForeground(Color color) {
		super.setForeground(color);
		if (textField != null)
			textField.setForeground(color);
	}

	@Override
	public final void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
	}

	@Override
	public final void setBounds(int x, int y, int width, int height) {
		// Lays out immediately through super.doLayout, which does not go through the canPaint
		// check of this class's doLayout override.
		super.setBounds(x, y, width, height);
		super.doLayout();
	}

	// 设置代理控件textField的文本
	public final void setText(String text) {
		// No null check: textField is always assigned once construction has finished.
		textField.setText(text);
	}

	@Override
	public final Color getForeground() {
		// Reports the text field's color so that it matches what setForeground forwarded.
		if (textField != null) {
			return textField.getForeground();
		}
		return fgcolor;
	}

	/********************************************************
	 * 以下的方法在不允许绘制时不执行
	 *********************************************************/
	@Override
	public final void setUI(ComponentUI ui) {
		if (!App.canPaint()) {
			return;
		}
		super.setUI(ui);
	}

	@Override
	public final void updateUI() {
		if (!App.canPaint()) {
			return;
		}
		super.updateUI();
	}

	@Override
	public final void doLayout() {
		if (!App.canPaint()) {
			return;
		}
		super.doLayout();
	}

	@Override
	public final void validate() {
		if (!App.canPaint()) {
			return;
		}
		super.validate();
	}

	@Override
	public final void repaint() {
		if (!App.canPaint()) {
			return;
		}
		super.repaint();
	}

}
