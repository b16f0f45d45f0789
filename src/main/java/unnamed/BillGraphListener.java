/*
 * Ties a bill design canvas to bill metadata. loadMeta rebuilds the graph of table nodes and edges
 * from a BillMetaData. The listener callbacks turn gestures on the canvas into command objects and
 * run them through one shared CommandHistory, which undo and redo replay. Each command gets the
 * canvas and the keys (node or edge text) of the items it touches, with this listener as its
 * callback. loadMeta has to run before callbacks that read billMeta, such as link checks and
 * tooltips.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class BillGraphListener extends BillFormContext implements IBaseCmdCallback, IGraphListener {
    /**
     * Set by loadMeta and null until the first load.
     */
    private BillMetaData billMeta = null;
    private IBaseCmdCallback cmdCallback = null;
    private PushDesignMainPane designPane = null;
    public CommandHistory commandHistory = null;
    /**
     * Cached captions of query tables and the table count they were built from; the count starts
     * at -1 so the first load always builds the list.
     */
    private Vector captions = null;
    private int tableCount = -1;

    public BillGraphListener(PushDesignMainPane designPane, IBaseCmdCallback cmdCallback_, ImageIcon mapConfig) {
        super(mapConfig);
        this.designPane = designPane;
        setGraphListener(this);
        // Every edge made through createEdgeWithFactory comes from this factory, which is what
        // lets fireNeedTooltip cast edges to PushDownRelation2.
        super.canvas.getGraph().setEdgeFactory(new PushDownRelation2());
        this.commandHistory = new CommandHistory();
        this.cmdCallback = cmdCallback_;
    }

    /**
     * Undo and redo do nothing when the history has no step in that direction.
     */
    public final void undo() {
        if (this.commandHistory.canUndo()) {
            this.commandHistory.undo(this);
        }
    }

    public final void redo() {
        if (this.commandHistory.canRedo()) {
            this.commandHistory.redo(this);
        }
    }

    /**
     * With loadTable true, every query table gets a node and every metadata edge whose two end
     * nodes exist is drawn. With false, no tables are added here, and only edges that pass
     * BillMapLayout.shouldSkip for both keys are considered. Edges from
     * GraphManager.getDeletedByKey are added last, and any end node they lack is created from
     * billMeta.
     */
    public final void loadMeta(BillMetaData billMeta, boolean loadTable) {
        this.billMeta = billMeta;
        // Editing stops first, so the graph is not cleared under an open cell editor.
        super.canvas.stopEditing();
        BillMapLayout billMapLayout = new BillMapLayout();
        super.canvas.getGraph().clear();
        billMapLayout.billMeta = billMeta;
        BillMetaTableCollection metaTables = billMeta.MetaTables;
        if (loadTable) {
            for (int i = 0; i < metaTables.Count(); i++) {
                BillMetaTable billMetaTable = metaTables.Item(i);
                if (CondTableBuilder.isQueryTable(billMetaTable)) {
                    // positionFor is always called with the table key right before addTableNode,
                    // and the same pairing is repeated where end nodes are created below.
                    billMapLayout.positionFor(billMetaTable.Key);
                    billMapLayout.addTableNode(super.canvas.getGraph(), billMetaTable);
                }
            }
        }
        for (BillMetaEdge oname : (Iterable<BillMetaEdge>) billMeta.MetaEdgeCollection) {
            if (loadTable || (BillMapLayout.shouldSkip(super.canvas.getGraph(), metaTables, oname.SrcBillKey) && BillMapLayout.shouldSkip(super.canvas.getGraph(), metaTables, oname.TgtBillKey))) {
                RoundedBoxNode srcNode = super.canvas.getGraph().getNode(oname.SrcBillKey);
                RoundedBoxNode tgtNode = super.canvas.getGraph().getNode(oname.TgtBillKey);
                // An edge with either end missing from the graph is skipped without error.
                if (!(srcNode == null || tgtNode == null)) {
                    ConnectorEdge edgeItem = super.canvas.getGraph().createEdgeWithFactory(srcNode, tgtNode, oname.Key, true);
                    edgeItem.userData = oname;
                }
            }
        }
        // Each entry holds a ConnectorEdge whose userData is a BillMetaEdge; both end nodes are
        // created on demand, so these edges are drawn even when their tables were not loaded
        // above.
        for (Iterator iterator = GraphManager.getDeletedByKey().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            BillMetaEdge billMetaEdge = (BillMetaEdge) ((ConnectorEdge) entry.getValue()).userData;
            RoundedBoxNode srcNode;
            if (!super.canvas.getGraph().hasNode(billMetaEdge.SrcBillKey)) {
                BillMetaTable srcTable = billMeta.MetaTables.Item(billMetaEdge.SrcBillKey);
                billMapLayout.positionFor(srcTable.Key);
                srcNode = billMapLayout.addTableNode(super.canvas.getGraph(), srcTable);
            } else {
                srcNode = super.canvas.getGraph().getNode(billMetaEdge.SrcBillKey);
            }
            RoundedBoxNode tgtNode;
            if (!super.canvas.getGraph().hasNode(billMetaEdge.TgtBillKey)) {
                BillMetaTable tgtTable = billMeta.MetaTables.Item(billMetaEdge.TgtBillKey);
                billMapLayout.positionFor(tgtTable.Key);
                tgtNode = billMapLayout.addTableNode(super.canvas.getGraph(), tgtTable);
            } else {
                tgtNode = super.canvas.getGraph().getNode(billMetaEdge.TgtBillKey);
            }
            ConnectorEdge edgeItem = super.canvas.getGraph().createEdgeWithFactory(srcNode, tgtNode, billMetaEdge.Key, true);
            edgeItem.userData = billMetaEdge;
        }
        // Stored positions from the metadata are applied only after all nodes and edges exist.
        super.canvas.getGraph().applyLayout(billMeta.MapConfigPos, billMeta.MapConfigMidPos, 36, 36);
        // The caption list is rebuilt only when the table count differs from the cached one or no
        // list exists yet; reloading metadata that still has the same number of tables reuses the
        // cached list.
        if (!(this.tableCount == this.billMeta.MetaTables.Count() && this.captions != null)) {
            this.tableCount = this.billMeta.MetaTables.Count();
            this.captions = new Vector();
            for (int j = 0; j < this.billMeta.MetaTables.Count(); j++) {
                BillMetaTable metaTable = this.billMeta.MetaTables.Item(j);
                if (CondTableBuilder.isQueryTable(metaTable)) {
                    this.captions.add(metaTable.Caption);
                }
            }
        }
        setTableCaptions(this.captions);
        super.canvas.refresh();
        super.canvas.getView().repaint();
    }

    @Override // com.vellelia.myerp.billform.common.IBaseCmdCallback
    public final void updateCmdStatus() {
        this.cmdCallback.updateCmdStatus();
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireNewNode(int x, int y) {
        // The dialog is parented on the nearest Frame ancestor of this component.
        BillSelectDialog3 dlg = new BillSelectDialog3((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), this.billMeta, this.designPane.getCallback());
        GraphManager manager = super.canvas.getGraph();
        Iterator iterator = manager.nodeIterator();
        while (iterator.hasNext()) {
            DrawableItem node = (DrawableItem) iterator.next();
            // Items of kind 0 are excluded by their text, so the dialog does not offer tables that
            // already sit on the canvas.
            if (node.getKind() == 0) {
                dlg.excludeKey(node.getText());
            }
        }
        dlg.buildUi();
        dlg.setVisible(true);
        if (dlg.tables != null) {
            int i = 1;
            for (BillMetaTable itemTable : (Iterable<BillMetaTable>) dlg.tables) {
                // Null tables and tables already in the graph are skipped and do not move the
                // placement position.
                if (itemTable != null && !manager.hasNode(itemTable.Key)) {
                    DefaultRequest defaultRequest = new DefaultRequest(super.canvas, itemTable.Key, itemTable.Caption, x, y, -1);
                    this.commandHistory.execute(defaultRequest, this);
                    // New nodes go in rows of five, 150 apart. Starting at x=100, they land at
                    // 100, 250, 400, 550 and 700; x then drops by 600 back to 100 and y grows by
                    // 100 for the next row.
                    if (i < 5) {
                        x += 150;
                        i++;
                    } else {
                        x -= 600;
                        y += 100;
                        i = 1;
                    }
                }
            }
        }
        // Pointer mode is restored whether or not any table was added.
        this.designPane.selectPointerMode();
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireElementDblClick(DrawableItem element) {
        // Only kind 1 items, which are edges, open the edge editor; double clicks on nodes do
        // nothing.
        if (element.getKind() == 1) {
            ConnectorEdge edgeItem = (ConnectorEdge) element;
            EdgeEditCommand edgeUpdateCommand = new EdgeEditCommand(super.canvas, edgeItem.getSource().getText(), edgeItem.getTarget().getText(), edgeItem.getText(), this.billMeta);
            this.commandHistory.execute(edgeUpdateCommand, this);
        }
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireNewLink(DrawableItem tgt, DrawableItem src) {
        // The keys are passed in the callback's own order, target text first and then source text.
        EdgeCreator addCommand = new EdgeCreator(super.canvas, tgt.getText(), src.getText());
        this.commandHistory.execute(addCommand, this);
        this.designPane.selectPointerMode();
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireRedirectLink(DrawableItem link, DrawableItem node, boolean isTgt) {
        ConnectorEdge edgeItem = (ConnectorEdge) link;
        // The edge is identified by its source key, target key and edge key, and the new node key
        // and isTgt are passed through unchanged.
        CompositeCmd redirectCommand = new CompositeCmd(super.canvas, edgeItem.getSource().getText(), edgeItem.getTarget().getText(), edgeItem.getText(), node.getText(), isTgt);
        this.commandHistory.execute(redirectCommand, this);
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireReshapeLink(DrawableItem link, Point index, boolean insert) {
        ConnectorEdge edgeItem = (ConnectorEdge) link;
        PositionCommand posCommand = new PositionCommand(super.canvas, edgeItem.getSource().getText(), edgeItem.getTarget().getText(), edgeItem.getText(), index, insert);
        this.commandHistory.execute(posCommand, this);
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireMoveNode(DrawableItem element, int oldX, int oldY, int x, int y) {
        MoveNodeAction moveCommand = new MoveNodeAction(super.canvas, element.getText(), oldX, oldY, x, y);
        this.commandHistory.execute(moveCommand, this);
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final boolean fireCanLink(DrawableItem src, DrawableItem tgt) {
        // A link is refused when there is no target, when the target is an edge (kind 1), or when
        // source and target are the same item.
        if (tgt == null || tgt.getKind() == 1 || src == tgt) {
            return false;
        }
        EBillTableType type = null;
        BillMetaTable itemTable = this.billMeta.MetaTables.Item(tgt.getText());
        if (itemTable != null) {
            type = itemTable.TableType;
        }
        // A target with no table in the metadata, with no table type, or of report type cannot
        // receive a link.
        if (type == null || type == EBillTableType.ebttReport) {
            return false;
        }
        return true;
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireElementRightClick(DrawableItem element, int x, int y) {
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final void fireElementClick(DrawableItem element) {
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final String fireNeedTooltip(DrawableItem element) {
        // Only edges get a tooltip; nodes return null.
        if (element.getKind() != 1) {
            return null;
        }
        PushDownRelation2 edge = (PushDownRelation2) element;
        BillIconItem srcNode = (BillIconItem) edge.getSource();
        BillIconItem tgtNode = (BillIconItem) edge.getTarget();
        String edgeKey = edge.getText();
        BillMetaEdge edgeMeta = this.billMeta.MetaEdgeCollection.Item(edgeKey);
        // Source and target field keys are paired by index, and the loop runs over the source
        // list's size, so the target list must be at least that long. Each pair shows the field
        // caption, or the key when the caption is null or empty. For example, source "qty"
        // captioned "Quantity" and an uncaptioned target "num" give the line "Quantity-->num"
        // ending in CRLF. An edge with no pairs returns an empty string.
        ArrayList srcKeys = edgeMeta.getSrcFieldKeys();
        ArrayList tgtKeys = edgeMeta.getTgtFieldKeys();
        String srcKey = srcNode.getText();
        String tgtKey = tgtNode.getText();
        BillMetaLinkedTable srcLinkedTable = this.billMeta.MetaTables.Item(srcKey).getLinkedTable();
        BillMetaLinkedTable tgtLinkedTable = this.billMeta.MetaTables.Item(tgtKey).getLinkedTable();
        int n = srcKeys.size();
        String text = "";
        for (int i = 0; i < n; i++) {
            String srcFieldKey = (String) srcKeys.get(i);
            String tgtFieldKey = (String) tgtKeys.get(i);
            BillMetaField srcMetaField = srcLinkedTable.MetaFields.Item(srcFieldKey);
            BillMetaField tgtMetaField = tgtLinkedTable.MetaFields.Item(tgtFieldKey);
            String srcCaption = (srcMetaField.Caption == null || srcMetaField.Caption.isEmpty()) ? srcFieldKey : srcMetaField.Caption;
            String tgtCaption = (tgtMetaField.Caption == null || tgtMetaField.Caption.isEmpty()) ? tgtFieldKey : tgtMetaField.Caption;
            text = text + srcCaption + "-->" + tgtCaption + "\r\n";
        }
        return text;
    }

    @Override // com.vellelia.myerp.billform.graph.IGraphListener
    public final int getDesignType() {
        return 0;
    }

    @Override
    public final void reloadForm(boolean leftTable) {
        // When the history holds changes, the user must choose to save, discard or cancel before
        // anything is reloaded.
        super.canvas.stopEditing();
        if (this.commandHistory.hasHistory()) {
            // Yes (0) saves, No (1) discards the history, and Cancel (2) or a closed dialog (-1)
            // aborts.
            int ret = JOptionPane.showConfirmDialog(this, "重新加载表单时会清除之前的修改，是否保存？", "提示信息", JOptionPane.YES_NO_CANCEL_OPTION);
            if (ret == 2 || ret == -1) {
                // Cancelling inverts showAllCheckBox's selection and returns, leaving the graph
                // and history untouched.
                showAllCheckBox.setSelected(!showAllCheckBox.isSelected());
                return;
            } else if (ret == 0) {
                // Saving keeps the command history and then falls through to the reload.
                this.designPane.save();
            } else if (ret == 1) {
                // Discarding empties the history and refreshes command status, so the undo and
                // redo controls see the empty history.
                this.commandHistory.clear();
                updateCmdStatus();
            }
        }
        // leftTable becomes loadMeta's loadTable flag.
        loadMeta(this.billMeta, leftTable);
    }
}
