/*
 * Passes the fixed code 4 to the owner panel's setCellFieldType for any action, and the panel
 * decides what that code means.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeFourActionListener implements ActionListener
{
    private BillFormEditorPanel owner;

    ModeFourActionListener(BillFormEditorPanel fe)
    {
        owner = fe;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        this.owner.setCellFieldType(4);
    }
}
