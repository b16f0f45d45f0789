/*
 * Opens a table when a menu item fires: the item's component name is taken as the table name and
 * passed to the design pane's openTable.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class MenuItemCommandListener implements ActionListener
{

    private BillFormDesignPane holder;

    MenuItemCommandListener(BillFormDesignPane cl)
    {
        holder = cl;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // The cast assumes the listener is attached only to JMenuItem sources.
        JMenuItem target = (JMenuItem)e.getSource();
        String name = target.getName();
        holder.openTable(name);
    }
}
