/*
 * Dialog that lists the fields of one metadata table in a two-column grid of key and caption and
 * returns the chosen key in selectedKey. Row 0 is a fixed header, row 1 is an entry with an empty
 * key, and one row per field of the table's linked table follows. The constructor fills the grid
 * and then preselects the row whose key matches the given key. confirm stores the selected row's
 * key; if row 0 is selected or nothing is selected, selectedKey keeps the initial key.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Collection;

/**
 * 选择字段对话框。
 * 
 */
public final class SelectFieldDialog extends AbstractOkCancelDialog {

  private BillFormGrid2 grid = null;
  private String tableKey = null;
  public String selectedKey = null;

  
  /**
   *  constructor
   * 
   * @param tableKey
   *          the key of the table whose fields are listed
   * @param key
   *          the key of the field to select initially
   */
  public SelectFieldDialog(String tableKey,String key) {
    super("选择字段");

    this.tableKey = tableKey;
    this.initialize();
    this.selectRowByKey(key);
  }

  /**
   * initialize
   */
  private void initialize() {
	
    // Columns 2 to 5 hold the grid; the OK and cancel buttons sit in columns 3 and 5 of row 4,
    // with a 20px gap between them.
    FormLayout layout = new FormLayout("10px,fill:0px:grow,70px,20px,70px,10px",
                "10px,fill:0px:grow,10px,20px,10px");

    this.setLayout(layout);
	    
	  ControlGrid2 cg = new NAControlGrid2(null, null, null, null);
    BillFormTableModel2 tabModel = cg.getGrid().getModel();
    this.grid = cg.getGrid();
    this.grid.setSelectMode(1);
   
    // The same column info is inserted twice, giving two text-box columns: key in column 0,
    // caption in column 1.
    BillFormColInfo col = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
    tabModel.insertColumn(-1, col);
    col.columnType = EControlType.etTEXTBOX;
    tabModel.insertColumn(-1, col);

    tabModel.insertRow(-1, true);
    // Row 0 becomes the fixed header, which is why confirm and selectRowByKey only look at rows
    // from 1 on.
    tabModel.setFixedRowCount(1);
    tabModel.setCellInternalType(0, 0, EControlType.etLABEL);
    tabModel.setCellInternalType(0, 1, EControlType.etLABEL);
    tabModel.setValueAt(App.t("字段标识"), 0, 0);
    tabModel.setValueAt(App.t("字段名称"), 0, 1);
    tabModel.setColumnWidth(0, 225);
    // Both columns are disabled, so the grid only lets the user pick a row and not edit it.
    tabModel.setColumnEnabled(0, false);
    tabModel.setColumnWidth(1, 225);
    tabModel.setColumnEnabled(1, false);
    
    // insertRow returns the index of the new row, here 1, used for the empty-key entry.
    int count = tabModel.insertRow(-1, true);
    
    tabModel.setValueAt("", count, 0);
    tabModel.setValueAt(App.t("未定义"), count, 1);

    BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(this.tableKey);
    // With an unknown table key the grid holds only the header and the empty-key row.
    if (table != null) {
    	 BillMetaFieldCollection ff= table.getLinkedTable().MetaFields;
		Collection<BillMetaField> tt = ff.values();

		for (BillMetaField field : tt) {
			int r = tabModel.insertRow(-1, true);
			tabModel.setValueAt(field.Key, r, 0);
			tabModel.setValueAt(field.Caption, r, 1);
		}
	}
    
    this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 4, 1));
    this.add(this.okButton, new CellConstraints(3, 4, 1, 1));
    this.add(this.cancelButton, new CellConstraints(5, 4, 1, 1));   
  }

  /**
   * 确定按钮的响应函数。
   */
  @Override
  public final void confirm() {
	  
	  int rowIndex = this.grid.getSelectedRow();
	  BillFormTableModel2 tabModel = this.grid.getModel();
	  // Selecting row 1 stores an empty key.
	  if(rowIndex>0)
	    this.selectedKey =(String) tabModel.getValueAt(rowIndex, 0);
	  
	  super.confirm();
	  
	  
  }

  /**
   * 选中字段标识与 key 相同（忽略大小写）的行。
   */
  private void selectRowByKey(String key) {
	  // selectedKey is set before searching, so it keeps the given key even when no row matches;
	  // key must not be null, since equalsIgnoreCase is called on it.
	  this.selectedKey = key;
	  int count = this.grid.getRowCount();
	  BillFormTableModel2 tabModel = this.grid.getModel();
	  // Starting at row 1 lets an empty key match the empty-key row.
	  for(int rowIndex =1;rowIndex<count;rowIndex++)
	  {
		  String willSelectKey = (String)tabModel.getValueAt(rowIndex, 0);
		  if(key.equalsIgnoreCase(willSelectKey))
		  {			  
			  this.grid.setSelectedRow(rowIndex);
			  break;
		  }
	  }  
  }

	@Override
	public final int getDialogHeight() {
		return 400;
	}

	@Override
	public final int getDialogWidth() {
		return 500;
	}
}
