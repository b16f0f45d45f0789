/*
 * Holds a mouse event together with a BreakPointTreeNode in two public, mutable fields.
 */
package unnamed;

import java.awt.event.MouseEvent;

public final class MouseEventTarget
{

    public MouseEvent event;
    public BreakPointTreeNode target;

    public MouseEventTarget(MouseEvent event, BreakPointTreeNode target)
    {
        this.event = event;
        this.target = target;
    }

}
