/*
 * A Swing action that tells its relation map panel to reload whenever it is performed, without
 * reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReloadAction extends AbstractAction {
    private RelationMapPanel target;

    ReloadAction(RelationMapPanel panel) {
        super();
        this.target = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.target.reload();
    }
}
