/*
 * Swing action that runs copy on whichever design pane of the BillDesignMainPane is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CopyAction4 extends AbstractAction { 

	
    @Override
    public final void actionPerformed(final ActionEvent event) {
        IDesignPane pane;
        // With no pane selected the action does nothing.
        if ((pane = this.mainPane.getSelectedDesignPane()) != null) {
            pane.copy();
        }
    }


	private BillDesignMainPane mainPane;
	
	
    private CopyAction4(BillDesignMainPane mainPane) {
        this.mainPane = mainPane;
    }  


    /**
     * The only public way to build the action; it passes mainPane on to the private constructor.
     */
    public CopyAction4(BillDesignMainPane mainPane, byte b) {
        this(mainPane);
    }
}
