/*
 * Modal dialog for editing or adding an approval operation node on a workflow design canvas.
 * initView builds the controls once, loads the target node into the fields, fills the operation
 * grid from the bill's usable UI operations and shows the dialog. In add mode the target is a new
 * ConnectorNode at the canvas's last mouse point; otherwise it is the canvas's selected item. One
 * actionPerformed dispatches on the event source: query searches the grid, select copies the found
 * operation into the fields, the copy check box switches between template and node values, and OK
 * writes back to the node and may register a new UI operation. auditPanel and billForm must be set
 * before initView runs.
 */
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
   /**
    * Two-column grid of caption and key; row 0 is the fixed header and data rows start at 1.
    */
   BillFormGrid2 opGrid;
   private String billKey;
   /**
    * Set once the controls and layout exist, so later initView calls only reload values.
    */
   private boolean initialized;
   /**
    * True only between showForAdd and hideDialog; it picks a new node over the selected one and
    * makes OK add the node to the panel.
    */
   private boolean addMode;
   /**
    * Grid row of the last search hit; 0 means no hit yet, which also keeps the select button from
    * acting.
    */
   int searchIndex;
   /**
    * Key of the last search hit, cleared after it is selected and each time the dialog is
    * reopened.
    */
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
    * Read-only fields get gray text on the dialog background instead of black on white.
    */
   private void setFieldEditable(JTextField field, boolean editable) {
      field.setEditable(editable);
      field.setForeground(editable ? Color.black : Color.gray);
      field.setBackground(editable ? Color.white : this.getBackground());
   }

   protected final void showForAdd() {
      this.addMode = true;
      this.initView();
   }

   protected final void initView() {
      // billKey is taken from billForm on every call, so billForm must be set first; the grid, OK
      // and select handlers all look up metadata by this key.
      this.billKey = this.billForm.getMetaTable().Key;
      if (!this.initialized) {
         this.captionField = new JTextField();
         this.keyField = new JTextField();
         this.formulaField = new JTextField();
         this.searchField = new JTextField();
         this.descLabel = new JLabel("审批操作描述");
         this.keyLabel = new JLabel("审批操作标识");
         this.condLabel = new JLabel("审批执行条件");
         this.reserveCheck = new JCheckBox("操作执行后能否被取消");
         this.copyCheck = new JCheckBox("审批操作是否从审批操作模板复制新增");
         this.copyCheck.addActionListener(this);
         this.formulaButton = new JButton("公式");
         this.queryButton = new JButton("查询");
         this.selectButton = new JButton("选择");
         this.okButton = new JButton("确认");
         this.cancelButton = new JButton("取消");
         this.okButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         this.formulaButton.addActionListener(this);
         this.selectButton.addActionListener(this);
         this.queryButton.addActionListener(this);
         ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
         BillFormTableModel2 model = grid.getGrid().getModel();
         // Starts with one header row and two text columns; setFixedRowCount(1) keeps the header
         // fixed and the model is made read only so rows are picked rather than edited.
         model.insertRow(-1, true);
         BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
         model.insertColumn(-1, colInfo);
         model.insertColumn(-1, colInfo);
         model.setColumnWidth(0, 280);
         model.setColumnWidth(1, 284);
         model.setFixedRowCount(1);
         model.setFixedColumnCount(0);
         this.opGrid = grid.getGrid();
         this.opGrid.setCellValue(0, 0, "操作名称");
         this.opGrid.setCellValue(0, 1, "操作标识");
         this.opGrid.setSelectMode(1);
         this.opGrid.setEnableEnterTraversal(false);
         model.setEditable(false);
         this.opGrid.addMouseListener(new RowPressListener(this));
         // Column 13 and row 12, which holds the grid, take the extra space; the 10px columns and
         // rows are gaps. CellConstraints are (column, row, width, height) counted from 1, so the
         // caption field at (4, 2, 7, 1) spans columns 4 to 10.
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
         this.add(this.opGrid.toHostComponent(), new CellConstraints(2, 12, 11, 1));
         this.add(this.okButton, new CellConstraints(10, 14, 1, 1));
         this.add(this.cancelButton, new CellConstraints(12, 14, 1, 1));
         this.initialized = true;
      }

      // Key and caption start read only and reserve is disabled below; only checking the copy box
      // unlocks them.
      this.setFieldEditable(this.captionField, false);
      this.setFieldEditable(this.keyField, false);
      this.selectButton.setEnabled(true);
      this.searchIndex = 0;
      if (this.addMode) {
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
      this.refreshOpTable();
      this.searchKey = null;
      this.searchField.setText("");
      this.setVisible(true);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.okButton) {
         // Operations of the bill's current meta table; copy mode checks the new key against it
         // and appends the cloned operation to it.
         BillMetaUIOptCollection uiOpts = BillUIHelp.getMetaTable(this.billKey).getUIOptCollection();
         String key = this.keyField.getText();
         boolean copyNew = this.copyCheck.isSelected();
         // In add mode with no key and no copy, the new node is added unchanged and the dialog
         // closes; in every other case an empty key is an error.
         if (this.addMode && !copyNew && key.length() == 0) {
            this.auditPanel.addOperationItem(this.currentOpt);
         } else {
            if (key.length() == 0) {
               WorkFlowDesigner2.showError("未选择界面操作");
               return;
            }

            if (copyNew && uiOpts.Item(key) != null) {
               WorkFlowDesigner2.showError("审批操作标示已经被使用，请重新命名");
               return;
            }

            // The node is rewritten only when key or formula text differ from it. The edit is
            // created before the four assignments and completed with captureAfter after them, then
            // pushed to history before the canvas repaints.
            boolean keyChanged = !this.keyField.getText().equals(this.currentOpt.hint);
            boolean formulaChanged = !this.formulaField.getText().equals(this.currentOpt.caption);
            if (keyChanged || formulaChanged) {
               this.currentOpt.selected2 = true;
               RepaintingEdit edit = new RepaintingEdit(this, this.currentOpt);
               this.currentOpt.text = this.captionField.getText();
               this.currentOpt.hint = this.keyField.getText();
               this.currentOpt.enabled = this.reserveCheck.isSelected();
               this.currentOpt.caption = this.formulaField.getText();
               edit.captureAfter();
               this.auditPanel.pushHistory(edit);
               this.auditPanel.designCanvas.repaint();
               this.auditPanel.onSelectionChanged(this.currentOpt);
            }

            // Added after the edit, so the node enters the panel with its new values.
            if (this.addMode) {
               this.auditPanel.addOperationItem(this.currentOpt);
            }

            if (copyNew) {
               BillMetaUIOpt opt;
               // fall back to the bill's own template when the table has no "LastAudit" operation
               if (uiOpts.Item("LastAudit") == null) {
                  opt = (BillMetaUIOpt)BillUIHelp.getBillMetaData().getMetaDataByBillKey(this.billKey).getUIOptCollection().Item("LastAudit").deepClone();
               } else {
                  opt = (BillMetaUIOpt)uiOpts.Item("LastAudit").deepClone();
               }

               // The clone takes the node's reserve flag, key and caption, then is registered both
               // with the bill table and with the panel's normalUiOpts.
               opt.CanBeReserve = this.currentOpt.enabled;
               opt.Key = this.currentOpt.hint;
               opt.Caption = this.currentOpt.text;
               uiOpts.Add(opt);
               this.auditPanel.normalUiOpts.Add(opt);
            }
         }

         this.hideDialog();
      } else if (event.getSource() == this.cancelButton) {
         this.hideDialog();
      } else if (event.getSource() == this.formulaButton) {

         try {
            Window window = DesignerUtil.getWindowOf(this);
            BillDesignPanel2 activePane = this.auditPanel.host.getFormDesignPane();
            // Opens the formula editor on the active form pane's table and fields with the current
            // formula; the field changes only if the editor was confirmed, and any exception goes
            // to an error box instead of leaving the handler.
            this.auditPanel.formulaEditor.show(window, activePane.getMetaTable().Key, activePane.getMetaTable(), EWorkFlowPerperty.statusField, activePane.getMetaFields(), this.formulaField.getText());
            if (this.auditPanel.formulaEditor.isAffirm()) {
               this.formulaField.setText(this.auditPanel.formulaEditor.getFormula());
            }
         } catch (Exception e) {
            App.showErrorBox(e);
         }
      } else if (event.getSource() == this.selectButton) {
         // Reads from the bill's own metadata rather than the table behind the grid, so the found
         // key must exist there for opt to be usable.
         BillMetaUIOptCollection uiOpts = BillUIHelp.getBillMetaData().getMetaDataByBillKey(this.billKey).getUIOptCollection();
         // Does nothing until a query has found a row; after one selection searchKey is null, so a
         // new query is needed.
         if (this.searchKey == null || this.searchIndex == 0) {
            return;
         }

         BillMetaUIOpt opt = uiOpts.Item(this.searchKey);
         this.keyField.setText(opt.Key);
         this.captionField.setText(opt.Caption);
         this.reserveCheck.setSelected(opt.CanBeReserve);
         this.searchKey = null;
      } else {
         if (event.getSource() == this.queryButton) {
            String text;
            if ((text = this.searchField.getText()).length() == 0) {
               return;
            }

            int rowCount = this.opGrid.getRowCount();
            // Starts one row past the last hit, wrapping to 1 from the last row; with 5 rows
            // (header plus 4) and searchIndex 4 the search begins at row 1, and the loop below
            // visits each of the 4 data rows once.
            this.searchIndex = this.searchIndex >= rowCount - 1 ? 1 : this.searchIndex + 1;

            // search continues after the last hit and wraps around below the header row
            for(int row = 1; row < rowCount; ++row) {
               String caption = (String)this.opGrid.getValueAt(this.searchIndex, 0);
               String optKey = (String)this.opGrid.getValueAt(this.searchIndex, 1);
               // The caption must contain the text with matching case, while the key match ignores
               // case; on a hit searchIndex stays on that row so the next query continues after
               // it.
               if (caption.indexOf(text) != -1 || optKey.toLowerCase().indexOf(text.toLowerCase()) != -1) {
                  this.searchKey = (String)this.opGrid.getValueAt(this.searchIndex, 1);
                  this.opGrid.ensureVisible(this.searchIndex, 0);
                  this.opGrid.setSelectedRow(this.searchIndex);
                  return;
               }

               if (this.searchIndex == rowCount - 1) {
                  this.searchIndex = 1;
               } else {
                  ++this.searchIndex;
               }
            }

            // With no match, searchIndex has cycled back to where it started and any earlier
            // searchKey is kept.
            return;
         }

         if (event.getSource() == this.copyCheck) {
            // Checking the box unlocks key, caption and reserve and preloads them from the table's
            // LastAudit operation, or the bill's own one. Unchecking it restores all four fields
            // from the node.
            boolean selected = this.copyCheck.isSelected();
            this.reserveCheck.setEnabled(selected);
            this.setFieldEditable(this.captionField, selected);
            this.setFieldEditable(this.keyField, selected);
            this.selectButton.setEnabled(!selected);
            if (selected) {
               // The current meta table's LastAudit is preferred over the bill's own, the same
               // lookup order OK uses when cloning it.
               BillMetaUIOpt lastAudit = BillUIHelp.getMetaTable(this.billKey).getUIOpt("LastAudit");
               if (lastAudit == null) {
                  lastAudit = BillUIHelp.getBillMetaData().getMetaDataByBillKey(this.billKey).getUIOptCollection().Item("LastAudit");
               }
               this.keyField.setText(lastAudit.Key);
               this.captionField.setText(lastAudit.Caption);
               this.reserveCheck.setSelected(lastAudit.CanBeReserve);
            } else {
               this.formulaField.setText(this.currentOpt.caption);
               this.captionField.setText(this.currentOpt.text);
               this.keyField.setText(this.currentOpt.hint);
               this.reserveCheck.setSelected(this.currentOpt.enabled);
            }
         }
      }

   }

   private void hideDialog() {
      this.addMode = false;
      this.setVisible(false);
   }

   private void refreshOpTable() {
      // Row count is the number of usable operations plus the header; each operation's caption and
      // key go to columns 0 and 1 of row i + 1.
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
