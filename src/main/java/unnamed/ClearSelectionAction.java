/*
 * Swing action that puts the design editor back into pointer mode: node type 0, no pending new
 * node type, the pointer toggle selected and the bill and new-link toggles cleared.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class  ClearSelectionAction extends AbstractAction
{
    private MgtDesignMainPane2 owner = null;
    private ClearSelectionAction(MgtDesignMainPane2 owner_)
    {
        super();
        this.owner = owner_;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ClearSelectionAction(MgtDesignMainPane2 owner_, byte unused)
    {
        this(owner_);
    }
    
    public final void actionPerformed(ActionEvent e)
    {
        this.owner.editorPane.setNodeType(0);
        this.owner.editorPane.newNodeType = -1;
        
        this.owner.pointerButton.setSelected(true);
        this.owner.billButton.setSelected(false);
        this.owner.newLinkButton.setSelected(false);
        
    }

 
}
