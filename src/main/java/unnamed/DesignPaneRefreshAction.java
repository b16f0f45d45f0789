/*
 * Action listener that calls undo on the design pane's grid pane each time it fires; the pane is
 * fixed at construction and never replaced.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneRefreshAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneRefreshAction(MgtDesignMainPane pane)
	{
        this.pane = pane;
    }
   
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.undo();
    }
}
