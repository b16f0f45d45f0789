/*
 * Links the dialog's custom checkbox to its formula area. Checking it enables editing and fills in
 * a default call; unchecking disables the area and empties it.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EditableToggleListener implements ItemListener {
    private CustomExecuteItemDialog owner;

    EditableToggleListener(CustomExecuteItemDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The state is read from the checkbox itself, not from the ItemEvent.
        boolean selected = owner.customCheckBox.isSelected();
        owner.formulaArea.setEnabled(owner.customCheckBox.isSelected());
        owner.formulaArea.setEditable(selected);
        if (selected) {
            // Checking the box again overwrites any text typed earlier with this default.
            owner.formulaArea.setText("openworkitemframe()");
        } else {
            owner.formulaArea.setText("");
        }

    }
}
