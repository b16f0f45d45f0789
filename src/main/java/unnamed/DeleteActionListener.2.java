package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionListener implements ActionListener {
    private DesignCanvas2 canvas;
    
    DeleteActionListener(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Acts on linkingItem, not on selectedItem.
        this.canvas.model.deleteItem(this.canvas.linkingItem);
    }
}
