package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// ActionListener that forwards the canvas selection to its model
//
final class ForwardingActionListener implements ActionListener {
    private BillDesignCanvas target;

    // Constructor
    // @param container canvas whose selection is forwarded
    ForwardingActionListener(BillDesignCanvas container) {
        super();

        this.target = container;
    }

    // Passes the selected element to the model
    // @param e action event
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Forwards the selection as it stands at click time, so a null selection is passed on
        // unchanged.
        this.target.model.removeNode(this.target.selected);
    }
}
