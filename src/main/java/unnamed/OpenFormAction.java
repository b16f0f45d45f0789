/*
 * A popup menu entry that, when chosen, places its prepared AuditGroup at the point where the
 * mouse last was on the owner's canvas, marks itself executed, selects the new node and passes an
 * AuditItemEdit for it to the owner's pushOperation.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class OpenFormAction implements ActionListener {
    protected boolean executed;
    protected AuditGroup item;
    protected JMenuItem menuItem;
    private WorkFlowDesigner3 owner;

    OpenFormAction(WorkFlowDesigner3 owner, int index, String caption, String formKey) {
        this.owner = owner;
        this.executed = false;
        this.item = new AuditGroup(index, caption, null, formKey);
        this.menuItem = new JMenuItem(caption);
        this.menuItem.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Copying the point keeps the item's location fixed when the canvas later updates
        // lastMouse.
        this.item.location = new Point(this.owner.canvas.lastMouse);
        this.executed = true;
        this.owner.canvas.revalidate();
        this.owner.canvas.setSelectedNode(this.item);
        AuditItemEdit auditEdit = new AuditItemEdit(this.owner, this.item, false);
        this.owner.pushOperation(auditEdit);
    }
}
