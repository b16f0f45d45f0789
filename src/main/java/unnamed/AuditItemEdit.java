/*
 * Undoable edit that shows or hides one audit item on the designer canvas: a group has its status
 * toggled visible, while any other item is cast to a connection line and added to or removed from
 * the owner's action node list. When added is true, redo removes the item and undo restores it;
 * when false, the two are reversed.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;

final class AuditItemEdit implements UIOperation
{
    private DesignItem item;
    private boolean added;
    private WorkFlowDesigner3 owner;
     
    AuditItemEdit(WorkFlowDesigner3 owner, DesignItem item, boolean added)
    {
        this.owner = owner;
        this.item = item;
        this.added = added;
    }
    
    @Override
    public final void redo()
    {
        if (added) {
            remove();
        } else {
            add();
        }
    }
 
    @Override
    public final void undo()
    {
        if (added) {
            add();
        } else {
            remove();
        }
    }
    
    /**
     * Clears the canvas selection after revalidating, so the hidden item is no longer the selected
     * node.
     */
    private void remove()
    {
        if (item instanceof AuditGroup) {
            owner.setStatusVisible((AuditGroup)item, false);
        } else {
            owner.actionNodes.remove((ConnectionLine) item);
        }
        owner.canvas.revalidate();
        owner.canvas.setSelectedNode(null);
    }
    
    /**
     * Selects the restored item so the owner's canvas shows it as current.
     */
    private void add()
    {
        if (item instanceof AuditGroup) {
            owner.setStatusVisible((AuditGroup)item, true);
        } else {
            owner.actionNodes.add((ConnectionLine) item);
        }
        owner.canvas.revalidate();
        owner.canvas.setSelectedNode(item);
    }
}
