/*
 * A Swing action that asks the owning form designer to copy. Any Throwable is printed and shown in
 * an error box, so it never reaches the event thread.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction {
    private FormDesignerPanel owner;

    CopyAction(FormDesignerPanel parent) {
        this.owner = parent;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            this.owner.copy();
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }

    }

    CopyAction(FormDesignerPanel parent, byte ignored) {
        this(parent);
    }
}
