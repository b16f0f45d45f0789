/*
 * Handles clicks on the node toolbar's toggle buttons. It deselects the other buttons, then sets
 * the delegate's state sign from the clicked button's row; rows 1 and 2 also set the new element
 * type from its column.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.toolbar.DefaultNodeToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ToolBarButtonListener implements ActionListener {
	private DefaultNodeToolBar toolBar;

	public ToolBarButtonListener(DefaultNodeToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be a CmdToggleButton, or the cast throws.
		CmdToggleButton castSource = (CmdToggleButton) e.getSource();
		toolBar.deselectOtherButton(castSource);
		// Rows 1 and 2 map to signs 2 and 1, not 1 and 2. A row outside 0 to 4 matches no case, so
		// it changes only the selection.
		switch (castSource.rowIndex) {
		case 0:
			toolBar.delegate.setCurrentStateSign(0);
			break;
		case 1: {
			toolBar.delegate.setCurrentStateSign(2);
			toolBar.delegate.setNewElementType(castSource.columnIndex);
			break;
		}
		case 2: {
			toolBar.delegate.setCurrentStateSign(1);
			toolBar.delegate.setNewElementType(castSource.columnIndex);
			break;
		}
		case 3:
			toolBar.delegate.setCurrentStateSign(6);
			break;
		case 4:
			toolBar.delegate.setCurrentStateSign(7);
			break;
		}
	}
}
