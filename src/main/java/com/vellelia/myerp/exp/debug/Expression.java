/*
 * Ties an expression's text to the metadata object and property it belongs to, and carries
 * debugger state: a debug flag, a variable-value map and a stack of nodes being stepped through.
 * getTableKey and toString both take a table identity from the meta object, either the object
 * itself when it is a table or else its parent linked table. getNodePath gives any parse-tree node
 * a string address built from the texts and child positions of its ancestors.
 */
package com.vellelia.myerp.exp.debug;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.util.HashMap;
import java.util.Stack;

public class Expression {
    public KeyPairObject metaObject;
    public EProperty property;
    public String text;

    public boolean isDebug = false;
    public HashMap varValues = new HashMap();
    /**
     * Created lazily by pushStepingNode, so it is null until the first push.
     */
    Stack steppingNodes;

    public Expression(KeyPairObject metaObject, EProperty property, String text) {
        this.metaObject = metaObject;
        this.property = property;
        this.text = text;
    }

    /**
     * Returns the object's own key when it is a table or linked table, otherwise its parent linked
     * table's key, or an empty string when it has no parent table.
     */
    public final String getTableKey() {
        if (metaObject instanceof BillMetaTable) {
            return ((BillMetaTable) metaObject).Key;
        }
        if (metaObject instanceof BillMetaLinkedTable) {
            return ((BillMetaLinkedTable) metaObject).Key;
        }

        BillMetaLinkedTable parentLinkedTable = this.metaObject.getParentLinkedTable();

        if (parentLinkedTable == null) {
            return "";
        }
        return parentLinkedTable.Key;
    }

    /**
     * Every ancestor is cast to SimpleNode, so the node's whole parent chain must consist of
     * SimpleNode instances.
     */
    public static String getNodePath(Node simpleNode) {
        String nodePath = simpleNode.getText();
        Node current = simpleNode;
        int childIndex;
        // Walks up to the root; ancestors with null text are passed through without adding
        // anything to the path.
        while (current.jjtGetParent() != null) {
            SimpleNode nodeParent = (SimpleNode) current.jjtGetParent();
            if (nodeParent.getText() != null) {
                childIndex = -1;

                for (int i = 0, n = nodeParent.jjtGetNumChildren(); i < n; i++) {
                    if (nodeParent.jjtGetChild(i) == current) {
                        childIndex = i;
                        break;
                    }
                }
                // Index 0 and a child not found (-1) both add nothing after the semicolon; for
                // example node "x" as child 2 of "IF", whose parent has null text, gives "IF;2x".
                nodePath = nodeParent.getText() + ";" + (childIndex > 0 ? String.valueOf(childIndex) : "") + nodePath;
            }
            current = nodeParent;
        }

        return nodePath;
    }

    @Override
    public String toString() {
        // Produces "table.metaName.key.property.text", dropping the table part when there is no
        // parent linked table, or "null.property.text" without a meta object.
        String inStr = "null";
        if (this.metaObject != null) {
            StringBuffer sb = new StringBuffer();
            BillMetaLinkedTable tableNode = this.metaObject.getParentLinkedTable();
            if (tableNode != null)
                sb.append(tableNode.Key).append(".");
            sb.append(this.metaObject.getMetaName()).append(".").append(this.metaObject.getKey());
            inStr = sb.toString();
        }

        StringBuffer sb1 = new StringBuffer(inStr);
        sb1.append(".").append(this.property).
                append(".").append(this.text);
        return sb1.toString();
    }

    /**
     * Peeks without popping; returns null when nothing has been pushed yet.
     */
    public SimpleNode getStepingNode() {
        if (steppingNodes == null || steppingNodes.isEmpty()) {
            return null;
        }
        return (SimpleNode) steppingNodes.peek();
    }

    public void pushStepingNode(SimpleNode node) {
        if (steppingNodes == null) {
            steppingNodes = new Stack();
        }
        steppingNodes.push(node);
    }
}
