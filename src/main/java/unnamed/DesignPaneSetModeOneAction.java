/*
 * Action listener that puts the grid pane into edit mode 1 with newNodeType 1; the mode zero
 * action uses the same edit mode with node type 0.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneSetModeOneAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneSetModeOneAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.setEditMode(1);
        pane.gridPane.newNodeType = 1;
    }
}
