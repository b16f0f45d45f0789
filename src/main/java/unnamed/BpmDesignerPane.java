/*
 * Edits one process diagram in a Swing panel and saves it. The constructor either loads a process
 * that WorkflowCache already knows by key, or starts a new one whose caption and type come from
 * WorkflowValidator. Node and link edits arrive through the fireNew*, fireMove*, fireRedirectLink
 * and fireReshapeLink callbacks. Each is wrapped in a command and run by executeCommand, which
 * marks the pane modified. save writes the graph model and, on a first save, registers the
 * workflow. designData is the graph model's tag and also holds the node id counter used by
 * applyNewID. Real changes of the modified flag go to configListener when one is set.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IGraphClientSite;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf.IModelLoadImpl;
import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf.IModelSaveImpl;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class BpmDesignerPane extends AbstractDiagramPanel implements IBaseCmdCallback, IGraphClientSite,
        ModifyStatusNotifier {
    private String modelKey = "";
    String modelCaption = "";
    /**
     * -1 marks a process that has never been saved. save reads it to decide whether to register
     * the workflow, then replaces it with the id the saver returns.
     */
    private int modelId = -1;
    /**
     * Set only for a new process, from WorkflowValidator, and passed on by the first save.
     */
    private int modelType = -1;
    private ProcessPropertyHolder designData = null;
    private boolean modified = false;
    private IConfigChangedListener configListener = null;

    public BpmDesignerPane(String key) {
        super(ClassicGraphPalette.getInstance());
        this.modelKey = key;
        this.designData = new ProcessPropertyHolder();
        toolPalette.getGraphModel().tag = this.designData;
        final TreeNode5 pdi = WorkflowCache.getDefaultInstance().findProcess(this.modelKey);
        if (pdi != null) {
            // an existing process: load its stored model
            final VersionInfo pdt = pdi.findPreferred();
            this.modelKey = pdi.name;
            DesignHelper.flush();
            this.modelId = pdt.productId;
            this.modelCaption = pdt.productName;
            final TaggedValue entry = new TaggedValue(new ModelKey(this.modelId, this.modelKey, this.modelCaption),
                    toolPalette.getGraphModel(), 1);
            final IElementClientSite site = toolPalette.getGraphView().getClientSite();
            IModelLoadImpl loader = null;
            // Only state 1 selects a loader, and the entry is built with 1 as its third argument.
            switch (entry.state) {
            case 1:
                loader = new ElementRegistry(site);
                break;
            default:
                break;
            }
            loader.load(entry.value, entry.node);
            // A freshly loaded model starts unmodified. configListener is still null during
            // construction, so neither this call nor setModify(true) below notifies anyone.
            this.setModify(false);
            this.refreshPropertyPane();
            toolPalette.repaint();
        } else {
            // A new process takes its caption and type from WorkflowValidator. It is marked
            // modified because it still needs the first save that registers it.
            final TextIndexPair pair = WorkflowValidator.lookup(this.modelKey);
            this.modelCaption = pair.text;
            this.modelType = pair.index;
            this.designData.setPropertyValue("key", this.modelKey);
            this.designData.setPropertyValue("caption", pair.text);
            this.setModify(true);
            this.refreshPropertyPane();
        }
    }

    /**
     * Shows the process-level properties (designData, with no element selected), then opens the
     * property pane. A failure to open the pane is printed and otherwise ignored.
     */
    private void refreshPropertyPane() {
        PropertyPanelManager.getInstance().showProperties(toolPalette.getGraphModel(), null, this.designData, null, this, false);
        try {
            PerspectiveManager.instance.openPane("BPMModelProperty", false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final JComponent createHeader() {
        final UndoRedoToolBar2 toolBar = new UndoRedoToolBar2();
        toolBar.setDesignerPane(this);
        // Undo and redo start disabled.
        toolBar.updateRedoUndoState(false, false);
        return toolBar;
    }

    @Override
    public final Component getToolPane(int toolPaneIndex) {
        return null;
    }

    @Override
    public final int getActiveToolID() {
        return 0;
    }

    @Override
    public final boolean save() {
        // Any property edit still in progress is ended before the graph model is written.
        PropertyPanelManager.getInstance().stopEditing();
        boolean isNew = false;
        // isNew is taken before the save because the save overwrites modelId.
        if (this.modelId == -1) {
            isNew = true;
        }
        final DeferredEntry entry = new DeferredEntry(new ModelKey(this.modelId, this.modelKey, this.modelCaption),
                toolPalette.getGraphModel(), 1, null);
        IModelSaveImpl saver = null;
        // As in the constructor, only state 1 selects a saver.
        switch (entry.state) {
        case 1:
            saver = new HandlerRegistryImpl();
            break;
        default:
            break;
        }
        // The saver returns a ModelKey whose diagramId becomes modelId, so later saves from this
        // pane no longer count as new.
        this.modelId = ((ModelKey) saver.save(entry.item, entry.graphModel, entry.data)).diagramId;
        DesignHelper.flush();
        this.setModify(false);
        // A first save submits the workflow action with the type from the constructor, reloads the
        // process cache and adds the key to the resource tree.
        if (isNew) {
            WorkflowUtil2.submitWorkflowAction(this.modelKey, this.modelType, "");
            WorkflowCache.getDefaultInstance().reloadProcesses();
            DesignerUtil.getResourceTreeMgr().addWorkFlow(this.modelKey);
        }
        return true;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void doCmd(int commandID) {
    }

    @Override
    public final void togglePropPane() {
    }

    @Override
    public final void copy() {
    }

    @Override
    public final void paste() {
    }

    @Override
    public final void endEdit() {
    }

    @Override
    public final void cut() {
    }

    @Override
    public final void undo() {
    }

    @Override
    public final void redo() {
    }

    @Override
    public final void resetStatus() {
    }

    @Override
    public final void fireIsViewPropertyChanged(String dataSource, String propertyKey, boolean isViewProperty) {
    }

    @Override
    public final boolean isModified() {
        return this.modified;
    }

    @Override
    public final Component getSourcePanel() {
        return null;
    }

    @Override
    public final void update() {
    }

    @Override
    public final String getKey() {
        return this.modelKey;
    }

    @Override
    public final String getTooltip() {
        return null;
    }

    @Override
    public final JComponent getComponent() {
        return this;
    }

    /**
     * Hands out node ids from a counter kept in the graph model's tag; this method only ever moves
     * the counter up. Example: with nodes numbered 3 and 7 and no counter yet, index becomes 8, 8
     * is returned and the counter is left at 9, so the next call returns 9. An empty model starts
     * at 1.
     */
    @Override
    public final int applyNewID() {
        final GraphModel graphModel = toolPalette.getGraphModel();
        final ProcessPropertyHolder holder = (ProcessPropertyHolder) graphModel.tag;
        int index = holder.index;
        if (index == -1) {
            // no counter yet: start above the highest existing node id
            index = 1;
            final Iterator iterator = toolPalette.getGraphModel().getNodes().iterator();
            while (iterator.hasNext()) {
                final FlowNode node = (FlowNode) iterator.next();
                if (node.getID() >= index) {
                    index = node.getID() + 1;
                }
            }
        }
        holder.index = index + 1;
        return index;
    }

    @Override
    public final String applyNewNodeName(int typeID) {
        final String prefix = ElementTypeNames.typeName(typeID);
        int count = 0;
        final Iterator iterator = toolPalette.getGraphModel().getNodes().iterator();
        while (iterator.hasNext()) {
            if (((FlowNode) iterator.next()).getSecondrayType() == typeID) {
                ++count;
            }
        }
        String name = prefix + "_" + (++count);
        boolean unique;
        // keep counting up until no node uses the key
        do {
            unique = true;
            final Iterator nodeIter = toolPalette.getGraphModel().getNodes().iterator();
            while (nodeIter.hasNext()) {
                if (((FlowNode) nodeIter.next()).getKey().equals(name)) {
                    name = prefix + "_" + (++count);
                    unique = false;
                    break;
                }
            }
        } while (!unique);
        return name;
    }

    @Override
    public final String applyNewCaption(int primaryType, int secondType) {
        return this.diagram.findValue(primaryType, secondType);
    }

    @Override
    public final void setModify(boolean modified) {
        // The listener hears only real changes, so repeated calls with the same value do nothing.
        if (this.modified != modified) {
            this.modified = modified;
            if (this.configListener != null) {
                this.configListener.configChanged();
            }
        }
    }

    @Override
    public final void setConfigChangedListener(IConfigChangedListener listener) {
        this.configListener = listener;
    }

    /**
     * Every diagram edit below goes through here, so running a command always marks the pane
     * modified.
     */
    private void executeCommand(IBaseCmd cmd) {
        DesignHelper.execute(cmd, this);
        this.setModify(true);
    }

    @Override
    public final void fireNewNode(int x, int y, int width, int height, int nodeType) {
        // Java evaluates the arguments left to right, so the id is taken before the name is
        // chosen. The caption uses primary type 0, with the node type as the secondary type.
        this.executeCommand(new LinkedQueryItem(toolPalette, this.applyNewID(), this.applyNewNodeName(nodeType),
                this.applyNewCaption(0, nodeType), x, y, width, height, nodeType));
    }

    @Override
    public final void fireNewLink(FlowNode from, FlowNode to, int x, int y, int linkType) {
        // A link from a node to itself is dropped without running any command.
        if (from == to) {
            return;
        }
        this.executeCommand(
                new GraphElementTool(this, toolPalette, from, to, x, y, linkType));
    }

    @Override
    public final void fireRedirectLink(DiagramElement link, DiagramElement node, boolean isFrom) {
        this.executeCommand(new LinkReconnectCmd(toolPalette, (LinkElement) link, (FlowNode) node, isFrom));
    }

    @Override
    public final void fireReshapeLink(DiagramElement link, Object line, Point point, boolean moveOnly) {
        this.executeCommand(new MoveCommand(toolPalette, (LinkElement) link, (LinkLine) line, point, moveOnly));
    }

    @Override
    public final void fireMoveNode(FlowNode node, int x, int y, int width, int height) {
        this.executeCommand(new MoveResizeCommand(toolPalette, node, x, y, width, height));
    }

    @Override
    public final void fireMoveSelectedNodes(ArrayList movingNodes, int dx, int dy) {
        this.executeCommand(new MultiElementCmd(toolPalette, movingNodes, dx, dy));
    }

    /**
     * Group 0 sets scale 1 and passes code on as the paint mode. Group 1 sets scale 2 and any
     * other group sets scale 0, and both reset the paint mode to -1.
     */
    @Override
    public final void fireButtonClick(int groupID, int code) {
        if (groupID == 0) {
            toolPalette.getGraphView().setScale(1);
            toolPalette.getGraphView().setPaintMode(code);
        } else if (groupID == 1) {
            toolPalette.getGraphView().setScale(2);
            toolPalette.getGraphView().setPaintMode(-1);
        } else {
            toolPalette.getGraphView().setScale(0);
            toolPalette.getGraphView().setPaintMode(-1);
        }
    }

    @Override
    public final void fireElementDblClick(DiagramElement e) {
    }

    @Override
    public final boolean fireCanLink(DiagramElement node1, DiagramElement node2) {
        return true;
    }

    @Override
    public final void fireElementRightClick(JComponent source, DiagramElement e, int x, int y) {
        final DiagramPopupMenuBuilder popupMenuBuilder = new DiagramPopupMenuBuilder(this, e);
        JPopupMenu menu = new JPopupMenu();
        // Only an element with primary type 0 and secondary type 17 gets menu items. For any other
        // element the menu stays empty and is not shown.
        switch (popupMenuBuilder.modelElement.getPrimaryType()) {
        case 0: {
            switch (((FlowNode) popupMenuBuilder.modelElement).getSecondrayType()) {
            case 17: {
                popupMenuBuilder.populateMenu(menu);
                break;
            }
            }
            break;
        }
        }
        if (menu.getComponentCount() <= 0) {
            menu = null;
        }
        if (menu != null) {
            menu.show(source, x, y);
        }
    }

    @Override
    public final int getDesignType() {
        return 0;
    }

    @Override
    public final void fireCurrentSelectionChanged(DiagramElement e) {
        // With no selection the process properties are shown again. Otherwise the element is
        // passed as both the data and the property source, together with its extra property
        // holder.
        if (e == null) {
            this.refreshPropertyPane();
        } else {
            PropertyPanelManager.getInstance().showProperties(toolPalette.getGraphModel(), e, e, e.getAppendPropertyHolder(),
                    this, false);
            try {
                PerspectiveManager.instance.openPane("BPMModelProperty", false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public final String fireNeedTooltip(DiagramElement e) {
        return null;
    }

    @Override
    public final TableRegistry getDiagram() {
        // Returns the same palette singleton that the constructor passes to the superclass.
        return ClassicGraphPalette.getInstance();
    }

    @Override
    public final void updateCmdStatus() {
    }

    /**
     * isNotify is not used; the listener is still notified whenever the flag actually changes.
     */
    @Override
    public final void setModify(boolean isModify, boolean isNotify) {
        this.setModify(isModify);
    }

    @Override
    public final void fireResetNormalOptState() {
    }
}
