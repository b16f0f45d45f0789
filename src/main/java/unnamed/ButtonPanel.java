/*
 * Design pane that edits deep-cloned copies of the bill metadata's UI option and option
 * collections through an embedded OptDesignPanel, with a five-button toolbar it hands out through
 * getToolPane. Edits stay in those copies until save, which ends the current edit, writes clones
 * of both collections back, rebuilds the expression-formula and status collections from the
 * editor's two grids, saves the metadata through the resolver and clears the command history.
 * cancel instead loads fresh clones from the metadata into both this pane and the editor.
 * updateCmdStatus sets the undo and redo buttons' enabled state from the editor's command history.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ButtonPanel extends JPanel implements IDesignPane, IBaseCmdCallback {
   /**
    * Created in initialize and filled by initToolPane; getToolPane returns this same toolbar
    * whatever type is asked for.
    */
   private BaseDesignToolBar toolBar = null;
   /**
    * Package-visible; its commandExecutor and optManager are read by isModified, save, cancel and
    * updateCmdStatus.
    */
   OptDesignPanel editor = null;
   private BillMetaData metaData = null;
   private IMetaResourceResolver resolver = null;
   /**
    * Working copy shared with the editor; save writes a clone of it to the metadata, and cancel
    * replaces it together with the editor's copy.
    */
   private BillMetaUIOptCollection uiOptCollection = null;
   private BillMetaOptCollection optCollection = null;
   private IDesignCallback callback = null;
   private JButton undoButton = null;
   private JButton redoButton = null;
   JButton newOptButton = null;
   JButton copyNewOptButton = null;
   /**
    * the constructor
    *
    */
   public ButtonPanel(IDesignCallback callback, IMetaResourceResolver resolver) {
      super();
      this.callback = callback;
      this.resolver = resolver;
      // The metadata object is taken once here; save writes into this same object, and cancel
      // reads its stored collections back.
      this.metaData = BillDesignSetting.getMetaData();
      // Deep clones keep edits away from the metadata until save copies them back.
      this.uiOptCollection = (BillMetaUIOptCollection)this.metaData.getUIOptCollection().deepClone();
      this.optCollection = (BillMetaOptCollection)this.metaData.getOptCollection().deepClone();
      // initialize must run first, because it creates the toolbar that initToolPane adds buttons
      // to.
      this.initialize();
      this.initToolPane();
   }

   /**
    * init the components
    */
   private void initialize() {
      this.setLayout(new GridLayout(1, 1));
      // This single growing cell replaces the GridLayout set on the previous line, so the editor
      // fills the whole pane.
      this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));
      // The editor gets the same two working collections this pane holds, so the changes made in
      // it are the ones save copies.
      this.editor = new OptDesignPanel(this.callback, this, this.resolver, this.uiOptCollection,
            this.optCollection, this);
      this.add(this.editor, new CellConstraints(1, 1, 1, 1));
      this.toolBar = new BaseDesignToolBar("general", true);
   }

   private void initToolPane() {
      // Each button takes its normal icon from loadImage(name, true) and its disabled icon from
      // loadImage(name, false).
      ImageIcon undoImg = this.callback.loadImage("undo", true);
      this.undoButton = new JButton("\u64A4\u6D88", undoImg);
      undoImg = this.callback.loadImage("undo", false);
      this.undoButton.setDisabledIcon(undoImg);
      this.undoButton.addActionListener(new ApplyChangeListener(this));
      // Undo and redo start disabled; only updateCmdStatus enables them later, from the command
      // history.
      this.undoButton.setEnabled(false);
      this.undoButton.setOpaque(false);
      this.toolBar.add(this.undoButton);
      ImageIcon redoImg = this.callback.loadImage("redo", true);
      this.redoButton = new JButton("\u91CD\u505A", redoImg);
      redoImg = this.callback.loadImage("redo", false);
      this.redoButton.setDisabledIcon(redoImg);
      this.redoButton.addActionListener(new RefreshActionListener4(this));
      this.redoButton.setEnabled(false);
      this.redoButton.setOpaque(false);
      this.toolBar.add(this.redoButton);
      ImageIcon newOptImg = this.callback.loadImage("new_opt_def", true);
      this.newOptButton = new JButton("\u65B0\u589E", newOptImg);
      newOptImg = this.callback.loadImage("new_opt_def", false);
      this.newOptButton.setDisabledIcon(newOptImg);
      this.newOptButton.addActionListener(new AddOptAction(this));
      this.newOptButton.setOpaque(false);
      this.newOptButton.setEnabled(true);
      this.toolBar.add(this.newOptButton);
      ImageIcon copyNewOptImg = this.callback.loadImage("copy_new_opt_def", true);
      this.copyNewOptButton = new JButton("\u590D\u5236\u65B0\u589E", copyNewOptImg);
      copyNewOptImg = this.callback.loadImage("copy_new_opt_def", false);
      this.copyNewOptButton.setDisabledIcon(copyNewOptImg);
      this.copyNewOptButton.addActionListener(new TogglePanelListener(this));
      this.copyNewOptButton.setOpaque(false);
      this.copyNewOptButton.setEnabled(true);
      this.toolBar.add(this.copyNewOptButton);
      ImageIcon deleteOptImg = this.callback.loadImage("delete_opt_def", true);
      // Kept only in a local variable, so updateCmdStatus never changes this button's state and it
      // stays enabled.
      JButton deleteOptButton = new JButton("\u5220\u9664", deleteOptImg);
      deleteOptImg = this.callback.loadImage("delete_opt_def", false);
      deleteOptButton.setDisabledIcon(deleteOptImg);
      deleteOptButton.addActionListener(new BillFormSwitchListener(this));
      deleteOptButton.setOpaque(false);
      deleteOptButton.setEnabled(true);
      this.toolBar.add(deleteOptButton);
      this.toolBar.setFloatable(false);
   }

   @Override
   public final String getKey() {
      return "##OptConfigDesignMainPane##";
   }

   @Override
   public final String getTooltip() {
      return null;
   }

   @Override
   public final Component getToolPane(int type) {
      return this.toolBar;
   }

   @Override
   public final int getActiveToolID() {
      return 0;
   }

   @Override
   public final Component getSourcePanel() {
      return null;
   }

   @Override
   public final boolean isModified() {
      // Reports a change while the command history holds entries; save and cancel both clear it.
      return this.editor.commandExecutor.hasHistory();
   }

   @Override
   public final void update() {
      this.editor.endCurrentEdit();
   }

   @Override
   public final void fireIsViewPropertyChanged(String puuid, String paraType, boolean canMultiSelect) {}

   @Override
   public final void resetStatus() {
   }

   @Override
   public final void redo() {
   }

   @Override
   public final void save() {
      // Ending the edit first commits a value still being typed into a cell, so the collections
      // and grid reads below include it.
      this.editor.endCurrentEdit();
      this.metaData.setUIOptCollection((BillMetaUIOptCollection)this.uiOptCollection.deepClone());
      this.metaData.setOptCollection((BillMetaOptCollection)this.optCollection.deepClone());
      BillExpressionGridHandler iExpGH = this.editor.optManager;
      BillMetaExpFormulaCollection expColl = new BillMetaExpFormulaCollection();
      // Grid 0 is read from row 1 on, so row 0 is skipped; for row i, column 1 gives Key, 2 para,
      // 3 Formula and 5 Description. With only row 0 present, an empty collection replaces the
      // stored one.
      BillFormGrid2 grid = iExpGH.grids[0];
      BillFormTableModel2 tabModel = grid.getModel();
      for (int i = 1; i < grid.getRowCount(); i++) {
         BillMetaExpFormula metaExp = new BillMetaExpFormula();
         metaExp.Key = VariantConvertor.toString(tabModel.getValueAt(i, 1));
         metaExp.Formula = VariantConvertor.toString(tabModel.getValueAt(i, 3));
         metaExp.Description = VariantConvertor.toString(tabModel.getValueAt(i, 5));
		  metaExp.para = VariantConvertor.toString(tabModel.getValueAt(i, 2));
     	  
         expColl.Add(metaExp);
      }
      this.metaData.setExpFormulaCollection((BillMetaExpFormulaCollection)expColl.deepClone());
      BillExpressionGridHandler iStatusGH = this.editor.optManager;
      BillMetaStatusCollection statusColl = new BillMetaStatusCollection();
      // Grid 1 is read the same way from row 1: column 1 gives Key, 2 Caption, and 3 is converted
      // to an int Value.
      BillFormGrid2 statusGrid = iStatusGH.grids[1];
      BillFormTableModel2 statusModel = statusGrid.getModel();
      for (int i = 1; i < statusGrid.getRowCount(); i++) {
         BillMetaStatus status = new BillMetaStatus();
         status.Key = VariantConvertor.toString(statusModel.getValueAt(i, 1));
         status.Caption = VariantConvertor.toString(statusModel.getValueAt(i, 2));
         status.Value = VariantConvertor.toInt(statusModel.getValueAt(i, 3));
         statusColl.Add(status);
      }
      this.metaData.setStatusCollection((BillMetaStatusCollection)statusColl.deepClone());
      
      // The metadata is saved only after all four collections have been replaced.
      this.metaData.save(this.resolver);
      this.editor.reloadAll();
      // Clearing the history makes isModified return false; updateCmdStatus then sets both buttons
      // from the cleared history.
      this.editor.commandExecutor.clear();
      this.updateCmdStatus();
   }

   @Override
   public final void cancel() {
      this.editor.endCurrentEdit();
      OptDesignPanel editor = this.editor;
      // The chained assignment makes this pane's field and the editor's field point to the same
      // fresh clone, so later edits still reach what save copies.
      this.uiOptCollection = editor.uiOpts = (BillMetaUIOptCollection)this.metaData.getUIOptCollection()
            .deepClone();
      editor = this.editor;
      this.optCollection = editor.subOpts = (BillMetaOptCollection)this.metaData.getOptCollection()
            .deepClone();
      // Reload happens after both collections are swapped, so the editor shows the stored state.
      this.editor.reloadAll();
      this.editor.commandExecutor.clear();
      this.updateCmdStatus();
   }

   @Override
   public final void undo() {
   }

   @Override
   public final void copy() {
   }

   @Override
   public final void paste() {
   }

   @Override
   public final void togglePropPane() {
   }

   @Override
   public final void doCmd(int cmdType) {
   }

   @Override
   public final Component toComponent() {
      return this;
   }

   @Override
   public final void updateCmdStatus() {
      // Only undo and redo follow the history; the other three buttons keep the enabled state set
      // in initToolPane.
      CommandHistory ch = this.editor.commandExecutor;
      this.undoButton.setEnabled(ch.canUndo());
      this.redoButton.setEnabled(ch.canRedo());
   }

   @Override
   public final void endEdit() {
      editor.endCurrentEdit();
   }

   @Override
   public final void cut() {
      
   }
}
