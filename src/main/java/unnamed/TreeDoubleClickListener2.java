/*
 * Mouse handler for the menu tree that, on a left double-click over a bill menu item, hands that
 * item's command to the debug thread. Items whose ProgID is exe run a BillViewerRunnable labelled
 * with DoExp:, while other items with a non-empty command run a BillStockCommandTask labelled with
 * ShowUI.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeDoubleClickListener2 extends MouseAdapter {
    private MenuTree menu = null;

    TreeDoubleClickListener2(final MenuTree menuTree) {
        this.menu = menuTree;
    }

    public final void mouseClicked(final MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            // While DataConstant.isDesignerRun is false, a message dialog is shown and nothing
            // runs.
            if (!DataConstant.isDesignerRun) {
                JOptionPane.showMessageDialog(null, "没有连接数据库或没有正确登入的不能进入运行界面!");
                return;
            }
            DefaultMutableTreeNode node;
            Object userObject;
            final TreePath path;
            // Clicks away from any node, or on nodes whose user object isn't a NamedBillMenuItem,
            // are ignored.
            if ((path = this.menu.getPathForLocation(e.getX(), e.getY())) != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode && (userObject = (node = (DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()) instanceof NamedBillMenuItem) {
                final NamedBillMenuItem commandItem = (NamedBillMenuItem) userObject;
                final String command;
                final String version;
                // The exe check ignores case; a null ProgID falls through to the ShowUI branch,
                // and an empty command runs nothing.
                if ((command = commandItem.CommandStr) != null && (version = commandItem.ProgID) != null && version.equalsIgnoreCase("exe") && command != null && command.length() > 0) {
                    try {
                        final BillViewerRunnable billViewerRunnable = new BillViewerRunnable(this, "DoExp:" + command, command);
                        DebugThreadManager.instance.runInDebugThread(billViewerRunnable);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    // Returning here keeps an exe item from also being run as ShowUI.
                    return;
                }
                if (command != null && command.length() > 0) {
                    try {
                        final BillStockCommandTask billStockCommandTask = new BillStockCommandTask(this, "ShowUI " + command, command);
                        DebugThreadManager.instance.runInDebugThread(billStockCommandTask);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
