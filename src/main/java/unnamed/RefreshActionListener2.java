/*
 * Action listener that refreshes the owning MenuDesignPane2's menu tree each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener2 implements ActionListener
{
    private MenuDesignPane2 owner;
    
    RefreshActionListener2(final MenuDesignPane2 owner) {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.menuTree.refresh();
    }
}
