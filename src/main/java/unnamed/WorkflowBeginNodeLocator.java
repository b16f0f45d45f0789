/*
 * Finds workflow data that applies at a given diagram element by walking back along a path to it.
 * orderNodes builds the path from the graph's start nodes to the target and stores each element's
 * nesting depth in its temp flag. getWorkflowProperty2 and getSourceBillKey then scan that path
 * from its end and look only at elements no deeper than the target. orderNodes overwrites temp
 * flags on every graph node, so any other use of those flags is lost on each call.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.wfnode.WFBillBindingNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDataMapNode;
import com.vellelia.myerp.workflow.model.enums.TransitionType;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.DataMapItemCollection;
import com.vellelia.myerp.workflow.property.object.TDataMapItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class WorkflowBeginNodeLocator {
   private GraphModel context = null;
   private DiagramElement startNode = null;
   /**
    * Read only by getWorkflowProperty2; getSourceBillKey always uses startNode.
    */
   private boolean useStartNode = false;

   public WorkflowBeginNodeLocator(GraphModel context, boolean useStartNode, DiagramElement startNode) {
      this.context = context;
      this.startNode = startNode;
      this.useStartNode = useStartNode;
   }

   /**
    * Start nodes are flow nodes with no incoming links; if none exist, the first node of type 18
    * is used instead.
    */
   private ArrayList orderNodes(DiagramElement targetNode) {
      ArrayList nodelist = null;
      PathFinder finder = new PathFinder(this.context);
      FlowNode fromNode = (FlowNode)targetNode;
      LinkedList startlist = new LinkedList();
      Iterator it = finder.graph.nodes.iterator();

      DiagramElement element;
      FlowNode fnode;
      while(it.hasNext()) {
         element = (DiagramElement)it.next();
         // Every node is reset to depth 0 first, so nodes off the path keep 0 after this call.
         element.setTempFlag(0);
         if (element.getPrimaryType() == 0) {
            fnode = (FlowNode)element;
            if (fnode.getInputLinkListCount() == 0) {
               startlist.add(fnode);
            }
         }
      }

      if (startlist.isEmpty()) {
         it = finder.graph.nodes.iterator();

         while(it.hasNext()) {
            element = (DiagramElement)it.next();
            if (element.getPrimaryType() == 0 && element.getSecondrayType() == 18) {
               startlist.add((FlowNode)element);
               break;
            }
         }
      }

      nodelist = finder.findPath(startlist, fromNode);
      // nesting depth: begin nodes and split links open a level, end nodes and join links close one
      int varint = 0;

      // The for-update stores the depth after the element's own change, so a path begin, task,
      // split link, task, join link gets depths 1, 1, 2, 2, 1.
      for(it = nodelist.iterator(); it.hasNext(); element.setTempFlag(varint)) {
         element = (DiagramElement)it.next();
         if (element.getPrimaryType() == 0) {
            if (element.getSecondrayType() == 18) {
               ++varint;
            } else if (element.getSecondrayType() == 19) {
               --varint;
            }
         } else if (element.getSecondrayType() == 2) {
            // Non-node elements of type 2 are treated as transition links, and only their
            // TransitionType property changes the depth.
            BPMTransitionLink nodelink = (BPMTransitionLink)element;
            Object objValue = nodelink.getPropertyValue("TransitionType");
            String s = VariantConvertor.toString(objValue);
            TransitionType type = TransitionType.parse(s);
            if (type == TransitionType.Split) {
               ++varint;
            } else if (type == TransitionType.Join) {
               --varint;
            }
         }
      }

      return nodelist;
   }

   public final TWorkflowProperty getWorkflowProperty2() {
      TWorkflowProperty tp = null;
      BPMBeginNode beginNode;
      // Without a start node, or when it is not to be used, the property comes from the graph's
      // tag instead.
      if (this.startNode == null || !this.useStartNode) {
         tp = (TWorkflowProperty)this.context.tag;
         return tp;
      }

      ArrayList nodelist = this.orderNodes(this.startNode);
      int size = nodelist.size();
      int currentOrder = this.startNode.getTempFlag();

      // Scanning from the end finds the nearest type-18 node at or above the start node's depth;
      // with depths begin 1, A 1, split 2, B 2, starting from B picks the begin node. If there is
      // none, null is returned.
      for(int i = size - 1; i >= 0; --i) {
         DiagramElement wfnode = (DiagramElement)nodelist.get(i);
         if (wfnode.getTempFlag() <= currentOrder) {
            int subtype = wfnode.getSecondrayType();
            if (subtype == 18) {
               beginNode = (BPMBeginNode)wfnode;
               tp = beginNode.getWorkflowProperty();
               break;
            }
         }
      }

      return tp;
   }

   /**
    * Returns the first non-empty bill key found by scanning back from the path's end over elements
    * no deeper than startNode, or "" if none gives one; startNode must not be null.
    */
   public final String getSourceBillKey(boolean includeCurrent) {
      String billKey = "";
      ArrayList nodelist = this.orderNodes(this.startNode);
      int size = nodelist.size();
      int currentOrder = this.startNode.getTempFlag();

      for(int i = size - 1; i >= 0; --i) {
         DiagramElement wfnode = (DiagramElement)nodelist.get(i);
         if (wfnode.getTempFlag() <= currentOrder) {
            billKey = this.getBillKey2(includeCurrent, wfnode);
            if (billKey != null && !billKey.isEmpty()) {
               break;
            }
         }
      }

      return billKey;
   }

   /**
    * Only type-0 nodes of types 20 to 22 with an inner node can give a key: a type-14 data map
    * node uses its first map item's target bill, and a type-32 binding node uses its MetaKey
    * property.
    */
   private String getBillKey2(boolean includeCurrent, DiagramElement wfnode) {
      String billKey = "";
      MapMetaData info = null;
      MapMetaRelation link = null;
      int nodetype = wfnode.getPrimaryType();
      int subtype = wfnode.getSecondrayType();
      if (nodetype == 0) {
         switch(subtype) {
         case 20:
         case 21:
         case 22:
            BPMBaseNode snode = (BPMBaseNode)wfnode;
            FlowNode fnode = (FlowNode)snode.getInnerNode();
            if (fnode != null) {
               int innertype = fnode.getSecondrayType();
               switch(innertype) {
               case 14:
                  WFDataMapNode dataMapNode = (WFDataMapNode)fnode;
                  DataMapItemCollection itemCollection = (DataMapItemCollection)dataMapNode.getPropertyValue("dataMapCollection");
                  if (itemCollection.getItemCount() > 0) {
                     TDataMapItem item = itemCollection.getItem(0);
                     info = MapRelationHelper.getMapMetaData();
                     link = info.getMapRelations().Item(item.getKey());
                     // startNode itself counts only when includeCurrent is set; another node
                     // counts if its depth differs from startNode's or includeCurrent is set, so
                     // same-depth nodes are skipped by default.
                     if (link != null && (wfnode == this.startNode ? includeCurrent : wfnode.getTempFlag() != this.startNode.getTempFlag() || includeCurrent)) {
                        billKey = link.tgtBillKey;
                     }
                  }
                  break;
               case 32:
                  WFBillBindingNode bindingNode = (WFBillBindingNode)fnode;
                  billKey = VariantConvertor.toString(bindingNode.getPropertyValue("MetaKey"));
               }
            }
         }
      }

      return billKey;
   }
}
