/*
 * Shows a shared popup menu when the right mouse button is released. It then rebinds the menu's
 * single item to a new PopupMenuActionListener2, which receives this adapter and so the toolbar,
 * toggle button, document, resolver and form key stored by the constructor.
 */
package unnamed;

import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;

final class PopupMenuMouseAdapter extends MouseAdapter {
    /**
     * Held for the action listener, which is given this adapter.
     */
    BaseDesignToolBar toolBar = null;
    CmdToggleButton popupData = null;
    JPopupMenu popupMenu = null;
    private JMenuItem menuItem = null;
    Document document = null;
    IMetaResourceResolver metaResolver = null;
    String formKey = null;

    public final void mouseReleased(MouseEvent mouseEvent) {
        // Releasing any other button only hides the menu.
        if (mouseEvent.getButton() != MouseEvent.BUTTON3) {
            this.popupMenu.setVisible(false);
            return;
        }
        // The menu is placed 3 pixels up and left of the cursor in screen coordinates, then sized
        // to 200 by 30.
        this.popupMenu.setLocation(mouseEvent.getXOnScreen() - 3, mouseEvent.getYOnScreen() - 3);
        this.popupMenu.setBounds(this.popupMenu.getX(), this.popupMenu.getY(), 200, 30);
        this.popupMenu.setVisible(true);
        // The menu item is shared, so the listener of any earlier right-click goes first.
        for (ActionListener listener : this.menuItem.getActionListeners()) {
            this.menuItem.removeActionListener(listener);
        }
        // After this, the newly created listener is the only one on the item.
        this.menuItem.addActionListener(new PopupMenuActionListener2(this));
    }

    PopupMenuMouseAdapter(BillMetaContext billMetaContext, BaseDesignToolBar baseDesignToolBar, CmdToggleButton cmdToggleButton, JPopupMenu jPopupMenu, JMenuItem jMenuItem, Document document, IMetaResourceResolver iMetaResourceResolver, String str) {
        this.toolBar = baseDesignToolBar;
        this.popupData = cmdToggleButton;
        this.popupMenu = jPopupMenu;
        this.menuItem = jMenuItem;
        this.document = document;
        this.metaResolver = iMetaResourceResolver;
        this.formKey = str;
    }
}
