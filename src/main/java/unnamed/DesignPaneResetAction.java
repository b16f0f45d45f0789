/*
 * Action listener that puts the grid pane back into edit mode 0 and sets newNodeType to -1, the
 * same value the mode 2 action writes.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneResetAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneResetAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.setEditMode(0);
        pane.gridPane.newNodeType = -1;
    }
}
