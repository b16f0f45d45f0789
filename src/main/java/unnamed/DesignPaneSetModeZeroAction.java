/*
 * Action listener that sets the grid pane to edit mode 1 with newNodeType 0; it differs from the
 * mode one action only in that node type value.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneSetModeZeroAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneSetModeZeroAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.setEditMode(1);
        pane.gridPane.newNodeType = 0;
    }
}
