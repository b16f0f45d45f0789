/*
 * Designs the table-migration graph of a bill, where nodes are tables and links are migration
 * relations. The constructor registers the panel as its own graph listener, so canvas events
 * arrive in the fire* callbacks. Each edit is wrapped in a command object and run through
 * commandManager.doCommand, with the panel passed in as an IBaseCmdCallback that forwards
 * updateCmdStatus to the callback given at construction. reload first asks whether to save or
 * discard pending changes, then rebuilds the links and the cached list of queryable table captions
 * from metaData.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.awt.Frame;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public final class TableRelationDesignPanel extends BillFormContext implements IBaseCmdCallback, IGraphListener {
    MgtDesignMainPane2 graphView = null;

    /**
     * Must be assigned before reloadMetaData, addNewNode, editLinkAttributes, fireCanLink or
     * removeElement run, since they dereference it without a null check.
     */
    WrapperMetaData metaData = null;
    private IBaseCmdCallback callback = null;

    UndoRedoManager commandManager = null;

    private Vector tableCaptions = null;

    /**
     * Starting at -1, together with tableCaptions being null, makes the first reloadMetaData call
     * build the caption list; after that the list is rebuilt only when the table count changes.
     */
    private int tableCount = -1;

    boolean modified = false;
    /**
     * Set by fireElementRightClick before the popup is shown, together with selectedElement, so
     * they describe the click that opened the current menu.
     */
    int menuX = -1;
    int menuY = -1;

    DrawableItem selectedElement = null;

    /**
     * Passed by fireNewNode to addNewNode: 0 opens the bill table picker, and any other value,
     * including the initial -1, opens the transfer table dialog.
     */
    int newNodeType = -1;

    public TableRelationDesignPanel(MgtDesignMainPane2 graphView, IBaseCmdCallback callback, ImageIcon icon) {
        super(icon);
        this.graphView = graphView;
        setGraphListener(this);

        // Links drawn on this canvas are created through MigrationRelation, which is installed as
        // the edge factory.
        super.canvas.getGraphManager().setEdgeFactory(new MigrationRelation());

        commandManager = new UndoRedoManager();

        this.callback = callback;
    }

    /**
     * Both undo and redo check canUndo or canRedo first, so calling them with nothing to undo or
     * redo does nothing.
     */
    public final void undo() {
        if (commandManager.canUndo()) {
            commandManager.undo(this);
        }
    }

    public final void redo() {
        if (commandManager.canRedo()) {
            commandManager.redo(this);
        }
    }

    @Override
    public final void updateCmdStatus() {
        callback.updateCmdStatus();
    }

    /**
     * Table links are refreshed from meta after synchroMetaTables, while the caption cache is read
     * from this.metaData. reload passes this.metaData, so the two agree on that path.
     */
    public final void reloadMetaData(WrapperMetaData meta, boolean selected) {
        super.canvas.clearSelection();

        BillMetaSaver saver = new BillMetaSaver();
        GraphManager graphMgr = super.canvas.getGraphManager();
        meta.synchroMetaTables();
        saver.refreshTableLinks(meta, graphMgr, selected);

        // The caption cache is rebuilt only when the table count differs from the last build or no
        // list exists yet. Only tables accepted by isQueryableTable contribute a caption.
        if (this.tableCount != this.metaData.getMetaData().MetaTables.Count() || this.tableCaptions == null) {
            this.tableCount = this.metaData.getMetaData().MetaTables.Count();
            this.tableCaptions = new Vector();

            BillMetaTable tabl;
            for (int i = 0; i < this.metaData.getMetaData().MetaTables.Count(); ++i) {
                tabl = this.metaData.getMetaData().MetaTables.Item(i);
                if (BillDesignMetaHelper.isQueryableTable(tabl)) {
                    this.tableCaptions.add(tabl.Caption);
                }
            }
        }

        // setTableList receives the cached vector even when nothing was rebuilt in this call.
        this.setTableList(this.tableCaptions);
    }

    @Override
    public final void fireNewNode(int clickX, int clickY) {
        // Any error from the dialogs or commands is printed and shown. Pointer mode is restored
        // whether or not the add succeeded.
        try {
            this.addNewNode(this.newNodeType, clickX, clickY);
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }

        this.graphView.resetToPointerMode();
    }

    void addNewNode(int nodeType, int x, int y) {
        // The dialog owner is the nearest enclosing Frame, or null if the panel is not inside one.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        if (nodeType == 0) {
            // Tables are synced before the picker opens, and only bill, dictionary and multi-bill
            // table types are offered.
            this.metaData.synchroMetaTables();
            BillSelectDialog2 dialog = new BillSelectDialog2(frame);
            dialog.addTableType(EBillTableType.ebttBill);
            dialog.addTableType(EBillTableType.ebttDictionary);
            dialog.addTableType(EBillTableType.ebttMultiBill);

            GraphManager graph = super.canvas.getGraphManager();
            // Each kind-0 node already on the canvas is excluded by its text, so this dialog never
            // offers a table that is already shown.
            for (Iterator it = graph.nodeIterator(); it.hasNext(); ) {
                DrawableItem element = (DrawableItem) it.next();
                if (element.getKind() == 0) {
                    dialog.addExcludedKey(element.getText());
                }
            }

            dialog.buildUI();
            dialog.setVisible(true);

            BillMetaTableCollection selectedTables = dialog.metaTables;
            // A null collection adds nothing, and null entries inside it are skipped without
            // advancing the layout position.
            if (selectedTables != null) {
                int offsetY = 1;   // column within the current row

                for (BillMetaTable tableToAdd : (Iterable<BillMetaTable>) selectedTables) {
                    if (tableToAdd != null) {
                        // Each selected table is issued through commandManager as a separate
                        // command.
                        BillTableCreator cmd = new BillTableCreator(super.canvas, tableToAdd.Key, tableToAdd.Caption, x, y, nodeType, null);
                        commandManager.doCommand(cmd, this);

                        // five tables per row, then continue on the next row
                        if (offsetY < 5) {
                            x += 150;
                            ++offsetY;
                        } else {
                            // After the fifth table, x is back at its start. For example, starting
                            // at x=100 the row holds 100, 250, 400, 550 and 700; this branch then
                            // takes 700 back to 100 and moves y down by 100.
                            x -= 600;
                            y += 100;
                            offsetY = 1;
                        }
                    }
                }
            }
        } else {
            // Reached for any nodeType other than 0. A command is issued only if the dialog
            // reports dirty, and it uses the name and alias from the dialog's helper.
            TransferTableDialog dialog = new TransferTableDialog(frame, "\u65b0\u5efa\u8fc1\u79fb\u8868", this.metaData, null);
            dialog.setVisible(true);

            if (dialog.dirty) {
                BillTableInfo helper = dialog.helper;
                AddTableCommand cmd = new AddTableCommand(this.metaData, helper, super.canvas, helper.name, helper.alias, x, y, nodeType);
                commandManager.doCommand(cmd, this);
            }
        }

    }

    @Override
    public final void fireElementDblClick(DrawableItem element) {
        // Only links (kind 1) open the attribute editor on double click; double-clicking a node
        // does nothing.
        if (element.getKind() == 1) {
            try {
                this.editLinkAttributes(element);
            } catch (Throwable ex) {
                ex.printStackTrace();
                App.showErrorBox(ex);
            }
        }

    }

    @Override
    public final void fireElementRightClick(DrawableItem element, int x, int y) {
        this.menuX = x;
        this.menuY = y;
        this.selectedElement = element;
        JPopupMenu menu = new JPopupMenu("popup");
        // Three menus are built: one for empty canvas (element is null), one for a link (kind 1)
        // and one for any other element. Nodes whose length is 1 get two items in addition to
        // delete.
        if (element == null) {
            JMenuItem addBillItem = new JMenuItem("添加单据");
            addBillItem.addActionListener(new GridInsertListener(this));
            menu.add(addBillItem);
            JMenuItem newTableItem = new JMenuItem("新建迁移表");
            newTableItem.addActionListener(new GridDeleteListener(this));
            menu.add(newTableItem);
        } else if (element.getKind() == 1) {
            JMenuItem deleteItem = new JMenuItem("删除");
            deleteItem.addActionListener(new GridMoveUpListener(this));
            menu.add(deleteItem);
            JMenuItem relationItem = new JMenuItem("迁移关系");
            relationItem.addActionListener(new GridMoveDownListener(this));
            menu.add(relationItem);
            JMenuItem conditionItem = new JMenuItem("迁移条件设置");
            conditionItem.addActionListener(new MigrateConditionListener(this));
            menu.add(conditionItem);
        } else {
            JMenuItem deleteItem = new JMenuItem("删除");
            deleteItem.addActionListener(new RunMActionListener(this));
            menu.add(deleteItem);
            // Any element that is neither null nor kind 1 is cast to LengthBase here.
            if (((LengthBase) element).getLength() == 1) {
                JMenuItem tablePropItem = new JMenuItem("迁移表属性");
                tablePropItem.addActionListener(new MigrateTablePropertiesListener(this));
                menu.add(tablePropItem);
                JMenuItem relationItem = new JMenuItem("迁移关系");
                relationItem.addActionListener(new RunLActionListener(this));
                menu.add(relationItem);
            }
        }

        // The popup appears at the click point, in the canvas view's coordinates.
        menu.show(super.canvas.getView(), x, y);
    }

    @Override
    public final void fireNewLink(DrawableItem source, DrawableItem target) {
        // The new relation is described to the command only by the texts of its two end nodes.
        // Errors are shown, and pointer mode is reset either way.
        BillMgtCreateAction cmd = new BillMgtCreateAction(this.metaData, super.canvas, source.getText(), target.getText());
        try {
            commandManager.doCommand(cmd, this);
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }

        this.graphView.resetToPointerMode();
    }

    @Override
    public final void fireRedirectLink(DrawableItem target, DrawableItem newSource, boolean updateReferences) {
        // The target is cast to ConnectorEdge. The command receives the link's current ends, the
        // link's text, the new source's text and updateReferences.
        ConnectorEdge connector = (ConnectorEdge) target;
        RoundedBoxNode source = connector.getSource();
        RoundedBoxNode oldTarget = connector.getTarget();
        WrapperMetaData meta = this.metaData;
        CompositeCmd2 redirectCmd = new CompositeCmd2(meta, super.canvas, source.getText(), oldTarget.getText(), connector.getText(), newSource.getText(), updateReferences);
        try {
            commandManager.doCommand(redirectCmd, this);
        } catch (Throwable error) {
            error.printStackTrace();
            App.showErrorBox(error);
        }

    }

    @Override
    public final void fireReshapeLink(DrawableItem target, Point newPos, boolean updateReferences) {
        ConnectorEdge connector = (ConnectorEdge) target;
        RoundedBoxNode source = connector.getSource();
        RoundedBoxNode targetNode = connector.getTarget();
        // newPos is passed on as given, and the link is again identified by its end-node texts and
        // its own text.
        PositionCommand reshapeCmd = new PositionCommand(super.canvas, source.getText(), targetNode.getText(), connector.getText(), newPos, updateReferences);

        try {
            commandManager.doCommand(reshapeCmd, this);
        } catch (Throwable error) {
            error.printStackTrace();
            App.showErrorBox(error);
        }

    }

    @Override
    public final String fireNeedTooltip(DrawableItem element) {
        return null;
    }

    /**
     * For a link, the source text, target text and link text feed the lookup; for any other
     * element only tipToCompare is set and tableTip and refTable stay empty. Nothing happens when
     * the target table has no linked table.
     */
    public final void editLinkAttributes(DrawableItem element) {
        String tableTip = "";
        String refTable = "";
        String tipToCompare;
        if (element.getKind() == 1) {
            ConnectorEdge connector = (ConnectorEdge) element;
            tableTip = connector.getSource().getText();
            tipToCompare = connector.getTarget().getText();
            refTable = connector.getText();
        } else {
            tipToCompare = element.getText();
        }

        Class frameClass = Frame.class;
        Frame ancestorFrame = (Frame) SwingUtilities.getAncestorOfClass(frameClass, super.canvas);
        WrapperMetaLinkedTable linkedTable = null;
        WrapperMetaTable targetTable = metaData.getWrapperMetaTable(tipToCompare);
        if (targetTable != null) {
            linkedTable = targetTable.getLinkedTableEx2();
        }

        // key is taken from the link text and selects the BillMetaBillMgt entry that is passed to
        // the dialog.
        String key = FirstFieldUtil.firstFieldOfText(refTable);
        if (linkedTable == null) {
            return;
        }
        BillMetaBillMgtCollection billMgtCollection = linkedTable.getMetaBillMgtCollection();
        BillMetaBillMgt billMgt = billMgtCollection.Item(key);

        // Only a confirmed dialog leads to a command, which receives both the edited linked table
        // and the current linkedTable.
        BillMetaDialog dialog = new BillMetaDialog(ancestorFrame, "迁移属性", true, this.metaData, linkedTable.getNewMetaLinkedTable(), billMgt);
        dialog.setVisible(true);
        if (dialog.panel.confirmed) {
            BillMetaLinkedTable editedTable = dialog.panel.linkedTable;
            BillMetaSwapCommand2 cmd = new BillMetaSwapCommand2(super.canvas, tableTip, tipToCompare, refTable, this.metaData, editedTable, linkedTable);
            this.commandManager.doCommand(cmd, this);
        }

    }

    @Override
    public final void fireElementClick(DrawableItem element) {
    }

    @Override
    public final boolean fireCanLink(DrawableItem srcElement, DrawableItem targetElement) {
        // A link is allowed only if the target exists, is not a link, differs from the source and
        // has length 1; a source whose length is not 0 must also be a detail table. For example, a
        // length-0 source to a length-1 target passes, while a length-1 source to a length-1
        // target passes only when the source table is ebttDetail.
        if (null != targetElement && targetElement.getKind() != 1) {
            LengthBase srcNode = (LengthBase) srcElement;
            LengthBase targetNode = (LengthBase) targetElement;
            if (srcNode != targetNode && targetNode.getLength() == 1) {
                if (srcNode.getLength() != 0) {
                    BillMetaTable table = this.metaData.getMetaTable(srcElement.getText());
                    if (table.TableType != EBillTableType.ebttDetail) {
                        return false;
                    }
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public final void fireMoveNode(DrawableItem node, int srcX, int srcY, int endX, int endY) {
        // Both the start and end coordinates go to the command, together with the node's text.
        MoveNodeAction moveCmd = new MoveNodeAction(super.canvas, node.getText(), srcX, srcY, endX, endY);

        try {
            commandManager.doCommand(moveCmd, this);
        } catch (Throwable error) {
            error.printStackTrace();
            App.showErrorBox(error);
        }

    }

    public final void removeElement(DrawableItem element) {
        if (element != null) {
            IBaseCmd cmd;
            // Kind-0 nodes are deleted with BillMetaCommand. Every other kind is treated as a link
            // and cast to ConnectorEdge, and the wrapper table of its target is passed along.
            if (element.getKind() == 0) {
                WrapperMetaData metaData = this.metaData;
                cmd = new BillMetaCommand(metaData, super.canvas, element.getText());
            } else {
                ConnectorEdge connector = (ConnectorEdge) element;
                WrapperMetaTable table = this.metaData.getWrapperMetaTable(connector.getTarget().getText());
                cmd = new DeleteBillMetaCommand(super.canvas, table, connector.getSource().getText(), connector.getTarget().getText(), connector.getText());
            }

            this.commandManager.doCommand(cmd, this);
        }

    }

    @Override
    public final int getDesignType() {
        return 1;
    }

    /**
     * Pending changes mean either the modified flag is set or commandManager reports history.
     */
    public final boolean checkUnsavedChanges() {
        return this.modified || this.commandManager.hasHistory();
    }

    @Override
    public final void reload(boolean selected) {
        super.canvas.clearSelection();
        if (this.checkUnsavedChanges()) {
            // Yes saves, no discards, and cancel or closing the dialog keeps the changes.
            int result = JOptionPane.showConfirmDialog(this, "重新加载表单时会清除之前的修改，是否保存？", "提示信息", JOptionPane.YES_NO_CANCEL_OPTION);
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                // On cancel or close, toggleButton is flipped back and the method returns before
                // anything is reloaded.
                super.toggleButton.setSelected(!super.toggleButton.isSelected());
                return;
            }

            if (result == JOptionPane.YES_OPTION) {
                try {
                    // A save error is shown, the toggle is flipped back and nothing is reloaded.
                    this.graphView.save();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    App.showErrorBox(ex);
                    super.toggleButton.setSelected(!super.toggleButton.isSelected());
                    return;
                }
            } else if (result == JOptionPane.NO_OPTION) {
                // Choosing No cancels through graphView before the reload below.
                this.graphView.cancel();
            }
        }

        // Reached when there were no pending changes, after a successful save, or after a discard;
        // clearSelection has already run in each of these cases.
        this.reloadMetaData(this.metaData, selected);
        super.canvas.refresh();
        super.canvas.getView().repaint();
    }
}
