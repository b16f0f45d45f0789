/*
 * Each action turns tracking on for the editor's graph panel when the panel is not selectable, and
 * off when it is.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleListener implements ActionListener {

    private WorkflowToolBar owner;

    ToggleListener(WorkflowToolBar owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Only the tracking setting changes; the selectable flag is left as it was.
        boolean toggled = !this.owner.editor.graphPane.getGraphPanel().isSelectable();
        this.owner.editor.graphPane.getGraphPanel().setTrackingEnabled(toggled);
    }
}
