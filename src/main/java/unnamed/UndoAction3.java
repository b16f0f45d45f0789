/*
 * A Swing action that calls undo on its WorkFlowDesigner. Any Throwable is printed and then shown
 * in an application error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction3 extends AbstractAction {

	private WorkFlowDesigner undoable;

	private UndoAction3(WorkFlowDesigner undoable) {
		super();
		this.undoable = undoable;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			this.undoable.undo();
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}

	/**
	 * The byte argument is ignored; this only delegates to the private constructor.
	 */
	UndoAction3(WorkFlowDesigner undoable, byte b) {
		this(undoable);
	}

}
