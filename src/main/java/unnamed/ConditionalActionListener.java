package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// ActionListener that applies the dialog matching the selected element
//
final class ConditionalActionListener implements ActionListener {
    private BillDesignCanvas target;

    // Constructor
    // @param container canvas holding the dialogs
    ConditionalActionListener(BillDesignCanvas container) {
        super();

        this.target = container;
    }

    // Uses the status dialog for connection lines, the relation dialog otherwise
    // @param e action event
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only a ConnectionLine selection goes to the status dialog; anything else, including a
        // null selection, goes to the relation dialog.
        if (this.target.selected instanceof ConnectionLine)
            this.target.statusDialog.refresh();
        else
            this.target.relationDialog.loadRecord();
    }
}
