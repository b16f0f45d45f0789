/*
 * Swing action that forwards redo to the design pane currently selected in the BillDesignMainPane,
 * and does nothing when none is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RedoAction3 extends AbstractAction {
    private BillDesignMainPane pane;

    private RedoAction3(BillDesignMainPane pane) {
        this.pane = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        IDesignPane designPane;
        if ((designPane = this.pane.getSelectedDesignPane()) != null) {
            designPane.redo();
        }

    }

    /**
     * The byte argument is not read.
     */
    public RedoAction3(BillDesignMainPane pane, byte unused) {
        this(pane);
    }
}
