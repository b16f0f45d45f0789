/*
 * Selects the tool group button that fired the action by setting the group's selected index to
 * that button's index. It then revalidates and repaints the group so its layout and drawing follow
 * the new selection.
 */
package unnamed;

import com.vellelia.myerp.billform.common.ToolGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ToolGroupSelectListener implements ActionListener {

    private ToolGroup group;

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // The event source must be a ToolGroupButton, or the cast throws ClassCastException.
        this.group.setSelectedIndex(((ToolGroupButton)actionEvent.getSource()).index);
        this.group.revalidate();
        this.group.repaint();
    }

    public ToolGroupSelectListener(final ToolGroup group) {
        this.group = group;
    }
}
