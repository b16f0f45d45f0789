/*
 * A Swing action that, when fired, runs the grid pane's action on the management design pane. The
 * public constructor's byte argument is unused.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class MgtDesignAction extends AbstractAction {
    private MgtDesignMainPane pane;

    private MgtDesignAction(MgtDesignMainPane instance) {
        this.pane = instance;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.pane.gridPane.runAction();
    }

    public MgtDesignAction(MgtDesignMainPane instance, byte ignored) {
        this(instance);
    }
}
