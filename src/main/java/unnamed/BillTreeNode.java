/*
 * A Swing tree node that carries a data object, a display name and a State. Its leaf status is
 * fixed when the node is built rather than derived from its children.
 */
package unnamed;

import com.vellelia.myerp.billform.State;

import javax.swing.tree.DefaultMutableTreeNode;

public class BillTreeNode extends DefaultMutableTreeNode {
   
    protected String name;

    public String getName() {
        return name;
    }
    private State state;
    private boolean leaf = true;
    /**
     * Shadows the inherited userObject: super(name) stores the name there, while getData returns
     * the dto kept in this field.
     */
    private Object userObject = null;

    public BillTreeNode(Object dto, String name, boolean leaf) {
        super(name);
        this.name = name;
        this.userObject = dto;
        this.leaf = leaf;
    }

 

    public final void setName(String name) {
        this.name = name;
    }
 

    public final State getState() {
        return state;
    }

    public final void setState(State state) {
        this.state = state;
    }

    /**
     * Returns the constructor flag, so a node stays a leaf after children are added, and a
     * non-leaf stays one with no children.
     */
    @Override
    public boolean isLeaf() {
        return this.leaf;
    }

    public final Object getData() {
        return userObject;
    }
}
