/*
 * Modal dialog for naming a data source's tables, picked by index from a combo box. It copies the
 * current table names into a map keyed by zero-based index. The combo lists a no-data-source
 * placeholder, one entry per table and a final new-table entry. setTableName writes a name both to
 * the name editor and into the map under the selected table's index.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.bill.ISourceEditor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class TableSetupDialog extends JCentererDialog implements
		ISourceEditor {
	JComboBox tableIndexBox = null;

	TextWithButtonPanel tableNameEditor = null;

	int selectedIndex = -1;

	int tableCount = 0;

	BillDataSourceModel billMeta = null;

	/**
	 * Keys are zero-based table indexes, while combo index i maps to key i-1 because the
	 * placeholder sits at index 0.
	 */
	HashMap tableNames = null;

	public TableSetupDialog(Frame owner,
			BillDataSourceModel dataSource) {
		super(owner, "设置数据表", true);
		this.billMeta = dataSource;
		this.tableCount = dataSource.getTableCount();
		this.tableNames = new HashMap();
		for (int i = 0; i < this.tableCount; i++) {
			this.tableNames.put(i, this.billMeta.getTable(i).TableName);
		}
		FormLayout layout = new FormLayout(
				"fill:pref:none,fill:10px:none,fill:pref:grow,fill:10px:none,fill:pref:grow",
				"fill:pref:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none");
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		add(new JLabel("表序号："), cc.xywh(1, 1, 1, 1));
		this.tableIndexBox = new JComboBox();
		// Registered before fillTableIndexItems runs, so selection changes made while the combo is
		// filled also reach it.
		this.tableIndexBox.addItemListener(new TableNameSelectionListener(this));
		add(this.tableIndexBox, cc.xywh(3, 1, 3, 1));
		add(new JLabel("表名："), cc.xywh(1, 3, 1, 1));
		this.tableNameEditor = new TextWithButtonPanel(
				this,
				this.billMeta.linkedTable.Key,
				this,
				null);
		add(this.tableNameEditor, cc.xywh(3, 3, 3, 1));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new TableNameOkListener(this));
		add(okButton, cc.xywh(3, 5, 1, 1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new TableNameCancelListener(this));
		add(cancelButton, cc.xywh(5, 5, 1, 1));
		fillTableIndexItems();
		setSize(300, 120);
	}

	public final void setTableName(String tableName) {
		this.tableNameEditor.setValue(tableName);
		// Combo index 2 (second table) stores key 1, the new-table entry stores key tableCount (a
		// new slot), and the placeholder stores key -1.
		this.tableNames.put(this.tableIndexBox.getSelectedIndex() - 1,tableName);
	}

	private void fillTableIndexItems() {
		this.tableIndexBox.addItem("无数据源");
		Integer tableNo = Integer.valueOf(1);
		// Adds one item per table after the placeholder, e.g. 2 tables give placeholder, two table
		// items and the new-table item, 4 in all.
		while (tableNo.intValue() <= this.tableCount) {
			this.tableIndexBox.addItem("第" + tableNo.toString() + "张表");
			tableNo = Integer.valueOf(tableNo.intValue() + 1);
		}
		this.tableIndexBox.addItem("*新增*");
		// Starts on the new-table entry, whose index is tableCount+1.
		this.tableIndexBox.setSelectedIndex(this.tableIndexBox.getItemCount() - 1);
	}
}
