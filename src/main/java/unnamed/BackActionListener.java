/*
 * Steps the tree view back one level and redraws it. The navigation stack is popped unless it is
 * empty, and the node list is cleared and refilled with the new top plus the nodes collected under
 * it as a DiagramBox.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackActionListener implements ActionListener 
{

    private TreeViewPanel owner;

    BackActionListener(TreeViewPanel panel) 
    {
        this.owner = panel;
    }

    public final void actionPerformed(ActionEvent event) 
    {
        
        if (!this.owner.navStack.isEmpty()) 
        {
            this.owner.navStack.pop();
        }

        
        this.owner.nodes.clear();
        this.owner.nodes.add(this.owner.navStack.peek());

        
        this.owner.collectNodes((DiagramBox) this.owner.navStack.peek());

        
        this.owner.relayout();

        
        // The up button shows only while more than one level remains: a stack of 2 shows it and a
        // stack of 1 hides it.
        if (this.owner.navStack.size() > 1) 
        {
            this.owner.upButton.setVisible(true);
        } 
        else 
        {
            this.owner.upButton.setVisible(false);
        }
        
    }

}
