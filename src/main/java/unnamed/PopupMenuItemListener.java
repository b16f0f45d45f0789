/*
 * Forwards a menu action to a shared PopupMenuActionListener together with the index fixed at
 * construction, so one listener can tell the items apart.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.explorer.node.PopupMenuActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PopupMenuItemListener implements ActionListener {
    private PopupMenuActionListener listener;
    private int index;

    PopupMenuItemListener(PopupMenuActionListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        listener.popupMenuItemAction(this.index);
    }
}
