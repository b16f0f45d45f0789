/*
 * Declares an abstract node type for the breakpoint tree that supplies icons for normal and
 * selected display, a visit hook taking a MouseEventTarget, and a NamedItem2 descriptor.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <b>为断点树扩展的节点类.</b>
 *
 */
public abstract class BreakPointTreeNode extends DefaultMutableTreeNode {
	/**
	 * 显示的图标.
	 */
    public abstract Icon getIcon();
    /**
     * 选择时显示的图标.
     */
    public abstract Icon getSelectedIcon();
    public abstract void visit(MouseEventTarget mouseEventTarget);
    public abstract NamedItem2 getDescriptor();
}
