/*
 * Lets a designer edit the bill metadata's operation and UI-operation collections on private deep
 * copies, so the shared metadata is untouched until save. An OptConfigPanel edits those copies and
 * keeps the command queue; updateCmdStatus reads that queue to enable undo and redo and tells any
 * registered listener. Save ends the current edit and writes clones of the copies, plus the
 * formulas, statuses and groups the panel collects, into both the in-memory metadata and the
 * metadata fetched for saving. It then persists the latter and clears the queue. Cancel reclones
 * from the metadata and clears the queue, discarding edits.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroupCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class OptConfigDesignPane extends JPanel implements IBaseCmdCallback, IDesignPane
{
    private BaseDesignToolBar toolBar = null;

    /**
     * Package-visible; holds the working copies and the commandQueue that every undo/redo check in
     * this pane reads.
     */
    OptConfigPanel optModel = null;

    private BillMetaData metaData = null;

    private BillMetaUIOptCollection uiOptCollection = null;

    private BillMetaOptCollection optCollection = null;

    private JButton undoButton = null;

    private JButton redoButton = null;
    
    JButton newButton = null;

    JButton copyNewButton = null;

    private IConfigChangedListener changeListener = null;

    public OptConfigDesignPane()
    {
        this.metaData = BillUIHelp.getBillMetaData();

        // Cloned so edits to the working copies leave the metadata untouched until save copies
        // them back.
        this.uiOptCollection = (BillMetaUIOptCollection) this.metaData.getUIOptCollection()
                .deepClone();

        this.optCollection = (BillMetaOptCollection) this.metaData.getOptCollection()
                .deepClone();

        this.setLayout(new GridLayout(1, 1));

        // One column, two rows: the first sized to the toolbar's preferred height, the second
        // growing to fill the rest for the editing panel.
        this.setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));

        // The panel receives these same collection objects, so when cancel reclones it must hand
        // the panel the new ones.
        this.optModel = new OptConfigPanel(this, uiOptCollection, optCollection, this);

        this.toolBar = new BaseDesignToolBar("general", false);
        this.toolBar.setFloatable(false);

        ImageIcon im = DesignerImageBroker.loadImage("undo", true);
        this.undoButton = new JButton("撤消", im);
               
        ImageIcon im1 = DesignerImageBroker.loadImage("undo", false);
        undoButton.setDisabledIcon(im1);
        
        undoButton.addActionListener(new ApplyActionListener(this));
        // Starts disabled because the command queue is empty; updateCmdStatus enables it once
        // there is something to undo.
        this.undoButton.setEnabled(false);
        this.undoButton.setOpaque(false);

        this.toolBar.add(undoButton);

        ImageIcon imred = DesignerImageBroker.loadImage("redo", true);

        this.redoButton = new JButton("重做", imred);
        ImageIcon im2 = DesignerImageBroker.loadImage("redo", false);
        redoButton.setDisabledIcon(im2);

        redoButton.addActionListener(new RedoActionListener(this));
        this.redoButton.setEnabled(false);
        this.redoButton.setOpaque(false);
        this.toolBar.add(redoButton);

        ImageIcon im3 = DesignerImageBroker.loadImage("new_opt_def", true);
        this.newButton = new JButton("新增", im3);
        ImageIcon im4 = DesignerImageBroker.loadImage("new_opt_def", false);
        newButton.setDisabledIcon(im4);
        newButton.addActionListener(new CollapseActionListener(this));
        this.newButton.setOpaque(false);
        this.newButton.setEnabled(true);

        this.toolBar.add(newButton);

        ImageIcon im5 = DesignerImageBroker.loadImage("copy_new_opt_def", true);
        this.copyNewButton = new JButton("复制新增", im5);
        ImageIcon im6 = DesignerImageBroker.loadImage("copy_new_opt_def", false);
        copyNewButton.setDisabledIcon(im6);
        copyNewButton.addActionListener(new ExpandActionListener(this));
        this.copyNewButton.setOpaque(false);
        this.copyNewButton.setEnabled(true);

        this.toolBar.add(copyNewButton);
        
        ImageIcon im7 = DesignerImageBroker.loadImage("delete_opt_def", true);
        JButton deleteButton = new JButton("删除", im7);
        ImageIcon im8 = DesignerImageBroker.loadImage("delete_opt_def", false);
        deleteButton.setDisabledIcon(im8);
        deleteButton.addActionListener(new InsertItemActionListener(this));
        deleteButton.setOpaque(false);
        deleteButton.setEnabled(true);

        this.toolBar.add(deleteButton);

        this.add(toolBar, new CellConstraints(1, 1, 1, 1));

        this.add(optModel, new CellConstraints(1, 2, 1, 1));
    }

    /**
     * Call after each change to the command queue so the undo and redo buttons match it and the
     * listener hears of the change.
     */
    public void updateCmdStatus()
    {
        UndoRedoManager cq = this.optModel.commandQueue;

        this.undoButton.setEnabled(cq.canUndo());
        this.redoButton.setEnabled(cq.canRedo());

        if (this.changeListener != null)
        {
            this.changeListener.configChanged();
        }

    }

    public void cancel()
    {
        // Ends any in-progress edit before the working copies are replaced.
        this.optModel.stopEditing();

        this.uiOptCollection = (BillMetaUIOptCollection) this.metaData.getUIOptCollection()
                .deepClone();

        this.optCollection = (BillMetaOptCollection) this.metaData.getOptCollection()
                .deepClone();

        // The panel keeps its own references, so without reassigning them it would go on editing
        // the discarded copies.
        this.optModel.subOpts = this.optCollection;
        this.optModel.uiOpts = this.uiOptCollection;

        this.optModel.resetPanels();

        // Clearing the queue and then updating turns both buttons off and makes isModified return
        // false.
        this.optModel.commandQueue.clear();
        updateCmdStatus();
    }

    public void copy()
    {
    }

    public void cut()
    {
    }

    public void doCmd(int commandID)
    {
    }

    public void fireIsViewPropertyChanged(String name, String value, boolean smallChange)
    {
    }

    public int getActiveToolID()
    {
        return 0;
    }

    /**
     * Ignores the index; this pane has a single toolbar.
     */
    public Component getToolPane(int i)
    {
        return this.toolBar;
    }

    public void paste()
    {
    }

    public void redo()
    {
    }

    public void resetStatus()
    {
    }

    public boolean save()
    {

        this.optModel.stopEditing();

        // Nothing is written unless this check passes; otherwise the method returns false and the
        // working copies stay as they are.
        if (DesignerConfigUtil.checkConfigUnmodified(""))
        {
            // Each target gets its own deep clone, so the metadata, the save copy and the working
            // copies share no objects and later edits cannot leak into saved state.
            BillMetaData mataData = DesignerConfigUtil.getMetaDataForSave("");

            this.metaData.setUIOptCollection((BillMetaUIOptCollection) this.uiOptCollection
                    .deepClone());

            mataData.setUIOptCollection((BillMetaUIOptCollection) this.uiOptCollection
                    .deepClone());

            this.metaData.setOptCollection((BillMetaOptCollection) this.optCollection
                    .deepClone());
            mataData.setOptCollection((BillMetaOptCollection) this.optCollection.deepClone());

            // collectFormulas, like the two collectors below, is called once per target rather
            // than its result being reused.
            this.metaData.setExpFormulaCollection((BillMetaExpFormulaCollection) this.optModel
                    .collectFormulas().deepClone());

            mataData.setExpFormulaCollection((BillMetaExpFormulaCollection) this.optModel
                    .collectFormulas().deepClone());

            this.metaData.setStatusCollection((BillMetaStatusCollection) this.optModel
                    .collectStatuses().deepClone());

            mataData.setStatusCollection((BillMetaStatusCollection) this.optModel.collectStatuses()
                    .deepClone());

            this.metaData.setUIOptGroupCollection((BillMetaUIOptGroupCollection) this.optModel
                    .collectUIOptGroups().deepClone());

            mataData.setUIOptGroupCollection((BillMetaUIOptGroupCollection) this.optModel
                    .collectUIOptGroups().deepClone());

            // Only the save copy is persisted here; this.metaData was updated above so that a
            // later cancel reclones the saved state.
            DesignerConfigUtil.saveBillMeta("", mataData);

            this.optModel.resetPanels();

            // Clearing after a successful save makes isModified false until the next edit.
            this.optModel.commandQueue.clear();

            this.updateCmdStatus();

            return true;
        }
        else
        {
            return false;
        }
    }

    public Component toComponent()
    {
        return this;
    }

    public void togglePropPane()
    {
    }

    public void undo()
    {
    }

    public boolean isModified()
    {
        // Modified means the queue has a step to undo, so undoing every edit back to the start
        // reads as unmodified.
        return this.optModel.commandQueue.canUndo();
    }

    public Component getSourcePanel()
    {
        return null;
    }

    public void update()
    {
        this.optModel.stopEditing();

    }

    public String getKey()
    {

        // Fixed key identifying this pane.
        return "##OptConfigDesignMainPane##";
    }

    public void endEdit()
    {
        this.optModel.stopEditing();
    }

    public String getTooltip()
    {
        return null;
    }

    public JComponent getComponent()
    {
        return this;
    }

    public void setConfigChangedListener(IConfigChangedListener cl)
    {
        // Replaces any earlier listener; only one is notified, from updateCmdStatus.
        this.changeListener = cl;

    }

}
