package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal editor for one audit operation node. The node's fields are used crosswise: caption holds
 * the execution-condition formula, text holds the description and hint holds the operation key.
 */
public final class AuditOpDialog extends CenteredDialog2 implements ActionListener {
   public WorkFlowDesigner2 auditPanel;
   private ConnectorNode currentOpt;
   private JLabel descLabel;
   private JTextField captionField;
   private JLabel keyLabel;
   private JTextField keyField;
   private JLabel condLabel;
   private JTextField formulaField;
   private JButton formulaButton;
   private JCheckBox reserveCheck;
   private JCheckBox copyCheck;
   private JTextField searchField;
   private JButton queryButton;
   private JButton selectButton;
   private JButton okButton;
   private JButton cancelButton;
   BillFormGrid2 opGrid;
   private String billKey;
   private boolean initialized;
   private boolean addMode;
   int searchIndex;
   String searchKey;
   BillDesignPanel2 billForm;

   public AuditOpDialog(Frame frame, boolean modal) {
      super(frame, "审批操作设置", true, new Dimension(620, 512));
      this.initialized = false;
      this.addMode = false;
      this.searchIndex = 0;
      this.searchKey = null;
   }

   /**
    * Read-only fields get grey text on the dialog background, so they look visibly inactive.
    */
   private void setFieldEditable(JTextField field, boolean editable) {
      field.setEditable(editable);
      field.setForeground(editable ? Color.black : Color.gray);
      field.setBackground(editable ? Color.white : this.getBackground());
   }

   /**
    * addMode must be set before initView, which checks it to create a new node instead of editing
    * the selected one. hideDialog clears it again.
    */
   protected final void showForAdd() {
      this.addMode = true;
      this.initView();
   }

   /**
    * Widgets and layout are built only on the first call. Every call re-reads billKey, reloads the
    * fields from the node and shows the dialog. In edit mode the canvas selection must be a
    * ConnectorNode, or the cast fails.
    */
   protected final void initView() {
      this.billKey = this.billForm.getMetaTable().Key;
      if (!this.initialized) {
         AuditOpDialog dialog = this;
         this.captionField = new JTextField();
         dialog.keyField = new JTextField();
         dialog.formulaField = new JTextField();
         dialog.searchField = new JTextField();
         dialog.descLabel = new JLabel("审批操作描述");
         dialog.keyLabel = new JLabel("审批操作标识");
         dialog.condLabel = new JLabel("审批执行条件");
         dialog.reserveCheck = new JCheckBox("操作执行后能否被取消");
         dialog.copyCheck = new JCheckBox("审批操作是否从审批操作模板复制新增");
         dialog.copyCheck.addActionListener(dialog);
         dialog.formulaButton = new JButton("公式");
         dialog.queryButton = new JButton("查询");
         dialog.selectButton = new JButton("选择");
         dialog.okButton = new JButton("确认");
         dialog.cancelButton = new JButton("取消");
         dialog.okButton.addActionListener(dialog);
         dialog.cancelButton.addActionListener(dialog);
         dialog.formulaButton.addActionListener(dialog);
         dialog.selectButton.addActionListener(dialog);
         dialog.queryButton.addActionListener(dialog);
         // Row 0 is the header row and is fixed. Operation rows therefore start at index 1, and
         // the search and refresh code rely on that offset.
         ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
         BillFormTableModel2 model = grid.getGrid().getModel();
         model.insertRow(-1, true);
         BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
         model.insertColumn(-1, colInfo);
         model.insertColumn(-1, colInfo);
         // The two columns are 280 + 284 = 564 pixels wide, which fits inside the 620-pixel
         // dialog.
         model.setColumnWidth(0, 280);
         model.setColumnWidth(1, 284);
         model.setFixedRowCount(1);
         model.setFixedColumnCount(0);
         dialog.opGrid = grid.getGrid();
         dialog.opGrid.setCellValue(0, 0, "操作名称");
         dialog.opGrid.setCellValue(0, 1, "操作标识");
         dialog.opGrid.setSelectMode(1);
         dialog.opGrid.setEnableEnterTraversal(false);
         model.setEditable(false);
         dialog.opGrid.addMouseListener(new RowPressListener(dialog));
         // There are 13 columns and 15 rows, with 10px spacers between cells. Column 13 and row 12
         // grow, so the operation grid in row 12 takes all spare height.
         this.setLayout(new FormLayout("fill:10px:none,fill:100px:none,fill:10px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:100px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow", "fill:25px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:none,fill:10px:grow,fill:10px:none,fill:25px:none,fill:10px:none"));
         this.add(this.descLabel, new CellConstraints(2, 2, 1, 1));
         this.add(this.captionField, new CellConstraints(4, 2, 7, 1));
         this.add(this.keyLabel, new CellConstraints(2, 4, 1, 1));
         this.add(this.keyField, new CellConstraints(4, 4, 7, 1));
         this.add(this.condLabel, new CellConstraints(2, 6, 1, 1));
         this.add(this.formulaField, new CellConstraints(4, 6, 7, 1));
         this.add(this.formulaButton, new CellConstraints(12, 6, 1, 1));
         this.add(this.reserveCheck, new CellConstraints(2, 8, 3, 1));
         this.add(this.copyCheck, new CellConstraints(6, 8, 5, 1));
         this.add(this.searchField, new CellConstraints(2, 10, 3, 1));
         this.add(this.queryButton, new CellConstraints(6, 10, 1, 1));
         this.add(this.selectButton, new CellConstraints(8, 10, 1, 1));
         this.add(dialog.opGrid.toHostComponent(), new CellConstraints(2, 12, 11, 1));
         this.add(dialog.okButton, new CellConstraints(10, 14, 1, 1));
         this.add(dialog.cancelButton, new CellConstraints(12, 14, 1, 1));
         this.initialized = true;
      }

      // Each showing starts in the unchecked copy state set below: key and caption are read-only,
      // and selection from the grid is allowed.
      this.setFieldEditable(this.captionField, false);
      this.setFieldEditable(this.keyField, false);
      this.selectButton.setEnabled(true);
      // While searchIndex is 0, the select button does nothing, so a stale hit from a previous
      // showing cannot be applied.
      this.searchIndex = 0;
      if (this.addMode) {
         // The Point is copied, so moving the canvas mouse later does not shift the new node.
         this.currentOpt = new ConnectorNode("审批", new Point(this.auditPanel.designCanvas.lastMousePoint), null);
      } else {
         this.currentOpt = (ConnectorNode)this.auditPanel.designCanvas.selectedItem;
      }

      this.formulaField.setText(this.currentOpt.caption);
      this.captionField.setText(this.currentOpt.text);
      this.keyField.setText(this.currentOpt.hint);
      this.reserveCheck.setSelected(this.currentOpt.enabled);
      this.reserveCheck.setEnabled(false);
      this.copyCheck.setSelected(false);
      // The table is rebuilt on every showing because billKey may differ between calls.
      this.refreshOpTable();
      this.searchKey = null;
      this.searchField.setText("");
      this.setVisible(true);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.okButton) {
         AuditOpDialog dialog = this;
         BillMetaUIOptCollection uiOpts = BillUIHelp.getMetaTable(dialog.billKey).getUIOptCollection();
         String key = dialog.keyField.getText();
         boolean copyNew = dialog.copyCheck.isSelected();
         // A new node with no key and no template copy is added directly and skips all key checks.
         if (dialog.addMode && !copyNew && key.length() == 0) {
            dialog.auditPanel.addOperationItem(dialog.currentOpt);
         } else {
            if (key.length() == 0) {
               WorkFlowDesigner2.showError("未选择界面操作");
               return;
            }

            // A copied operation needs a key that the table's UI operations do not already use.
            if (copyNew && uiOpts.Item(key) != null) {
               WorkFlowDesigner2.showError("审批操作标示已经被使用，请重新命名");
               return;
            }

            // The node is rewritten only when the key or formula differs. A change to the
            // description or the reserve flag alone is not stored.
            boolean keyChanged = !dialog.keyField.getText().equals(dialog.currentOpt.hint);
            boolean formulaChanged = !dialog.formulaField.getText().equals(dialog.currentOpt.caption);
            if (keyChanged || formulaChanged) {
               dialog.currentOpt.selected2 = true;
               RepaintingEdit edit = new RepaintingEdit(dialog, dialog.currentOpt);
               dialog.currentOpt.text = dialog.captionField.getText();
               dialog.currentOpt.hint = dialog.keyField.getText();
               dialog.currentOpt.enabled = dialog.reserveCheck.isSelected();
               dialog.currentOpt.caption = dialog.formulaField.getText();
               edit.captureAfter();
               dialog.auditPanel.pushHistory(edit);
               dialog.auditPanel.designCanvas.repaint();
               dialog.auditPanel.onSelectionChanged(dialog.currentOpt);
            }

            // In add mode the node is added only after the edits above have been applied to it.
            if (dialog.addMode) {
               dialog.auditPanel.addOperationItem(dialog.currentOpt);
            }

            // The new UI operation takes its key, caption and reserve flag from the node. It goes
            // into both the table's collection and the panel's normalUiOpts.
            if (copyNew) {
               BillMetaUIOpt opt;
               // fall back to the bill's own template when the table has no "LastAudit" operation
               if (uiOpts.Item("LastAudit") == null) {
                  // The template is deep-cloned so the stored template itself stays unchanged.
                  opt = (BillMetaUIOpt)BillUIHelp.getBillMetaData().getMetaDataByBillKey(dialog.billKey).getUIOptCollection().Item("LastAudit").deepClone();
               } else {
                  opt = (BillMetaUIOpt)uiOpts.Item("LastAudit").deepClone();
               }

               opt.CanBeReserve = dialog.currentOpt.enabled;
               opt.Key = dialog.currentOpt.hint;
               opt.Caption = dialog.currentOpt.text;
               uiOpts.Add(opt);
               dialog.auditPanel.normalUiOpts.Add(opt);
            }
         }

         dialog.hideDialog();
      } else if (event.getSource() == this.cancelButton) {
         this.hideDialog();
      } else if (event.getSource() == this.formulaButton) {
         AuditOpDialog dialog = this;

         try {
            Window window = DesignerUtil.getWindowOf(dialog);
            // The formula editor works on the active pane's table, not on billKey.
            BillDesignPanel2 activePane = dialog.auditPanel.host.getFormDesignPane();
            dialog.auditPanel.formulaEditor.show(window, activePane.getMetaTable().Key, activePane.getMetaTable(), EWorkFlowPerperty.statusField, activePane.getMetaFields(), dialog.formulaField.getText());
            // The formula field changes only when the editor is confirmed.
            if (dialog.auditPanel.formulaEditor.isAffirm()) {
               dialog.formulaField.setText(dialog.auditPanel.formulaEditor.getFormula());
            }
         } catch (Exception e) {
            App.showErrorBox(e);
         }
      } else if (event.getSource() == this.selectButton) {
         AuditOpDialog dialog = this;
         BillMetaUIOptCollection uiOpts = BillUIHelp.getBillMetaData().getMetaDataByBillKey(dialog.billKey).getUIOptCollection();
         // Selection needs a row picked into searchKey and a nonzero searchIndex. searchKey is
         // cleared after use, so a second press does nothing until another row is picked.
         if (dialog.searchKey == null || dialog.searchIndex == 0) {
            return;
         }

         BillMetaUIOpt opt = uiOpts.Item(dialog.searchKey);
         dialog.keyField.setText(opt.Key);
         dialog.captionField.setText(opt.Caption);
         dialog.reserveCheck.setSelected(opt.CanBeReserve);
         dialog.searchKey = null;
      } else {
         if (event.getSource() == this.queryButton) {
            AuditOpDialog dialog = this;
            String text;
            // Empty search text is ignored and leaves searchIndex as it is.
            if ((text = dialog.searchField.getText()).length() == 0) {
               return;
            }

            int rowCount = dialog.opGrid.getRowCount();
            dialog.searchIndex = dialog.searchIndex >= rowCount - 1 ? 1 : dialog.searchIndex + 1;

            // search continues after the last hit and wraps around below the header row
            for(int row = 1; row < rowCount; ++row) {
               String caption = (String)dialog.opGrid.getValueAt(dialog.searchIndex, 0);
               String optKey = (String)dialog.opGrid.getValueAt(dialog.searchIndex, 1);
               // The caption match is case-sensitive, while the key match ignores case.
               if (caption.indexOf(text) != -1 || optKey.toLowerCase().indexOf(text.toLowerCase()) != -1) {
                  dialog.searchKey = (String)dialog.opGrid.getValueAt(dialog.searchIndex, 1);
                  dialog.opGrid.ensureVisible(dialog.searchIndex, 0);
                  dialog.opGrid.setSelectedRow(dialog.searchIndex);
                  return;
               }

               if (dialog.searchIndex == rowCount - 1) {
                  dialog.searchIndex = 1;
               } else {
                  ++dialog.searchIndex;
               }
            }

            return;
         }

         if (event.getSource() == this.copyCheck) {
            AuditOpDialog dialog = this;
            // Checking the box unlocks key, caption and reserve and preloads them from the table's
            // LastAudit operation, or the bill's own one. Unchecking it restores all four fields
            // from the node.
            boolean selected = this.copyCheck.isSelected();
            dialog.reserveCheck.setEnabled(selected);
            dialog.setFieldEditable(dialog.captionField, selected);
            dialog.setFieldEditable(dialog.keyField, selected);
            dialog.selectButton.setEnabled(!selected);
            if (selected) {
               BillMetaUIOpt lastAudit = BillUIHelp.getMetaTable(dialog.billKey).getUIOpt("LastAudit");
               if (lastAudit == null) {
                  lastAudit = BillUIHelp.getBillMetaData().getMetaDataByBillKey(dialog.billKey).getUIOptCollection().Item("LastAudit");
               }
               dialog.keyField.setText(lastAudit.Key);
               dialog.captionField.setText(lastAudit.Caption);
               dialog.reserveCheck.setSelected(lastAudit.CanBeReserve);
            } else {
               dialog.formulaField.setText(dialog.currentOpt.caption);
               dialog.captionField.setText(dialog.currentOpt.text);
               dialog.keyField.setText(dialog.currentOpt.hint);
               dialog.reserveCheck.setSelected(dialog.currentOpt.enabled);
            }
         }
      }

   }

   /**
    * Clearing addMode here makes the next initView edit the selection, unless showForAdd is called
    * again.
    */
   private void hideDialog() {
      this.addMode = false;
      this.setVisible(false);
   }

   /**
    * One row is added for the header, so operation i goes to row i + 1. For example, 3 operations
    * give 4 rows.
    */
   private void refreshOpTable() {
      BillMetaUIOptCollection uiOpts = BillUIHelp.getMetaTable(this.billKey).getAllCanUseUIOpts();
      int count = uiOpts.Count();
      BillFormTableModel2 model = this.opGrid.getModel();
      model.setRowColumnCount(count + 1, 2);

      for(int i = 0; i < count; ++i) {
         model.setValueAt(uiOpts.Item(i).Caption, i + 1, 0);
         model.setValueAt(uiOpts.Item(i).Key, i + 1, 1);
      }

      this.opGrid.clearAllSelection();
   }
}
