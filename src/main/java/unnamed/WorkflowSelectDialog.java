/*
 * Modal property editor that lists deployed workflows in a two-column grid and returns the key of
 * the one picked. The constructor builds the grid with a fixed first row of captions. setContext
 * fills it from a query and preselects the row that matches the property's current value. The OK
 * action, which handleClickCount also reaches, stores the chosen key, marks the dialog modified
 * and closes it.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public final class WorkflowSelectDialog extends PropertyEditorBase
{
  private BillFormGrid2 grid = null;
  private String selectedValue;
  private boolean modified = false;

  public WorkflowSelectDialog(Dialog.ModalityType modalType)
  {
    super(null, modalType);
    setTitle("选择流程");

    CellDoubleClickAdapter doubleClickAdapter = new CellDoubleClickAdapter(this);
    BillFormColInfo rc = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
    ControlGrid2 grid2 = new NAControlGrid2(null, null, doubleClickAdapter, null);
    grid2.gridIndex = 1;
    NAControlGrid2 na = (NAControlGrid2)grid2;

    BillFormTableModel2 model = grid2.getGrid().getModel();
    this.grid = grid2.getGrid();
    // Both columns share one label-type column description, and the inserted row becomes the fixed
    // header row 0.
    model.insertColumn(-1, rc);
    model.insertColumn(-1, rc);
    model.insertRow(-1, true);
    model.setFixedRowCount(1);
    model.setValueAt("流程标识", 0, 0);
    model.setValueAt("名称", 0, 1);
    this.grid.setSelectMode(1);

    // Columns are a 5px margin, a growing column, two 70px button columns split by 2px, and a 5px
    // margin; rows are a margin, the growing grid row, a gap, the 20px button row and a margin.
    setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));

    CellConstraints cc = new CellConstraints(1, 1, 1, 1);
    add(this.grid.toHostComponent(), cc.xywh(2, 2, 4, 1));
    add(this.okButton, cc.xywh(3, 4, 1, 1));
    add(this.cancelButton, cc.xywh(5, 4, 1, 1));
  }

  protected final void handleClickCount(int clickCount)
  {
    // Any positive click count confirms the current selection as if OK were pressed.
    if (clickCount > 0)
      okButtonActionPerformed(null);
  }

  public final void setContext(GraphModel graphModel, DiagramElement diagramElement, PropertyHolder propertyHolder, Property property)
  {
    super.setContext(graphModel, diagramElement, propertyHolder, property);
    // The property value must be a String or null; it sets the preselected key and is what
    // getValue returns until OK replaces it.
    this.selectedValue = ((String)property.value);

    BillFormTableModel2 model = this.grid.getModel();
    BKRowSet rowSet = WorkFlowAction.queryDeployWorkflow(this.text);
    try
    {
      // A null or empty result adds no rows, and new rows are appended after any rows already in
      // the grid.
      if ((rowSet != null) && (rowSet.bkSize() > 0)) {
        rowSet.bkFirst();

        while (!rowSet.bkIsAfterLast())
        {
          int row = model.insertRow(-1, true);
          String workflowKey = rowSet.bkGetString("WorkflowKey");
          model.setValueAt(workflowKey, row, 0);
          model.setValueAt(rowSet.bkGetString("WorkFlowName"), row, 1);

          if (workflowKey.equals(this.selectedValue)) {
            this.grid.setSelectedRow(row);
          }

          rowSet.bkNext();
        }
        rowSet.close();
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
      // On a query error every data row is dropped, leaving only the header row.
      model.setRowCount(1);
    }

    this.grid.autoFitColumnWidth();
    int w0 = this.grid.getColumnWidth(0);
    int w1 = this.grid.getColumnWidth(1);
    // After auto-fit each column is widened to at least 222 pixels, so a column fitted to 150
    // becomes 222 while one fitted to 300 stays 300.
    this.grid.setColumnWidth(0, Math.max(w0, 222), true);
    this.grid.setColumnWidth(1, Math.max(w1, 222), true);
  }

  public final Object getValue()
  {
    return this.selectedValue;
  }

  public final void cancelButtonActionPerformed(ActionEvent e)
  {
    super.cancelButtonActionPerformed(e);
    dispose();
  }

  public final void okButtonActionPerformed(ActionEvent e)
  {
    int row = this.grid.getSelectedRow();
    // Row 0 is the header, so only a selected data row, 1 or higher, is accepted; anything else
    // shows a message and keeps the dialog open.
    if (row <= 0) {
      JOptionPane.showMessageDialog(this, "结果不能为空！");
      return;
    }
    this.selectedValue = this.grid.getValueAt(this.grid.getSelectedRow(), 0).toString();
    super.okButtonActionPerformed(e);
    // modified is set only here, so cancelling leaves isModifiy false.
    this.modified = true;
    dispose();
  }

  public final boolean isModifiy() {
    return this.modified;
  }
}
