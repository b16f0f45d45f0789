/*
 * Gives the tree view's up button a filled background while the mouse is over it and clears the
 * fill when the mouse leaves.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HoverEffectListener extends MouseAdapter 
{

    private TreeViewPanel target;

    HoverEffectListener(TreeViewPanel owner) 
    {
        this.target = owner;
    }

    public final void mouseEntered(MouseEvent event) 
    {
        this.target.upButton.setContentAreaFilled(true);
    }

    public final void mouseExited(MouseEvent event) 
    {
        this.target.upButton.setContentAreaFilled(false);
    }

}
