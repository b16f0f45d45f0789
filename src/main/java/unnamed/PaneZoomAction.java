/*
 * Swing action that deletes the elements currently selected in its draw pane when fired.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PaneZoomAction extends AbstractAction {
	
	private ModelMainDrawPane pane;
	
	public PaneZoomAction(ModelMainDrawPane pane) {
		this.pane = pane;
	}

	public final void actionPerformed(ActionEvent e) {
		this.pane.deleteSelectedElements();
	}

}
