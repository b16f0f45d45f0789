/*
 * A non-opaque toggle button that holds a callback and a row and column, with clicks going to a
 * ButtonClickListener built over this button so it can reach those fields.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.tool.IToogleButtonCallback;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public final class CallbackToggleButton extends JToggleButton {
	int row = -1;
	int column = -1;
	IToogleButtonCallback callback = null;
	
	public CallbackToggleButton(IToogleButtonCallback callback, String text, Icon icon, int row, int column) {
		super(text, icon);
		this.callback = callback;
		this.row = row;
		this.column = column;
		setOpaque(false);
		addActionListener(new ButtonClickListener(this));
	}
}
