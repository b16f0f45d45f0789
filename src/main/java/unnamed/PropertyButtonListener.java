package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.PropertyTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * The "..." button of a property row asks every table listener to edit the value of the row key.
 * A listener that returns a value replaces the edited value, which is then committed by ending
 * the edit. A null result leaves the value as it was.
 */
final class PropertyButtonListener implements ActionListener {
    private PropertyCellEditor owner;
    private PropertyTable table;
    private String key;

    PropertyButtonListener(PropertyCellEditor owner, PropertyTable table, String key) {
        this.owner = owner;
        this.table = table;
        this.key = key;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        boolean changed = false;
        for (Iterator it = this.table.iteratorListener(); it.hasNext();) {
            IPropertyTableListener listener = (IPropertyTableListener) it.next();
            Object newValue = listener.doAction(this.key, this.table, this.owner.value);
            if (newValue != null) {
                this.owner.value = newValue;
                this.owner.editor.textField.setText(newValue.toString());
                changed = true;
            }
        }
        if (changed) {
            this.owner.stopCellEditing();
        }
    }
}
