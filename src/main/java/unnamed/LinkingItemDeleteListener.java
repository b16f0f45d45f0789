package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LinkingItemDeleteListener implements ActionListener {
    private DesignCanvas2 canvas;
    
    LinkingItemDeleteListener(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Acts on linkingItem, not on selectedItem.
        this.canvas.model.reconnectLine(this.canvas.linkingItem);
    }
}
