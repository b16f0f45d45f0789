/*
 * Action listener that, each time it fires, builds a LayoutMoveCommand for the grid pane's graph
 * panel and hands it to the grid pane's command manager, passing the grid pane along.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs a LayoutMoveCommand on the pane's graph through the pane's command manager.
 */
public final class DesignPaneCommandAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneCommandAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
		LayoutMoveCommand cmd = new LayoutMoveCommand(pane.gridPane.graphPanel);
        pane.gridPane.cmdManager.execute(cmd, pane.gridPane);
    }
}
