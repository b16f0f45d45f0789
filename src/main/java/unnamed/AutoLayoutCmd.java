/*
 * Computes a column layout for the diagram's nodes once, in the constructor, and keeps each node's
 * old and new position as a step so the command can apply or revert it. Kind-0 items are collected
 * as rounded box nodes with freshly updated input counts and are placed pass by pass. Each pass
 * puts every node with no inputs into the current column, then calls decrementCount(true) on the
 * placed nodes and drops them from the pending list. doCmd and undoCmd replay the stored steps
 * with the new or old points and then reset the diagram.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class AutoLayoutCmd implements IBaseCmd {
    private GraphScrollPane2 diagram = null;
    /**
     * LayoutStep entries, filled once by computeLayout and read in insertion order by
     * applyLocations, so doCmd and undoCmd can run repeatedly without recomputing.
     */
    private ArrayList moves = new ArrayList();

    public AutoLayoutCmd(GraphScrollPane2 diagram) {
        this.diagram = diagram;
        this.computeLayout();
    }

    @Override
    public final boolean doCmd() {
        this.applyLocations(false);
        return true;
    }

    @Override
    public final boolean undoCmd() {
        this.applyLocations(true);
        return true;
    }

    /**
     * Both directions walk the same list in the same order; undo takes each step's old point and
     * doCmd its new one, truncated from double to int. The diagram is reset only after all nodes
     * have moved.
     */
    private void applyLocations(boolean undo) {
        Iterator iterator = this.moves.iterator();

        while (iterator.hasNext()) {
            int x;
            int y;
            LayoutStep step = (LayoutStep) iterator.next();
            if (undo) {
                x = (int) step.oldLocation.getX();
                y = (int) step.oldLocation.getY();
            } else {
                x = (int) step.newLocation.getX();
                y = (int) step.newLocation.getY();
            }

            step.node.setX(x);
            step.node.setY(y);
            step.node.refreshLinks();
        }

        this.diagram.reset();
    }

    // Nodes without user data first, then the others, each in their original order.
    private static LinkedList orderNodes(LinkedList nodes) {
        LinkedList ordered = new LinkedList();
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            RoundedBoxNode node = (RoundedBoxNode) iterator.next();
            if (node.userData == null) {
                ordered.add(node);
            }
        }

        iterator = nodes.iterator();

        while (iterator.hasNext()) {
            RoundedBoxNode node = (RoundedBoxNode) iterator.next();
            if (node.userData != null) {
                ordered.add(node);
            }
        }

        return ordered;
    }

    // Places the nodes column by column; each pass takes the nodes without remaining inputs,
    // or the one with the fewest inputs when none is free.
    private void computeLayout() {
        GraphManager model = this.diagram.getGraphModel();
        Iterator iterator = model.nodeIterator();
        LinkedList nodes = new LinkedList();

        while (iterator.hasNext()) {
            DrawableItem item;
            // Only items of kind 0 are cast and laid out; other items get no step and keep their
            // place.
            if ((item = (DrawableItem) iterator.next()).getKind() == 0) {
                RoundedBoxNode node;
                (node = (RoundedBoxNode) item).updateInputCount();
                nodes.add(node);
            }
        }

        LinkedList pending = orderNodes(nodes);
        // Columns start at x = 100 and move 150 right per pass; rows start at y = 50 and move 80
        // down.
        int x = 100;

        while (!pending.isEmpty()) {
            Iterator pendingIterator = pending.iterator();
            int y = 50;
            int rowCount = 0;
            LinkedList placed = new LinkedList();

            while (pendingIterator.hasNext()) {
                RoundedBoxNode node;
                // Input counts are read as they stand at the start of the pass. Nodes placed in
                // this pass are decremented only afterwards, so a node they free waits for the
                // next column.
                if ((node = (RoundedBoxNode) pendingIterator.next()).getInputCount() == 0) {
                    // A column holds at most nine nodes: after the ninth, rowCount is 9, so the
                    // tenth starts a new column 150 further right at y = 50. Example: twelve free
                    // nodes go nine at x = 100 and three at x = 250, and the pass end then moves x
                    // to 400.
                    if (rowCount > 8) {
                        y = 50;
                        x += 150;
                        rowCount = 0;
                    }

                    this.moves.add(new LayoutStep(this, node, new Point(node.getX2(), node.getY()), new Point(x, y)));
                    y += 80;
                    placed.add(node);
                    ++rowCount;
                }
            }

            // When no node is free, the one with the smallest input count is forced into the
            // column. The comparison is strict, so ties keep the earliest node in pending order.
            // Every pass therefore removes at least one node, which lets the outer loop end.
            if (placed.isEmpty()) {
                int minInputCount = -1;
                RoundedBoxNode fewestInputs = null;
                Iterator candidates = pending.iterator();

                while (candidates.hasNext()) {
                    RoundedBoxNode node = (RoundedBoxNode) candidates.next();
                    if (minInputCount == -1) {
                        minInputCount = node.getInputCount();
                        fewestInputs = node;
                    } else if (minInputCount > node.getInputCount()) {
                        minInputCount = node.getInputCount();
                        fewestInputs = node;
                    }
                }

                // The forced node lands at y = 50, the column's first row, because nothing else
                // was placed in this pass.
                this.moves.add(new LayoutStep(this, fewestInputs, new Point(fewestInputs.getX2(), fewestInputs.getY()), new Point(x, y)));
                placed.add(fewestInputs);
            }

            Iterator placedIterator = placed.iterator();

            while (placedIterator.hasNext()) {
                RoundedBoxNode node;
                (node = (RoundedBoxNode) placedIterator.next()).decrementCount(true);
                // Removal happens only after the scan, since changing pending while
                // pendingIterator walked it would throw ConcurrentModificationException.
                pending.remove(node);
            }

            // Each pass ends on a fresh column, even when it placed only one forced node.
            x += 150;
        }

    }
}
