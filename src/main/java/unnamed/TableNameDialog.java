/*
 * Modal dialog that pairs a table index chosen in a combo box with a table name entered in a
 * ListPickerField. The constructor copies each table's name from the given list into tableNames,
 * keyed by 0-based index, lays out the controls and buttons, and then fills the combo. Combo item
 * 0 is a placeholder, items 1 to tableCount stand for the tables, and one more item comes last and
 * starts selected. setTableName shows a name in the field and stores it in tableNames under the
 * selected combo index minus one.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.ISourceEditor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * 设置数据表的对话框。
 * 
 */
public final class TableNameDialog extends JCentererDialog implements ISourceEditor {
	/**
	 * Combo index i maps to tableNames key i - 1.
	 */
	JComboBox tableIndexCombo = null;
	ListPickerField tableNameField = null;
	int lastSelectedIndex = -1;
	int tableCount = 0;
	BillMetaTableList dataSource = null;
	/**
	 * Keys are Integer indexes; names stored through setTableName may use keys beyond the loaded
	 * tables.
	 */
	HashMap tableNames = null;
	/**
	 * the constructor
	 * 
	 * @param frame
	 * @param list
	 */
	public TableNameDialog(Frame frame, BillMetaTableList list) {
		super(frame, "\u8BBE\u7F6E\u6570\u636E\u8868", true);
		this.dataSource = list;
		this.tableCount = list.getTableCount();
		this.tableNames = new HashMap();
		for (int i = 0; i < this.tableCount; i++) {
			this.tableNames.put(i, this.dataSource.getTable(i).TableName);
		}
		setLayout(new FormLayout("fill:pref:none,fill:10px:none,fill:pref:grow,fill:10px:none,fill:pref:grow",
				"fill:pref:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none"));
		JLabel l = new JLabel("\u8868\u5E8F\u53F7\uFF1A");
		add(l, new CellConstraints(1, 1));
		this.tableIndexCombo = new JComboBox();
		// The listener is added before the combo is filled, so it receives the selection events
		// that filling and the final setSelectedIndex raise.
		this.tableIndexCombo.addItemListener(new TableNameUpdater(this));
		add(this.tableIndexCombo, new CellConstraints(3, 1, 3, 1));
		
		l = new JLabel("\u8868\u540D\uFF1A");
		add(l, new CellConstraints(1, 3));
		this.tableNameField = new ListPickerField(this, this.dataSource.currentTable.Key, this);
		add(this.tableNameField, new CellConstraints(3, 3, 3, 1));
		
		JButton okBtn = new JButton("\u786E\u5B9A");
		okBtn.addActionListener(new ConfirmListener2(this));
		add(okBtn, new CellConstraints(3, 5));
		JButton cancelBtn = new JButton("\u53D6\u6D88");
		cancelBtn.addActionListener(new CancelListener3(this));
		add(cancelBtn, new CellConstraints(5, 5));
		populateTableCombo();
		this.setSize(300, 120);
	}

	/**
	 * 设置当前选中表序号对应的表名。
	 * 
	 * @param tablename
	 *            表名
	 */
	public final void setTableName(String tablename) {
		this.tableNameField.setValue(tablename);
		// Example: with 3 tables the combo has 5 items and starts on index 4, so the name is
		// stored under key 3, one past the loaded tables; with item 0 selected the key is -1.
		this.tableNames.put(this.tableIndexCombo.getSelectedIndex() - 1, tablename);
	}

	
	/**
	 * 填充表序号下拉框，并选中最后的新增项。
	 */
	private void populateTableCombo() {
		this.tableIndexCombo.addItem("\u65E0\u6570\u636E\u6E90");
		for (Integer i = 1; i <= this.tableCount; i = i + 1) {
			this.tableIndexCombo.addItem("\u7B2C" + i.toString() + "\u5F20\u8868");
		}
		this.tableIndexCombo.addItem("*\u65B0\u589E*");
		// Selecting the last item makes the extra entry after the tables the starting choice.
		this.tableIndexCombo.setSelectedIndex(this.tableIndexCombo.getItemCount() - 1);
	}

}
