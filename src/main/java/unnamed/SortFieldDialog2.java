/*
 * Modal dialog for choosing a bill's sort fields as an ordered list of database column names. The
 * constructor builds a two-column grid whose combo box offers every field that has a column name.
 * It loads one row for each entry of the comma-separated sortFields that names a known column,
 * then appends an empty row. Add, delete, confirm and cancel buttons are wired to separate action
 * classes. Row 0 is a fixed, disabled header, and createNewRow appends a row and renumbers every
 * row below the header.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IGridListenerCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class SortFieldDialog2 extends JCentererDialog implements IGridListenerCallBack {
   /**
    * Comma-separated column names read by the constructor; being package-private, it is also
    * reachable from the action classes in this package.
    */
   String sortFields = "";
   BillFormGrid2 grid = null;
   private BillMetaFieldCollection fieldCollection = null;

   public SortFieldDialog2(BillMetaFieldCollection fieldCollection, Frame owner, String sortFields) {
      super(owner, "排序字段", true);
      this.fieldCollection = fieldCollection;
      this.sortFields = sortFields;
      // The 3-by-5 layout puts the grid in cell (2,2) and the buttons in cell (2,4), with 5 px
      // gutters around them.
      this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
      this.initGrid();
      BillFormTableModel2 model = this.grid.getModel();
      // Blank entries and names that match no field's column, compared ignoring case, are dropped;
      // for example, "A,,ZZ" where only A is a column loads a single row.
      if(!StringUtil.isBlankOrStrNull(this.sortFields)) {
         String[] fields = this.sortFields.split(",");
         if(fields != null && fields.length > 0) {
            for(int i = 0; i < fields.length; ++i) {
               if(!StringUtil.isBlankOrStrNull(fields[i]) && this.isDbField(fields[i])) {
                  int row = model.insertRow(-1, true);
                  // The name goes in column 1, the combo box column, leaving column 0 for the row
                  // number.
                  model.setValueAt(fields[i], row, 1);
               }
            }
         }
      }

      // Adds a trailing empty row, and through renumberRows also numbers the loaded rows.
      this.createNewRow();
      this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
      JButton addButton = new JButton("行新增");
      addButton.addActionListener(new AddRowAction(this));
      buttonPanel.add(addButton, new CellConstraints(2, 1, 1, 1));
      JButton removeButton = new JButton("行删除");
      removeButton.addActionListener(new RemoveRowAction(this));
      buttonPanel.add(removeButton, new CellConstraints(4, 1, 1, 1));
      JButton okButton = new JButton("确定");
      okButton.addActionListener(new CollectSelectedValuesAction(this));
      buttonPanel.add(okButton, new CellConstraints(6, 1, 1, 1));
      JButton cancelButton = new JButton("取消");
      cancelButton.addActionListener(new CloseDialogAction2(this));
      buttonPanel.add(cancelButton, new CellConstraints(8, 1, 1, 1));
      this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
      this.setSize(1000, 600);
      // Disposing on close releases the dialog when the window's close button is used.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   }

   /**
    * Builds the grid with a header row, a label column for numbers and a combo box column for
    * field choice. Once the field iterator is exhausted, row 0 becomes the fixed header: empty
    * header cells get an empty label type, every header cell is disabled, and widths and captions
    * are set. grid is assigned only here, so initGrid must run before anything touches grid.
    */
   private void initGrid() {
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
      BillFormTableModel2 model = controlGrid.getGrid().getModel();
      model.insertRow(-1, true);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
      int fieldColumn = model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
      // The header cell of the combo column is switched to a label so it shows a caption instead
      // of a combo box.
      model.setCellInternalType(0, fieldColumn, EControlType.etLABEL);
      UnitComboBox fieldComboBox = (UnitComboBox)model.getColumnType(fieldColumn);
      Iterator iterator = this.fieldCollection.iterator();

      while(true) {
         BillMetaField field;
         // Fields with a blank or null column name are skipped and never appear in the combo box.
         do {
            if(!iterator.hasNext()) {
               model.setFixedRowCount(1);
               this.grid = controlGrid.getGrid();

               for(int column = 0; column < this.grid.getModel().getColumnCount(); ++column) {
                  IUnitType cellType = this.grid.getCellInternalType(0, column);
                  if(cellType == null) {
                     this.grid.setCellType(0, column, model.getEmptyLabelType());
                  }

                  this.grid.setCellEnabled(0, column, false);
               }

               this.grid.setColumnWidth(0, 30, false);
               this.grid.setColumnWidth(1, 150, false);
               this.grid.setCellValue(0, 0, "序号");
               this.grid.setCellValue(0, 1, "排序字段");
               this.grid.setEnableEnterTraversal(false);
               return;
            }

            field = (BillMetaField)iterator.next();
         } while(StringUtil.isBlankOrNull(field.DBColumnName));

         // Each item is keyed by the column name and shown as the name followed by the caption.
         fieldComboBox.addItem(field.DBColumnName, field.DBColumnName + " " + field.Caption);
      }
   }

   /**
    * Linear, case-insensitive search over the field collection; it returns false for an empty
    * collection.
    */
   boolean isDbField(String columnName) {
      Iterator iterator = this.fieldCollection.iterator();

      BillMetaField field;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         field = (BillMetaField)iterator.next();
      } while(!columnName.equalsIgnoreCase(field.DBColumnName));

      return true;
   }

   public final void renumberRows() {
      int rowCount = this.grid.getRowCount();

      // Starts at 1 so the header row keeps its caption; rows get 1, 2, 3 in order, so gaps left
      // by removed rows close whenever this runs.
      for(int row = 1; row < rowCount; ++row) {
         this.grid.setCellValue(row, 0, row);
      }

   }

   @Override
   public final void createNewRow() {
      this.grid.insertRow(-1, true);
      this.renumberRows();
   }

   @Override
   public final JDialog getParentDialog() {
      // Returns the dialog itself to the grid listener.
      return this;
   }
}
