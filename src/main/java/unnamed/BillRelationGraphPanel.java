/*
 * Shows bill tables as graph nodes and the push-down relations between them as edges, built from
 * the current bill metadata. rebuild empties the graph and fills it again from the metadata tables
 * and edges, plus any deleted edges held by GraphManager. It then applies the stored layout
 * positions and refreshes the table caption list. Edits from the graph listener callbacks are
 * wrapped as command objects and run through the shared undo/redo stack, which holds all edit
 * history. A failing command is printed and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class BillRelationGraphPanel extends BillFormContext implements IBaseCmdCallback, IGraphListener {
   private IBaseCmdCallback callback = null;
   private PushDesignPane designer = null;
   /**
    * Every command runs through this stack with this panel as its callback; refresh checks its
    * history before discarding edits.
    */
   UndoRedoManager commandStack = null;
   private Vector tableCaptions = null;
   /**
    * Starts at -1 so the first rebuild always builds the caption cache; after that the cache is
    * rebuilt only when the table count changes or the cache is null.
    */
   private int tableCount = -1;

   public BillRelationGraphPanel(PushDesignPane designer, IBaseCmdCallback callback, ImageIcon icon) {
      super(icon);
      this.designer = designer;
      this.setGraphListener(this);
      // Edges created through createEdgeWithFactory come from this factory, which is why
      // fireNeedTooltip can cast an edge to PushDownRelation.
      this.graphView.getGraphManager().setEdgeFactory(new PushDownRelation());
      this.commandStack = new UndoRedoManager();
      this.callback = callback;
   }

   public final void undo() {
      // The stack is only asked to undo when it reports something to undo; the same holds for redo
      // below.
      if (this.commandStack.canUndo()) {
         this.commandStack.undo(this);
      }
   }

   public final void redo() {
      if (this.commandStack.canRedo()) {
         this.commandStack.redo(this);
      }
   }

   /**
    * With isShow true, every queryable table gets a node. With false, only tables reached by an
    * allowed edge appear, plus the ends of deleted edges.
    */
   public final void rebuild(boolean isShow) {
      // Ends any edit in progress before the graph is cleared.
      this.graphView.stopEditing();
      TableLayoutPlacer tlp = new TableLayoutPlacer();
      GraphManager graphManager = this.graphView.getGraphManager();
      boolean includeAll = isShow;
      graphManager.clear();
      BillMetaData billMetaData = BillUIHelp.getBillMetaData();
      BillMetaTableCollection tableCollection = billMetaData.MetaTables;
      BillMetaEdgeCollection edgeCollection = billMetaData.MetaEdgeCollection;
      if (includeAll) {
         for(int i = 0; i < tableCollection.Count(); ++i) {
            BillMetaTable table;
            if (BillDesignMetaHelper.isQueryableTable(table = tableCollection.Item(i))) {
               // The returned position is not used here; the placer is queried for each key right
               // before its node is created, the same as for the deleted-edge tables below.
               tlp.getPosition(table.Key);
               tlp.createTableNode(graphManager, table);
            }
         }
      }

      for (BillMetaEdge metaEdge : (Iterable<BillMetaEdge>) edgeCollection) {
         // In filtered mode an edge is kept only when both its source and target keys pass
         // isTableAllowed.
         if (!includeAll && (!TableLayoutPlacer.isTableAllowed(graphManager, tableCollection, metaEdge.SrcBillKey)
                 || !TableLayoutPlacer.isTableAllowed(graphManager, tableCollection, metaEdge.TgtBillKey))) {
            continue;
         }
         RoundedBoxNode nodeSrc = graphManager.getNode(metaEdge.SrcBillKey);
         RoundedBoxNode nodeTgt = graphManager.getNode(metaEdge.TgtBillKey);
         // An edge whose end has no node, for example a non-queryable table in show-all mode, is
         // dropped without error.
         if (nodeSrc != null && nodeTgt != null) {
            DrawableItem edge = graphManager.createEdgeWithFactory(nodeSrc, nodeTgt, metaEdge.Key, true);
            // The metadata edge is stored on the drawn item, and the deleted-edge loop below reads
            // it back from there.
            edge.userData = metaEdge;
         }
      }

      // re-add deleted edges together with their missing tables
      HashMap deletedEdges = GraphManager.getDeletedByKey();
      // Each entry's value must be a ConnectorEdge whose userData is a BillMetaEdge. Missing end
      // tables are created here, so a deleted edge is drawn again even when filtering would hide
      // its tables.
      for (Iterator it = deletedEdges.entrySet().iterator(); it.hasNext(); ) {
         Map.Entry item = (Map.Entry) it.next();
         ConnectorEdge deleted = (ConnectorEdge) item.getValue();
         BillMetaEdge metaEdge = (BillMetaEdge) ((DrawableItem) deleted).userData;
         RoundedBoxNode nodeSrc;
         if (!graphManager.hasNode(metaEdge.SrcBillKey)) {
            BillMetaTable srcTable = billMetaData.MetaTables.Item(metaEdge.SrcBillKey);
            tlp.getPosition(srcTable.Key);
            nodeSrc = tlp.createTableNode(graphManager, srcTable);
         } else {
            nodeSrc = graphManager.getNode(metaEdge.SrcBillKey);
         }

         RoundedBoxNode nodeTgt;
         if (!graphManager.hasNode(metaEdge.TgtBillKey)) {
            BillMetaTable tgtTable = billMetaData.MetaTables.Item(metaEdge.TgtBillKey);
            tlp.getPosition(tgtTable.Key);
            nodeTgt = tlp.createTableNode(graphManager, tgtTable);
         } else {
            nodeTgt = graphManager.getNode(metaEdge.TgtBillKey);
         }

         DrawableItem edge = graphManager.createEdgeWithFactory(nodeSrc, nodeTgt, metaEdge.Key, true);
         edge.userData = metaEdge;
      }

      // Stored node and edge midpoint positions from the metadata are applied after all nodes and
      // edges exist.
      graphManager.applyLayout(billMetaData.MapConfigPos, billMetaData.MapConfigMidPos, 36, 36);
      BillMetaTableCollection tableList = BillUIHelp.getBillMetaData().MetaTables;
      // Example: the first rebuild with 12 tables sets tableCount to 12 and caches the captions of
      // the queryable ones. A later rebuild that still has 12 tables reuses that cache unchanged.
      if (this.tableCount != tableList.Count() || this.tableCaptions == null) {
         this.tableCount = tableList.Count();
         this.tableCaptions = new Vector<>();

         for(int i = 0; i < tableList.Count(); ++i) {
            BillMetaTable elemKey;
            if (BillDesignMetaHelper.isQueryableTable(elemKey = tableList.Item(i))) {
               this.tableCaptions.add(elemKey.Caption);
            }
         }
      }

      this.updateTableList(this.tableCaptions);
      this.graphView.refreshView();
      this.graphView.getCanvas().repaint();
   }

   @Override
   public final void updateCmdStatus() {
      // Forwards to the owner's callback so its undo/redo buttons follow the stack.
      this.callback.updateCmdStatus();
   }

   @Override
   public final void fireNewNode(int vX, int vY) {
      try {
         int x = vX;
         int y = vY;
         Frame owner = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
         BillSelectDialog2 sd = new BillSelectDialog2(owner);
         GraphManager graph;
         Iterator seq = (graph = this.graphView.getGraphManager()).nodeIterator();

         while(seq.hasNext()) {
            DrawableItem obj;
            // Items of kind 0 are the table nodes; their text is the table key, which is excluded
            // so the dialog does not offer tables already on the graph.
            if ((obj = (DrawableItem)seq.next()).getKind() == 0) {
               sd.addExcludedKey(obj.getText());
            }
         }

         sd.buildUI();
         sd.setVisible(true);
         BillMetaTableCollection bc;
         // A null selection leaves the graph unchanged.
         if ((bc = sd.metaTables) != null) {
            Iterator it = bc.iterator();
            int xCount = 1;

            // place new nodes five per row
            while(it.hasNext()) {
               BillMetaTable bmt;
               if ((bmt = (BillMetaTable)it.next()) != null && !graph.hasNode(bmt.Key)) {
                  GraphNodeFactory cmd = new GraphNodeFactory(this.graphView, bmt.Key, bmt.Caption, x, y, -1);
                  // Each new node is its own command, so each can be undone separately.
                  this.commandStack.doCommand(cmd, this);
                  // Example from x=100: nodes go at 100, 250, 400, 550 and 700, then x returns to
                  // 100 and y grows by 100. Null or already present entries do not advance the
                  // position.
                  if (xCount < 5) {
                     x = x + 150;
                     ++xCount;
                  } else {
                     x = x - 600;
                     y = y + 100;
                     xCount = 1;
                  }
               }
            }
         }

         // Returns the designer to the pointer tool; when an exception is thrown this line is
         // skipped.
         this.designer.selectPointer();
         return;
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }
   }

   @Override
   public final void fireElementDblClick(DrawableItem element) {
      // Only items of kind 1, the edges, react to a double click.
      if (element.getKind() == 1) {
         try {
            ConnectorEdge edge = (ConnectorEdge)element;
            OpenBillMetaEdgeCmd cmd = new OpenBillMetaEdgeCmd(this.graphView, edge.getSource().getText(), edge.getTarget().getText(), edge.getText());
            this.commandStack.doCommand(cmd, this);
            return;
         } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
         }
      }
   }

   @Override
   public final void fireNewLink(DrawableItem nodeSrc, DrawableItem nodeTgt) {
      // The command is built outside the try, and the pointer tool is reselected even when the
      // command fails.
      PushEdgeTool tool = new PushEdgeTool(this.graphView, nodeSrc.getText(), nodeTgt.getText());

      try {
         this.commandStack.doCommand(tool, this);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

      this.designer.selectPointer();
   }

   @Override
   public final void fireRedirectLink(DrawableItem edge, DrawableItem node, boolean isShow) {
      ConnectorEdge connector = (ConnectorEdge)edge;
      RoundedBoxNode nodeSrc = connector.getSource();
      RoundedBoxNode nodeTgt = connector.getTarget();
      // The paired command is given the edge's current ends, its key and the new node's text.
      PairedCmd p = new PairedCmd(this.graphView, nodeSrc.getText(), nodeTgt.getText(), connector.getText(), node.getText(), isShow);

      try {
         this.commandStack.doCommand(p, this);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }

   @Override
   public final void fireReshapeLink(DrawableItem edge, Point p, boolean isShow) {
      ConnectorEdge connector = (ConnectorEdge)edge;
      RoundedBoxNode nodeSrc = connector.getSource();
      RoundedBoxNode nodeTgt = connector.getTarget();
      // Captures the edge's ends, its key and the new point, so the command can find the edge
      // again by key.
      PositionCommand dd = new PositionCommand(this.graphView, nodeSrc.getText(), nodeTgt.getText(), connector.getText(), p, isShow);

      try {
         this.commandStack.doCommand(dd, this);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }

   @Override
   public final void fireMoveNode(DrawableItem obj, int oldX, int oldY, int newX, int newY) {
      // Both the old and the new coordinates go into the action, so undo can move the node back.
      MoveNodeAction po = new MoveNodeAction(this.graphView, obj.getText(), oldX, oldY, newX, newY);

      try {
         this.commandStack.doCommand(po, this);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }

   @Override
   public final boolean fireCanLink(DrawableItem nodeSrc, DrawableItem nodeTgt) {
      // A link is refused when the target is missing, is an edge or is the source itself. The
      // target's table must also exist in the metadata and must not be a report; the source is not
      // checked.
      if (nodeTgt != null && nodeTgt.getKind() != 1 && nodeSrc != nodeTgt) {
         BillMetaTable table;
         EBillTableType tableType = (table = BillUIHelp.getBillMetaData().MetaTables.Item(nodeTgt.getText())) == null ? null : table.TableType;
         return tableType != null && tableType != EBillTableType.ebttReport;
      } else {
         return false;
      }
   }

   @Override
   public final String fireNeedTooltip(DrawableItem item) {
      if (item.getKind() == 1) {
         PushDownRelation connector = (PushDownRelation)item;
         TitleWatermark src = (TitleWatermark)connector.getSource();
         TitleWatermark tgt = (TitleWatermark)connector.getTarget();
         String edgeKey = connector.getText();
         BillMetaData bmd;
         BillMetaEdge edge;
         // The source and target field key lists are paired by index, so the target list is
         // expected to be at least as long as the source list.
         ArrayList<String> srcKeyList = (edge = (bmd = BillUIHelp.getBillMetaData()).MetaEdgeCollection.Item(edgeKey)).getSrcFieldKeys();
         ArrayList<String> tgtKeyList = edge.getTgtFieldKeys();
         String srcBillKey = src.getText();
         String tgtBillKey = tgt.getText();
         BillMetaLinkedTable srcTableData = bmd.MetaTables.Item(srcBillKey).getLinkedTable();
         BillMetaLinkedTable tgtTableData = bmd.MetaTables.Item(tgtBillKey).getLinkedTable();
         int size = srcKeyList.size();
         String ret = "";

         for(int i = 0; i < size; ++i) {
            String srcKey = srcKeyList.get(i);
            String tgtKey = tgtKeyList.get(i);
            BillMetaField srcField = srcTableData.MetaFields.Item(srcKey);
            BillMetaField tgtField = tgtTableData.MetaFields.Item(tgtKey);
            // A field without a caption falls back to its key. A tooltip line then reads like
            // "Amount-->Total" followed by CRLF.
            String caption = srcField != null && srcField.Caption != null && !srcField.Caption.isEmpty() ? srcField.Caption : srcKey;
            String target = tgtField != null && tgtField.Caption != null && !tgtField.Caption.isEmpty() ? tgtField.Caption : tgtKey;
            ret = ret + caption + "-->" + target + "\r\n";
         }

         // An edge with no mapped fields yields an empty string.
         return ret;
      } else {
         // Items that are not edges get null.
         return null;
      }
   }

   @Override
   public final void fireElementClick(DrawableItem element) {
   }

   /**
    * With undo history, asks whether to save first. Cancel (2) or closing the dialog (-1) flips
    * the toggle back and skips the rebuild. Yes (0) saves, and a failed save shows the error, flips
    * the toggle back and skips the rebuild. No (1) drops the history.
    */
   @Override
   public final void refresh(boolean isShow) {
      this.graphView.stopEditing();
      if (this.commandStack.hasHistory()) {
         int n;
         if ((n = JOptionPane.showConfirmDialog(this, "重新加载表单时会清除之前的修改，是否保存？", "提示信息", JOptionPane.YES_NO_CANCEL_OPTION)) == 2 || n == -1) {
            this.showAllToggle.setSelected(!this.showAllToggle.isSelected());
            return;
         }

         if (n == 0) {
            try {
               // After a successful save, control falls through to rebuild; the history is not
               // cleared here.
               this.designer.save();
            } catch (Throwable e) {
               e.printStackTrace();
               App.showErrorBox(e);
               this.showAllToggle.setSelected(!this.showAllToggle.isSelected());
               return;
            }
         } else if (n == 1) {
            this.commandStack.clear();
            this.updateCmdStatus();
         }
      }

      // Reached with no history, after a successful save, or after No.
      this.rebuild(isShow);
   }

   @Override
   public final void fireElementRightClick(DrawableItem element, int x, int y) {
   }

   @Override
   public final int getDesignType() {
      return 0;
   }
}
