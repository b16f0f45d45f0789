package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// ActionListener that opens the status dialog
//
final class ComponentActionListener implements ActionListener {
    private BillDesignCanvas target;

    // Constructor
    // @param container canvas holding the status dialog
    ComponentActionListener(BillDesignCanvas container) {
        super();

        this.target = container;
    }

    // Opens the status dialog
    // @param e action event
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Reads statusDialog at click time, so the dialog must be set on the canvas before any
        // action fires.
        this.target.statusDialog.startNew();
    }
}
