package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.Iterator;

/**
 * Undoable command that removes a node, and on undo adds it back and reconnects its links to other
 * nodes.
 */
public final class LinkCommand implements IBaseCmd {
   private GraphScrollPane editor = null;
   private FlowNode node = null;
   private Object[][] inputLinks = null;
   private Object[][] outputLinks = null;

   public LinkCommand(GraphScrollPane editor, FlowNode node) {
      this.editor = editor;
      this.node = node;
   }

   @Override
   public final boolean doCmd() {
      GraphModel model = this.editor.getModel();
      // Each row holds link, from node and to node. Rows are sized for all links, and self-links
      // are recorded once, with the input links.
      this.inputLinks = new Object[this.node.getInputLinkListCount()][3];
      this.outputLinks = new Object[this.node.getOutputLinkListCount()][3];
      // remember the links to other nodes so that undo can reconnect them
      int inputIndex = 0;
      Iterator iterator = this.node.inputIterator();
      if (iterator != null) {
         while(iterator.hasNext()) {
            AbstractLinkElement link = (AbstractLinkElement)iterator.next();
            // Every input link is kept here, and only links to other nodes in the output loop,
            // so a self-link is recorded exactly once.
            this.inputLinks[inputIndex][0] = link;
            this.inputLinks[inputIndex][1] = link.getFromNode();
            this.inputLinks[inputIndex][2] = link.getToNode();
            ++inputIndex;
         }
      }

      int outputIndex = 0;
      iterator = this.node.outputIterator();
      if (iterator != null) {
         while(iterator.hasNext()) {
            AbstractLinkElement link = (AbstractLinkElement)iterator.next();
            if (link.getToNode() != this.node) {
               this.outputLinks[outputIndex][0] = link;
               this.outputLinks[outputIndex][1] = link.getFromNode();
               this.outputLinks[outputIndex][2] = link.getToNode();
               ++outputIndex;
            }
         }
      }

      // Links were captured before this removal so undo knows both ends.
      model.removeNode(this.node);
      this.editor.refresh();
      return true;
   }

   @Override
   public final boolean undoCmd() {
      GraphModel model = this.editor.getModel();
      // The node is added back before connecting so both ends exist in the model.
      model.addNode(this.node);

      int i;
      for(i = 0; i < this.inputLinks.length; ++i) {
         AbstractLinkElement link = (AbstractLinkElement)this.inputLinks[i][0];
         model.connect((FlowNode)this.inputLinks[i][1], (FlowNode)this.inputLinks[i][2], link);
      }

      for(i = 0; i < this.outputLinks.length; ++i) {
         AbstractLinkElement link = (AbstractLinkElement)this.outputLinks[i][0];
         if (link != null) {
            model.connect((FlowNode)this.outputLinks[i][1], (FlowNode)this.outputLinks[i][2], link);
         }
      }

      this.editor.refresh();
      return true;
   }
}
