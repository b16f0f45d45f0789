/*
 * Action listener that switches the grid pane to edit mode 2 and sets newNodeType to -1, the same
 * value the reset action writes for mode 0.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneSetModeTwoAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneSetModeTwoAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.setEditMode(2);
        pane.gridPane.newNodeType = -1;
    }
}
