/*
 * Calls the owner panel's setEditable with true on any action. It always passes true, so it never
 * turns editing off.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleActionListener implements ActionListener
{
    private BillFormEditorPanel owner;

    ToggleActionListener(BillFormEditorPanel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        this.owner.setEditable(true);
    }
}
