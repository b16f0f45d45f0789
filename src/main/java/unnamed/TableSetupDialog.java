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

/**
 * Dialog for picking a table slot and naming it. Combo item 0 is "no data source", items 1 to
 * tableCount are the existing tables, and the last is "*新增*".
 */
public final class TableSetupDialog extends JCentererDialog implements
		ISourceEditor {
	JComboBox tableIndexBox = null;

	TextWithButtonPanel tableNameEditor = null;

	int selectedIndex = -1;

	int tableCount = 0;

	BillDataSourceModel billMeta = null;

	HashMap tableNames = null;

	public TableSetupDialog(Frame paramJFrame,
			BillDataSourceModel pBillDataSourceModel) {
		super(paramJFrame, "设置数据表", true);
		this.billMeta = pBillDataSourceModel;
		this.tableCount = pBillDataSourceModel.getTableCount();
		// Names are keyed by zero-based table index, which is the combo index minus 1.
		this.tableNames = new HashMap();
		for (int i = 0; i < this.tableCount; i++) {
			this.tableNames.put(i, this.billMeta.getTable(i).TableName);
		}
		// Columns 1, 3 and 5 hold content with 10px gaps between them. Rows 1, 3 and 5 hold
		// content with 5px gaps, and row 3 is fixed at 25px.
		FormLayout localFormLayout = new FormLayout(
				"fill:pref:none,fill:10px:none,fill:pref:grow,fill:10px:none,fill:pref:grow",
				"fill:pref:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none");
		setLayout(localFormLayout);
		CellConstraints localCellConstraints = new CellConstraints();
		add(new JLabel("表序号："), localCellConstraints.xywh(1, 1, 1, 1));
		this.tableIndexBox = new JComboBox();
		this.tableIndexBox.addItemListener(new TableNameSelectionListener(this));
		add(this.tableIndexBox, localCellConstraints.xywh(3, 1, 3, 1));
		add(new JLabel("表名："), localCellConstraints.xywh(1, 3, 1, 1));
		this.tableNameEditor = new TextWithButtonPanel(
				this,
				this.billMeta.linkedTable.Key,
				this,
				null);
		add(this.tableNameEditor, localCellConstraints.xywh(3, 3, 3, 1));
		JButton localJButton1 = new JButton("确定");
		localJButton1.addActionListener(new TableNameOkListener(this));
		add(localJButton1, localCellConstraints.xywh(3, 5, 1, 1));
		JButton localJButton2 = new JButton("取消");
		localJButton2.addActionListener(new TableNameCancelListener(this));
		add(localJButton2, localCellConstraints.xywh(5, 5, 1, 1));
		// Runs after the item listener is attached, so the selection changes made while filling
		// reach it.
		fillTableIndexItems();
		setSize(300, 120);
	}

	public final void setTableName(String paramString) {
		this.tableNameEditor.setValue(paramString);
		// Combo index minus 1 gives the table key. With 3 tables and "*新增*" selected the key is 3,
		// one past the last table.
		this.tableNames.put(this.tableIndexBox.getSelectedIndex() - 1,paramString);
	}

	private void fillTableIndexItems() {
		this.tableIndexBox.addItem("无数据源");
		Integer localInteger = Integer.valueOf(1);
		while (localInteger.intValue() <= this.tableCount) {
			this.tableIndexBox.addItem("第" + localInteger.toString() + "张表");
			localInteger = Integer.valueOf(localInteger.intValue() + 1);
		}
		this.tableIndexBox.addItem("*新增*");
		// Starts on the "*新增*" entry.
		this.tableIndexBox.setSelectedIndex(this.tableIndexBox.getItemCount() - 1);
	}
}
