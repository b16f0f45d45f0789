/*
 * A Swing panel that lists workflow entries for one bill key in a grid, with a search box above
 * it. The constructor builds a five-column grid whose row 0 is a fixed header and lays out the
 * field and the button. It then calls loadItems, which adds one row per cached entry, sorted
 * case-insensitively, plus a final row holding only the "新增" caption. Enter in the field or a
 * click on the button runs findNextMatch, which selects the next row after the current selection
 * whose first or second column contains the query. The remaining IDesignPane methods do nothing or
 * return fixed values.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.workflow.uiclient.resource.WorkflowImageResourceBuddle;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class FormSearchPane extends JPanel implements IDesignPane, ActionListener, KeyListener {
   String billKey;

   private JTextField searchField = new JTextField();
   private JButton searchButton = new JButton(WorkflowImageResourceBuddle.loadImage(1));
   BillFormGrid2 grid = null;


   public FormSearchPane(String billKey) {
      this.billKey = billKey;
      BillFormButtonListener btn_click_listener = new BillFormButtonListener(this);
      // Button clicks in the grid are routed to a BillFormButtonListener built for this pane; only
      // the grid of this control is kept.
      ControlGrid2 dummyGrid = new NAControlGrid2(null, null, btn_click_listener, null);
      BillFormTableModel2 model = dummyGrid.getGrid().getModel();
      this.grid = dummyGrid.getGrid();
      this.grid.setSelectMode(1);
      // The same col_info is passed to every insertColumn call. Columns 0 to 2 are inserted while
      // its type is text, and columns 3 and 4 while it is button.
      BillFormColInfo col_info = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
      model.insertColumn(-1, col_info);

      col_info.columnType = EControlType.etTEXTBOX;

      model.insertColumn(-1, col_info);
      model.insertColumn(-1, col_info);

      col_info.columnType = EControlType.etBUTTON;

      model.insertColumn(-1, col_info);
      model.insertColumn(-1, col_info);

      // Row 0 is made fixed, and its cells become labels holding the column titles.
      model.insertRow(-1, true);
      model.setFixedRowCount(1);

      model.setCellInternalType(0, 0, EControlType.etLABEL);
      model.setCellInternalType(0, 1, EControlType.etLABEL);
      model.setCellInternalType(0, 2, EControlType.etLABEL);
      model.setCellInternalType(0, 3, EControlType.etLABEL);
      model.setCellInternalType(0, 4, EControlType.etLABEL);

      model.setValueAt(App.t("单据"), 0, 0);
      model.setValueAt(App.t("流程"), 0, 1);
      model.setValueAt(App.t("启动名称"), 0, 2);
      model.setValueAt(App.t("修改"), 0, 3);
      model.setValueAt(App.t("操作"), 0, 4);

      // The first three columns are read-only; the two button columns stay enabled.
      model.setColumnEnabled(0, false);
      model.setColumnEnabled(1, false);
      model.setColumnEnabled(2, false);

      searchButton.addActionListener(this);
      searchField.addKeyListener(this);

      // Column 1 is 250px for the field, column 2 is 25px for the button and column 3 grows. Row 1
      // is 25px, and row 2 grows to hold the grid, which spans all three columns.
      setLayout(new FormLayout("fill:250px:none,fill:25px:none,fill:0px:grow", "fill:25px:none,fill:0px:grow"));
      add(grid.toHostComponent(), new CellConstraints(1, 2, 3, 1));
      add(searchField, new CellConstraints(1, 1, 1, 1));
      add(searchButton, new CellConstraints(2, 1, 1, 1));

      loadItems();
   }

   /**
    * Each row stores its LabelledText as extended data on column 0, so a handler can recover the
    * entry from the row. The visible columns show key, value and label, then the edit and delete
    * captions.
    */
   void loadItems() {
      WorkflowCache cache = WorkflowCache.getInstance(billKey);
      HashMap<String, LabelledText> items = cache.getMetas();
      ArrayList<String> aux = new ArrayList<String>(items.keySet());
      WorkflowUtil2.sortIgnoreCase(aux);

      BillFormTableModel2 model = grid.getModel();

      for (String itemKey: aux) {
         int row = model.insertRow(-1, true);
         LabelledText key = items.get(itemKey);
         model.setExtendedData(key, row, 0);

         model.setValueAt(key.key, row, 0);
         model.setValueAt(key.value, row, 1);
         model.setValueAt(key.label, row, 2);
         model.setValueAt("修改", row, 3);
         model.setValueAt("删除", row, 4);
      }

      // This trailing row holds only a caption in column 4; findNextMatch stops before it.
      model.setValueAt("新增", model.insertRow(-1, true), 4);
      grid.autoFitColumnWidth();
      // After auto-fit, the first three columns are kept at least 200, 150 and 100 wide, and the
      // button columns are fixed at 30.
      model.setColumnWidth(0, Math.max(200, model.getColumnWidth(0)));
      model.setColumnWidth(1, Math.max(150, model.getColumnWidth(1)));
      model.setColumnWidth(2, Math.max(100, model.getColumnWidth(2)));
      model.setColumnWidth(3, 30);
      model.setColumnWidth(4, 30);
   }

   public final void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.searchButton) {
         this.findNextMatch();
      }

   }

   public final void keyPressed(KeyEvent keyEvent) {
   }

   public final void keyReleased(KeyEvent keyEvent) {
   }

   public final void keyTyped(KeyEvent keyEvent) {
      // Enter arrives in keyTyped as '\n'.
      if (keyEvent.getKeyChar() == '\n') {
         this.findNextMatch();
      }

   }

   /**
    * Matching is a case-insensitive substring test on columns 0 and 1. With no selection the
    * search starts at row 1, skipping the header; otherwise it starts after the selected row.
    * There is no wrap-around: with entries in rows 1 to 5, a trailing row 6 and row 3 selected,
    * only rows 4 and 5 are checked.
    */
   private void findNextMatch() {
      String query = this.searchField.getText().toLowerCase();
      // An empty query does nothing and leaves the selection as it is.
      if (query.length() != 0) {
         BillFormTableModel2 model = this.grid.getModel();
         int start_at = this.grid.getSelectedRow();
         if (start_at == -1) {
            start_at = 1;
         } else {
            ++start_at;
         }

         for (int row = start_at; row < model.getRowCount() - 1; ++row) {
            ArrayList<String> fields = new ArrayList<String>();
            fields.add(model.getValueAt(row, 0).toString().toLowerCase());
            fields.add(model.getValueAt(row, 1).toString().toLowerCase());

            for (String field: fields) {
               if (field.contains(query)) {
                  this.grid.setSelectedRow(row, false, true);
                  return;
               }
            }
         }

      }
   }

   public final Component toComponent() {
      return this;
   }

   public final boolean save() {
      return true;
   }

   public final boolean isModified() {
      return false;
   }

   public final Component getToolPane(int i) {
      return null;
   }

   public final int getActiveToolID() {
      return 0;
   }

   public final void cancel() {
   }

   public final void doCmd(int i) {
   }

   public final void togglePropPane() {
   }

   public final void copy() {
   }

   public final void paste() {
   }

   public final void endEdit() {
   }

   public final void cut() {
   }

   public final void undo() {
   }

   public final void redo() {
   }

   public final void resetStatus() {
   }

   public final void fireIsViewPropertyChanged(String dataSource, String propertyKey, boolean isViewProperty) {
   }

   public final Component getSourcePanel() {
      return null;
   }

   public final void update() {
   }

   public final String getKey() {
      return null;
   }

   public final String getTooltip() {
      return null;
   }

   public final JComponent getComponent() {
      return null;
   }

   public final void setConfigChangedListener(IConfigChangedListener listener) {
   }
}
