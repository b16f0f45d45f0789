/*
 * Mouse listener for a MenuTree2 that passes clicks on breakpoint nodes to the clicked node,
 * through a visitor that carries the mouse event and the node.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * 树监听器
 */
final class TreeNodeClickListener extends MouseAdapter {

    /**
     * 树实例
     */
    private MenuTree2 tree;

    /**
     * 构造方法
     * @param tree 树实例
     */
    TreeNodeClickListener(MenuTree2 tree) {
        this.tree = tree;
    }

    /**
     * 鼠标点击时触发
     * @param event 鼠标事件
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
        TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());
        // The path is null when the click misses every row, and clicks on other node types are
        // ignored.
        if (path != null) {
            Object lastComponent = path.getLastPathComponent();
            if (lastComponent instanceof BreakPointTreeNode) {
                BreakPointTreeNode node = (BreakPointTreeNode)lastComponent;
                node.visit(new MouseEventTarget(event, node));
                return;
            }
        }

    }
}
