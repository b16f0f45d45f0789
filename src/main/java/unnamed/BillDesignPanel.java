/*
 * Builds the workflow design view for a bill: a toolbar on top and, below it, a split of a design
 * canvas and a property table. Every part is wired to one shared WorkFlowDesigner2 that holds the
 * model, the modified flag and the UI option collections. Toolbar commands arrive as integer codes
 * in handleAction. attachWorkFlow writes the designer's result back onto a table.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public final class BillDesignPanel extends JPanel {
    private WorkFlowDesigner2 designContext;
    private DesignCanvas2 treeView = null;
    private WorkflowPropertyTable rightView = new WorkflowPropertyTable();
    private SaveFieldSettingsDialog propertyDialog = null;
    private DefaultConfigImportDialog auxDialog;
    public DesignToolPanel toolbar = null;

    public BillDesignPanel(FormDesignerPanel formDesigner) {
        // The panel has no parent while the constructor runs, so getAncestorOfClass returns null
        // here and both dialogs are created with a null owner frame.
        this.propertyDialog = new SaveFieldSettingsDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), true);
        this.auxDialog = new DefaultConfigImportDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), true);
        this.treeView = new DesignCanvas2();
        this.toolbar = new DesignToolPanel(this);
        WorkFlowDesigner2 designer = new WorkFlowDesigner2();
        // The canvas, property table, toolbar and both dialogs all get this same designer, so
        // edits from any of them land in one model.
        this.designContext = designer;
        designer.toolBarPanel = this;
        designer.designCanvas = this.treeView;
        designer.toolBarHelper = this.rightView;
        designer.toolBarButtons = this.toolbar;
        this.treeView.bindModel(designer);
        this.rightView.owner = designer;
        this.auxDialog.controller = designer;
        this.propertyDialog.formObject = designer;
        this.designContext.host = formDesigner;
        DesignCanvas2 canvas = this.treeView;
        BillDesignPanel2 formPane = formDesigner.getFormDesignPane();
        canvas.operationDialog.itemModel = formPane;
        canvas.stateDialog.billForm = formPane;
        // The first column grows and the second is fixed at 300px; the first row takes the
        // toolbar's preferred height and the second row takes the rest.
        this.setLayout(new FormLayout("fill:0px:grow,fill:300px:none", "fill:pref:none,fill:0px:grow"));
        this.add(this.toolbar, new CellConstraints(1, 1, 2, 1));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.treeView), new JScrollPane(this.rightView));
        splitPane.setDividerLocation(700);
        this.add(splitPane, new CellConstraints(1, 2, 2, 1));
    }

    public final void showTable(BillMetaLinkedTable table) {
        this.designContext.loadTable(table);
        this.treeView.revalidate();
        this.treeView.repaint();
    }

    /**
     * Returns true without touching the table when nothing was modified; otherwise it stores the
     * designer's workflow on the table, or returns false and leaves the table unchanged when the
     * designer produced none.
     */
    public final boolean attachWorkFlow(BillMetaLinkedTable table) {
        if (!this.isDirty()) {
            return true;
        } else {
            BillMetaWorkFlow workFlow = this.designContext.toWorkFlow();
            boolean created;
            if (created = workFlow != null) {
                table.MetaWorkFlow = workFlow;
            }

            return created;
        }
    }

    public final boolean isDirty() {
        return this.designContext.modified;
    }

    /**
     * 5 and 6 are undo and redo, 401 to 403 choose the canvas's active mouse handler, 404 and 405
     * open the two dialogs; other codes are ignored.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 5:
                this.designContext.undo2();
                break;
            case 6:
                this.designContext.redo2();
                break;
            case 401:
                this.designContext.designCanvas.activeMouseHandler = this.designContext.designCanvas.resizeHandler;
                break;
            case 402:
                this.designContext.designCanvas.activeMouseHandler = this.designContext.designCanvas.linkHandler;
                break;
            case 403:
                this.designContext.designCanvas.activeMouseHandler = this.designContext.designCanvas.pointHandler;
                break;
            case 404:
                this.propertyDialog.refreshAndShow();
                break;
            case 405:
                this.auxDialog.setVisible(true);
        }

    }

    public final BillMetaUIOptCollection getOptions() {
        return this.designContext.normalUiOpts;
    }

    public final BillMetaUIOptCollection getExtraOptions() {
        return this.designContext.reserveUiOpts;
    }

    /**
     * Replaces both collections with new empty ones, so collections fetched earlier from
     * getOptions or getExtraOptions are no longer the designer's.
     */
    public final void resetOptions() {
        this.designContext.normalUiOpts = new BillMetaUIOptCollection();
        this.designContext.reserveUiOpts = new BillMetaUIOptCollection();
    }
}
