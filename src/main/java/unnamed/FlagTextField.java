/*
 * Text field whose setText clears textSetFlag before replacing the text.
 */
package unnamed;

import javax.swing.JTextField;

public final class FlagTextField extends JTextField {
	boolean textSetFlag = false;

	public final void setText(String t) {
		textSetFlag = false;
		super.setText(t);
	}
}
