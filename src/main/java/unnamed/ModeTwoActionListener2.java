/*
 * Passes the fixed code 2 to the owner panel's setCellFieldType for any action, and the panel
 * decides what that code means.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeTwoActionListener2 implements ActionListener
{
    private BillFormEditorPanel owner;

    ModeTwoActionListener2(BillFormEditorPanel fe)
    {
        owner = fe;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        this.owner.setCellFieldType(2);
    }
}
