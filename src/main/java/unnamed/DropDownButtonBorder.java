/*
 * Supplies a border for drop-down buttons that paints nothing and reserves no space around the
 * button.
 */
package unnamed;

import com.vellelia.myerp.billui.JDropDownButton;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * 下拉菜单按钮使用的空Border类, 不绘制内容且不占边距
 */ 
public final class DropDownButtonBorder extends AbstractBorder{
	private int thickness = 0;
	
	/**
	 * The button argument is not stored, so every instance behaves the same.
	 */
	public DropDownButtonBorder(JDropDownButton btn) {
		super();
	}

	/*
	 *  (non-Javadoc)
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	}


	/* (non-Javadoc)
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	@Override
	public final Insets getBorderInsets(Component c) {
		// All four insets are zero, so the border takes no room from the button's content.
		return new Insets(0, 0, 0, 0);
	}

}
