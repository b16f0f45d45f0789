/*
 * On each tab change, ends editing in the grid that was current and makes the grid for tab 0 or 1
 * current, selecting row 1 if it has no selected row. Later tabs clear the current grid. The new
 * and copy-new buttons are disabled only on tab 1.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener
{
    private OptConfigPanel owner;

    TabChangeListener(final OptConfigPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(final ChangeEvent e) {
        if (this.owner.selectedGridPanel != null) {
            this.owner.selectedGridPanel.stopEditing();
        }
        final int index = this.owner.tabbedPane.getSelectedIndex();
        if (index < 2) {
            // Tabs 0 and 1 map directly to gridPanels entries, so the array needs at least two
            // grids.
            this.owner.selectedGridPanel = this.owner.gridPanels[index];
            if (this.owner.selectedGridPanel.getSelectRowIndex() == -1) {
                this.owner.selectedGridPanel.setSelectRow(1);
            }
        }
        else {
            this.owner.selectedGridPanel = null;
        }
        final OptConfigDesignPane p_split_config = this.owner.context;
        if (index == 1) {
            p_split_config.copyNewButton.setEnabled(false);
            p_split_config.newButton.setEnabled(false);
        }
        else {
            p_split_config.copyNewButton.setEnabled(true);
            p_split_config.newButton.setEnabled(true);
        }
    }
}
