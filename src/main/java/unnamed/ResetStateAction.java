/*
 * Swing action that returns the draw pane to normal editing. It resets the node tool button,
 * switches the design delegate to its normal state, sets the default cursor and repaints.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ResetStateAction extends AbstractAction {
	
	private ModelMainDrawPane pane;
	
	public ResetStateAction(ModelMainDrawPane pane) {
		this.pane = pane;
	}

	public final void actionPerformed(ActionEvent e) {
		pane.resetNodeToolButton();
		pane.designPane.getDelegate().setCurrentState(pane.designPane.getDelegate().getNormalState());
		// The default cursor replaces any cursor set by a node tool.
		pane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		pane.repaint();
	}

}
