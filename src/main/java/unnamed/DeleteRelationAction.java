/*
 * A Swing action that, when performed, asks its relation map panel to delete the currently
 * selected relation; the event itself is not read.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteRelationAction extends AbstractAction {
    private RelationMapPanel target;

    DeleteRelationAction(RelationMapPanel panel) {
        super();
        this.target = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        RelationMapPanel panel;
        (panel = this.target).deleteSelectedRelation();
    }
}
