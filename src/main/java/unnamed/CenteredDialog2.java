/*
 * Base for fixed-size, non-resizable dialogs that centre themselves on the screen when built.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

public abstract class CenteredDialog2 extends JDialog {
	public CenteredDialog2(Frame owner, String title, boolean modal, Dimension size) {
		super(owner, title, modal);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the screen minus half the dialog: a 1920-wide screen and a 400-wide dialog give x =
		// 960 - 200 = 760.
		this.setBounds(screenSize.width / 2 - size.width / 2, screenSize.height / 2 - size.height / 2, size.width, size.height);
		this.setResizable(false);
	}
}
