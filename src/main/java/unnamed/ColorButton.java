/*
 * Button drawn by a ColorButtonUI that starts with a white background. setBackground only passes
 * the color on to the superclass.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.ColorButtonUI;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;

/**
 * 用于颜色设置的按钮
 */

final class ColorButton extends JYIGOButton {
	
	private ColorButtonUI ui = null;
	
	public ColorButton() {
		super();
		this.ui = new ColorButtonUI();
		this.setUI(this.ui);
		super.setBackground(Color.white);
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
	}
}
