/*
 * Undoable command that removes one element from a relation canvas model and can restore it. The
 * target is dispatched on its runtime type: a feedback table node whose getIndex() is 2, an entity
 * table figure under a feedback node, a field node under a table, or a single connection. doCmd
 * detaches each connection of the affected fields, taking it out of to.outLinks for in-links, out
 * of from.inLinks for out-links, and out of the model. It then unhooks the element from its
 * container. undoCmd walks the same structures in the same order and adds the connections back. It
 * therefore relies on the fields' own link lists still holding them, and removedIndex is the only
 * state carried between the two calls.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.ArrayList;

public final class RemoveNodeCmd implements IBaseCmd {
   private FormControl target;
   private RelationCanvasModel model;
   /**
    * Position the removed field had in its table's columns; doCmd records it and undoCmd reads it
    * back, and it stays -1 for other target types.
    */
   private int removedIndex;

   public RemoveNodeCmd(final FormControl target, final RelationCanvasModel model) {
      this.target = null;
      this.model = null;
      this.removedIndex = -1;
      this.target = target;
      this.model = model;
   }

   @Override
   public final boolean doCmd() {
      // Only a feedback node with index 2 takes this branch; any other target goes on to the later
      // type checks, and a target matching none of them is left unchanged while doCmd still
      // returns true.
      if (this.target instanceof FeedbackTableNode && this.target.getIndex() == 2) {
         FeedbackTableNode node = (FeedbackTableNode)this.target;
         for (EntityTableFigure table : node.tableFilters.values()) {
            for (BillFieldNode field : table.columns) {
               for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
                  link.to.outLinks.remove(link);
                  this.model.removeLink(link);
               }

               for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
                  link.from.inLinks.remove(link);
                  this.model.removeLink(link);
               }
            }
         }

         if (node != null) {
            // Only the subcanvas entry is dropped; the node's tables stay in tableFilters, which
            // lets undo walk them again.
            this.model.subCanvases.remove(node.getKey());
         }
      } else if (this.target instanceof EntityTableFigure) {
         EntityTableFigure table = (EntityTableFigure)this.target;
         // Precondition: the table's parent must be a FeedbackTableNode, otherwise this cast
         // throws ClassCastException.
         FeedbackTableNode node = (FeedbackTableNode)table.getParent();
         for (BillFieldNode field : table.columns) {
            for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
               link.to.outLinks.remove(link);
               this.model.removeLink(link);
            }

            for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
               link.from.inLinks.remove(link);
               this.model.removeLink(link);
            }
         }

         if (table != null && table.tableData != null) {
            // tableFilters is keyed by the table index boxed as an Integer; a table without
            // tableData keeps its entry.
            node.tableFilters.remove(Integer.valueOf(table.tableData.getTableIndex()));
         }

         // After its tables change, the parent is given its current width again, with 0 as the
         // second argument.
         node.setWidth(node.getBounds().width, 0);
      } else if (this.target instanceof BillFieldNode) {
         BillFieldNode field = (BillFieldNode)this.target;
         EntityTableFigure table = (EntityTableFigure)field.getParent();
         for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
            link.to.outLinks.remove(link);
            this.model.removeLink(link);
         }

         for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
            link.from.inLinks.remove(link);
            this.model.removeLink(link);
         }

         // The index is taken before removal, for example 2 for the third column, so that undo can
         // reinsert the field at the same place; if the field is absent, indexOf gives -1 and undo
         // then skips the reinsertion.
         this.removedIndex = table.columns.indexOf(field);
         if (field != null) {
            table.columns.remove(field);
         }

         // The field's grandparent, the feedback node, is given its current width again after the
         // column list shrinks.
         table.getParent().setWidth(table.getParent().getBounds().width, 0);
      } else if (this.target instanceof EntityConnection) {
         EntityConnection link = (EntityConnection)this.target;
         link.from.inLinks.remove(link);
         link.to.outLinks.remove(link);
         this.model.removeLink(link);
      }

      return true;
   }

   @Override
   public final boolean undoCmd() {
      // Each branch mirrors the matching branch of doCmd, re-adding links through addOutLink and
      // addInLink rather than adding to the lists directly.
      if (this.target instanceof FeedbackTableNode && this.target.getIndex() == 2) {
         FeedbackTableNode node = (FeedbackTableNode)this.target;
         for (EntityTableFigure table : node.tableFilters.values()) {
            for (BillFieldNode field : table.columns) {
               for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
                  link.to.addOutLink(link);
                  this.model.addLink(link);
               }

               for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
                  link.from.addInLink(link);
                  this.model.addLink(link);
               }
            }
         }

         // The node is registered again only when its key is free, so an entry that already exists
         // under that key is left as it is.
         if (node != null && !this.model.subCanvases.containsKey(node.getKey())) {
            this.model.subCanvases.put(node.getKey(), node);
         }
      } else if (this.target instanceof EntityTableFigure) {
         EntityTableFigure table = (EntityTableFigure)this.target;
         FeedbackTableNode node = (FeedbackTableNode)table.getParent();
         for (BillFieldNode field : table.columns) {
            for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
               link.to.addOutLink(link);
               this.model.addLink(link);
            }

            for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
               link.from.addInLink(link);
               this.model.addLink(link);
            }
         }

         if (table != null && table.tableData != null) {
            // The key is the same table index that doCmd removed, autoboxed to an Integer.
            node.tableFilters.put(table.tableData.getTableIndex(), table);
         }

         node.setWidth(node.getBounds().width, 0);
      } else if (this.target instanceof BillFieldNode) {
         BillFieldNode field = (BillFieldNode)this.target;
         EntityTableFigure table = (EntityTableFigure)field.getParent();
         for (EntityConnection link : (ArrayList<EntityConnection>)field.inLinks) {
            link.to.addOutLink(link);
            this.model.addLink(link);
         }

         for (EntityConnection link : (ArrayList<EntityConnection>)field.outLinks) {
            link.from.addInLink(link);
            this.model.addLink(link);
         }

         int index = this.removedIndex;
         // The field is reinserted only when doCmd recorded a valid index; an undo without a prior
         // doCmd finds -1 and leaves the columns unchanged.
         if (index >= 0 && field != null) {
            table.columns.add(index, field);
            // Restores the field's parent link together with its place in the list.
            field.setParent(table);
         }

         table.getParent().setWidth(table.getParent().getBounds().width, 0);
      } else if (this.target instanceof EntityConnection) {
         EntityConnection link = (EntityConnection)this.target;
         // For a single connection, the lists are appended to directly, matching the direct
         // removes in doCmd.
         link.from.inLinks.add(link);
         link.to.outLinks.add(link);
         this.model.addLink(link);
      }

      return true;
   }
}
