/*
 * A Swing action that, when fired, gets the push design pane's design panel through the static
 * getDesignPanel and runs its action. The public constructor's byte argument is unused.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PushDesignAction extends AbstractAction {
    private PushDesignMainPane pane;

    private PushDesignAction(PushDesignMainPane instance) {
        this.pane = instance;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        PushDesignMainPane.getDesignPanel(this.pane).runAction();
    }

    public PushDesignAction(PushDesignMainPane instance, byte ignored) {
        this(instance);
    }
}
