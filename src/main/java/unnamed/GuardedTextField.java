/*
 * A text field whose layout, UI installation, validation, repaint and paint calls return with no
 * effect while App.canPaint() is false. When the class loads, its default colours and font are
 * read from the shared instance.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

/**仅在 App.canPaint() 时才进行布局与绘制的文本框
* GuardedTextField
*/
public final class GuardedTextField extends JYIGOTextField
{
	private boolean enabledFlag = false;
	private int paintCounter = 0;
	public final static GuardedTextField instance = new GuardedTextField();
	public static Color defaultBackColor, defaultForeColor;
	public static Font defaultFont;
	/**
	 * The defaults copy whatever the look and feel gave the shared instance when the class loaded.
	 */
	static
	{
		new GuardedTextField();
		defaultBackColor = instance.getBackground();
		defaultForeColor = instance.getForeground();
		defaultFont = instance.getFont();
	}
	public final void doLayout()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.doLayout();
	}
	public final void setUI(ComponentUI ui)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.setUI(ui);
	}
	public final void updateUI()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.updateUI();
	}
	public final void validate()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.validate();
	}
	public final void repaint()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.repaint();
	}
	/**
	 * Calls super.doLayout directly, so a resize lays the field out even while App.canPaint() is
	 * false.
	 */
	public final void setBounds(int anX, int anY, int aWidth, int aHeight)
	{
		super.setBounds(anX, anY, aWidth, aHeight);
		super.doLayout();
	}
	public final void paint(Graphics graphics)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paint(graphics);
	}
}
