/*
 * Action listener that calls redo on the design pane's grid pane each time it fires, the
 * counterpart of the listener that calls undo.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignPaneUpdateAction implements ActionListener {
    
	private MgtDesignMainPane pane;
	
	public DesignPaneUpdateAction(MgtDesignMainPane pane)
    {
        this.pane = pane;
    }
    
	@Override
    public final void actionPerformed(ActionEvent e)
    {
        pane.gridPane.redo();
    }
}
