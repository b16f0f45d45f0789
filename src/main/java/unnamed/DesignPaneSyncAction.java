/*
 * Action listener that reads the current selection from the graph panel's graph manager and passes
 * it straight to removeElement; no check for an empty selection is made here.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the graph's selected element.
 */
public final class DesignPaneSyncAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneSyncAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.removeElement(pane.gridPane.graphPanel.getGraphManager().getSelected());
    }
}
