/*
 * Undoable command that removes one node of the graph shown in a GraphScrollPane2 and can put it
 * back. doCmd records each incoming and outgoing edge as a BillCommandItem with the end keys, the
 * edge and its route split point, then removes the node with its edges. undoCmd re-adds the same
 * node object and relinks it by looking up the other ends by key, so it relies on state set by
 * doCmd and must follow a doCmd on the same instance.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.Iterator;
import java.util.LinkedList;

public class RelationCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd {
   private GraphScrollPane2 host = null;
   /**
    * Key of the node to remove, looked up in the graph model when doCmd runs.
    */
   protected String rootKey = null;
   private LinkedList incomingLinks = null;
   protected LinkedList outgoingLinks = null;
   private RoundedBoxNode targetNode = null;

   public RelationCmd(GraphScrollPane2 host, String rootKey) {
      this.host = host;
      this.rootKey = rootKey;
   }

   public boolean doCmd() {
      GraphManager graph = this.host.getGraphModel();
      RoundedBoxNode node = graph.getNode(this.rootKey);
      this.incomingLinks = new LinkedList();
      this.outgoingLinks = new LinkedList();
      Iterator inputs;
      if ((inputs = node.inputIterator()) != null) {
         while(inputs.hasNext()) {
            ConnectorEdge edge;
            RoundedBoxNode source;
            // Edges whose other end is the node itself are not recorded.
            if ((source = (edge = (ConnectorEdge)inputs.next()).getSource()) != node) {
               ArrowConnector route;
               boolean hasChildren = (route = edge.getRoute()).hasChildren();
               int splitX;
               int splitY;
               // A route with children keeps its split point; otherwise -1,-1 is stored and
               // undoCmd ignores it because hasChildren is false.
               if (hasChildren) {
                  splitX = route.getSplitX();
                  splitY = route.getSplitY();
               } else {
                  splitY = -1;
                  splitX = -1;
               }

               // Incoming items use the neighbour's text as source key and rootKey as target key.
               BillCommandItem item = new BillCommandItem(source.getText(), this.rootKey, edge, hasChildren, splitX, splitY);
               this.incomingLinks.add(item);
            }
         }
      }

      Iterator outputs;
      if ((outputs = node.outputIterator()) != null) {
         while(outputs.hasNext()) {
            ConnectorEdge edge;
            RoundedBoxNode target;
            if ((target = (edge = (ConnectorEdge)outputs.next()).getTarget()) != node) {
               ArrowConnector route;
               boolean hasChildren = (route = edge.getRoute()).hasChildren();
               int splitX;
               int splitY;
               if (hasChildren) {
                  splitX = route.getSplitX();
                  splitY = route.getSplitY();
               } else {
                  splitY = -1;
                  splitX = -1;
               }

               BillCommandItem item = new BillCommandItem(this.rootKey, target.getText(), edge, hasChildren, splitX, splitY);
               this.outgoingLinks.add(item);
            }
         }
      }

      // Removal comes after both lists are built, since the iterators read the node's edges.
      graph.removeNodeAndEdges(node);
      this.targetNode = node;
      this.host.refreshView();
      return true;
   }

   public boolean undoCmd() {
      GraphManager graph = this.host.getGraphModel();
      RoundedBoxNode node = this.targetNode;
      Iterator iterator = this.incomingLinks.iterator();
      // The node goes back first so the relinked edges attach to the same node object doCmd
      // removed.
      graph.addNode(node);

      while(iterator.hasNext()) {
         BillCommandItem item = (BillCommandItem)iterator.next();
         // Each edge is relinked with its original text and edge object; neighbours are found by
         // key, so they must still be in the graph under the same text.
         ConnectorEdge edge = graph.linkEdge(graph.getNode(item.sourceKey), node, item.edge.getText(), false, item.edge);
         if (item.hasChildren) {
            // The recorded split point is restored as the edge's end point.
            edge.setEndPoint(item.splitX, item.splitY);
         }
      }

      iterator = this.outgoingLinks.iterator();

      while(iterator.hasNext()) {
         BillCommandItem item = (BillCommandItem)iterator.next();
         ConnectorEdge edge = graph.linkEdge(node, graph.getNode(item.targetKey), item.edge.getText(), false, item.edge);
         if (item.hasChildren) {
            edge.setEndPoint(item.splitX, item.splitY);
         }
      }

      this.host.refreshView();
      return true;
   }
}
