/*
 * A dialog for editing one table's properties, a BillMetaTablePropItem, in the context of a
 * BillMetaLinkedTable. The constructor builds three FormLayout panels: the property fields, the
 * notes, and a strip of checkboxes and buttons. It then fills the balance-key list from the global
 * bill metadata and copies the item's values into the controls. loadProperties has to run after
 * loadBalanceKeys, so that the saved key can be found among the list entries. The balance-key,
 * detail-span and balance-point controls are enabled only for report and multi-bill tables. The
 * controls are package-visible and are handed to OkAction and CancelAction through this dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;

final public class TableEditDialog extends JCentererDialog {

	/**
	 * Built in the constructor, because it needs the dialog itself, the linked table's Key and the
	 * property item.
	 */
	TextWithButtonPanel tableNameField = null;

	JTextField tableAliasField = new JTextField();

	JComboBox<Object> balanceKeyCombo = new JComboBox<>();

	JTextField balancePointField = new JTextField();

	TextWithButtonPanel updateServiceField = null;

	JTextField defaultFilterField = new JTextField();

	JTextField whereClauseField = new JTextField();

	JTextField billRightsFilterField = new JTextField();

	/**
	 * Its four entries are chosen by index from the item's TableType, so that value must lie in
	 * 0–3; JComboBox.setSelectedIndex throws IllegalArgumentException for anything outside -1 and
	 * the item count.
	 */
	JComboBox<Object> sourceTypeCombo = new JComboBox<>();

	/**
	 * Holds the strings "1" and "2", which are matched against DetailSpanCount converted to text.
	 */
	JComboBox<Object> detailSpanCombo = new JComboBox<>();

	JCheckBox forUpdateDBCheck = new JCheckBox("更新至数据库");

	JCheckBox loadEveryTimeCheck = new JCheckBox("每次载入数据");

	JCheckBox retrieveFromMidCheck = new JCheckBox("从中间层载入");

	JTextPane notesPane = null;

	BillMetaTablePropItem propItem = null;

	boolean changed = false;

	/**
	 * Its TableType decides which controls are enabled and where the balance key comes from.
	 */
	BillMetaLinkedTable linkedTable = null;

	public TableEditDialog(Frame owner, BillMetaLinkedTable linkedTable, BillMetaTablePropItem propItem, boolean isNew) {
		super(owner, "修改表属性", true);

		this.propItem = propItem;
		this.linkedTable = linkedTable;

		if (isNew) {
			this.setTitle("添加表");
		}

		JPanel mainPanel = new JPanel();
		// Label and field columns of 77px and 150px, with a 16px gap; rows of preferred height
		// with 4px spacers, so the controls sit on rows 1, 3, 5, 7 and 9.
		mainPanel.setLayout(new FormLayout("fill:77px:none,fill:150px:none,fill:16px:none,fill:77px:none,fill:150px:none", "fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));

		tableNameField = new TextWithButtonPanel(this, linkedTable.Key, this.propItem);
		updateServiceField = new TextWithButtonPanel(this, linkedTable.Key, this.propItem);

		mainPanel.add(new JLabel("表名"), new CellConstraints(1, 1, 1, 1));
		mainPanel.add(tableNameField, new CellConstraints(2, 1, 1, 1));
		mainPanel.add(new JLabel("别名"), new CellConstraints(4, 1, 1, 1));
		mainPanel.add(tableAliasField, new CellConstraints(5, 1, 1, 1));

		mainPanel.add(new JLabel("默认过滤"), new CellConstraints(1, 3, 1, 1));
		mainPanel.add(defaultFilterField, new CellConstraints(2, 3, 1, 1));
		mainPanel.add(new JLabel("条件语句"), new CellConstraints(4, 3, 1, 1));
		mainPanel.add(whereClauseField, new CellConstraints(5, 3, 1, 1));

		mainPanel.add(new JLabel("单据权限过滤"), new CellConstraints(1, 5, 1, 1));
		mainPanel.add(billRightsFilterField, new CellConstraints(2, 5, 1, 1));
		mainPanel.add(new JLabel("来源类型"), new CellConstraints(4, 5, 1, 1));

		sourceTypeCombo.addItem("查询");
		sourceTypeCombo.addItem("服务");
		sourceTypeCombo.addItem("行列");
		sourceTypeCombo.addItem("维度");

		mainPanel.add(sourceTypeCombo, new CellConstraints(5, 5, 1, 1));

		mainPanel.add(new JLabel("余额表标识"), new CellConstraints(1, 7, 1, 1));
		mainPanel.add(balanceKeyCombo, new CellConstraints(2, 7, 1, 1));

		// Runs before loadProperties so the balance-key entries exist when the saved key is looked
		// up.
		this.loadBalanceKeys();

		// Disabled by default and enabled again below for report and multi-bill tables.
		balanceKeyCombo.setEnabled(false);

		detailSpanCombo.addItem("1");
		detailSpanCombo.addItem("2");

		mainPanel.add(new JLabel("明细扩展行数"), new CellConstraints(4, 7, 1, 1));
		mainPanel.add(detailSpanCombo, new CellConstraints(5, 7, 1, 1));
		detailSpanCombo.setEnabled(false);

		mainPanel.add(new JLabel("余额表时间点"), new CellConstraints(1, 9, 1, 1));
		mainPanel.add(balancePointField, new CellConstraints(2, 9, 1, 1));
		balancePointField.setEnabled(false);

		mainPanel.add(new JLabel("更新服务"), new CellConstraints(4, 9, 1, 1));
		mainPanel.add(updateServiceField, new CellConstraints(5, 9, 1, 1));

		if (this.linkedTable.TableType == EBillTableType.ebttReport || this.linkedTable.TableType == EBillTableType.ebttMultiBill) {
			balanceKeyCombo.setEnabled(true);
			detailSpanCombo.setEnabled(true);
			balancePointField.setEnabled(true);
		}

		JPanel notesPanel = new JPanel();

		notesPanel.setLayout(new FormLayout("fill:pref:none,fill:0px:grow", "fill:pref:none,fill:0px:grow"));

		String notes = this.propItem.Notes;
		if (notes == null) {
			notes = "";
		} else {
			notes = notes.replaceAll("/\\*br\\*/", "\n");
		}

		notesPane = new JTextPane();
		notesPane.setText(notes);
		notesPanel.add(new JLabel("注释"), new CellConstraints(1, 1, 1, 1));
		// The scroll pane spans both rows, so it stretches into the growing second row.
		notesPanel.add(new JScrollPane(notesPane), new CellConstraints(2, 1, 1, 2));

		// 10px margins around a single content column; the notes row is fixed at 200px.
		this.setLayout(new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none", "fill:10px:none,fill:pref:none,fill:8px:none,fill:200px:none,fill:8px:none,fill:pref:none"));

		this.add(mainPanel, new CellConstraints(2, 2, 1, 1));
		this.add(notesPanel, new CellConstraints(2, 4, 1, 1));


		JPanel buttonPanel = new JPanel();

		// Column 5 grows, which pushes the two 76px buttons in columns 6 and 8 to the right; the
		// separator spans columns 1–7 of the first row.
		buttonPanel.setLayout(new FormLayout("fill:pref:none,fill:10px:none,fill:pref:none,fill:pref:none,fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none", "fill:10px:none,fill:19px:none,fill:9px:none"));

		buttonPanel.add(new JSeparator(), new CellConstraints(1, 1, 7, 1));
		buttonPanel.add(this.forUpdateDBCheck, new CellConstraints(1, 2, 1, 1));
		buttonPanel.add(this.loadEveryTimeCheck, new CellConstraints(3, 2, 1, 1));
		buttonPanel.add(this.retrieveFromMidCheck, new CellConstraints(4, 2, 1, 1));

		JButton okButton = new JButton(App.t("确认(O)"));

		okButton.addActionListener(new OkAction(this));

		buttonPanel.add(okButton, new CellConstraints(6, 2, 1, 1));

		JButton cancelButton = new JButton(App.t("取消(C)"));
		cancelButton.addActionListener(new CancelAction(this));
		buttonPanel.add(cancelButton, new CellConstraints(8, 2, 1, 1));

		this.add(buttonPanel, new CellConstraints(2, 6, 1, 1));

		// Values are loaded only after every control exists.
		loadProperties(this.propItem);

		loadEveryTimeCheck.setToolTipText("对于报表和多样式表单，仅在内联模板中有效");
		this.setSize(492, 387);
		// pack() sets the final size from the layouts' preferred sizes.
		this.pack();

	}

	/**
	 * Index 0 is a blank entry meaning no key, followed by every balance and period-sum table from
	 * the global metadata, shown with its caption and carrying its key.
	 */
	private void loadBalanceKeys() {

		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		Iterator iterator = metaTables.iterator();

		balanceKeyCombo.addItem(new ListItem2("", ""));

		while (iterator.hasNext()) {
			BillMetaTable billMetaTable = (BillMetaTable) iterator.next();
			if (billMetaTable.TableType == EBillTableType.ebttBalance || billMetaTable.TableType == EBillTableType.ebttPeriodSum) {
				balanceKeyCombo.addItem(new ListItem2(billMetaTable.Caption, billMetaTable.Key));
			}
		}
	}

	private void loadProperties(BillMetaTablePropItem table) {

		tableNameField.setValue(table.getTableName());

		tableAliasField.setText(table.TableNameAlias);

		if (this.linkedTable.TableType == EBillTableType.ebttReport || this.linkedTable.TableType == EBillTableType.ebttMultiBill) {

			String balanceKey = table.getBalanceKey();

			// For report tables the key comes from the linked table's MetaTableKey and not from
			// the property item.
			if (this.linkedTable.TableType == EBillTableType.ebttReport) {
				balanceKey = this.linkedTable.MetaTableKey;
			}

			// Starts on the blank entry, then searches from index 1 ignoring case; if nothing
			// matches, the blank entry stays selected.
			balanceKeyCombo.setSelectedIndex(0);
			
			if (!StringUtil.isBlankOrNull(balanceKey)) {
				for (int i = 1; i < balanceKeyCombo.getItemCount(); i++) {
					ListItem2 item = (ListItem2) balanceKeyCombo.getItemAt(i);

					if (item.value.equalsIgnoreCase(balanceKey)) {
						balanceKeyCombo.setSelectedIndex(i);
						break;
					}
				}
			}
		}

		defaultFilterField.setText(table.getDefaultFilter());
		
		whereClauseField.setText(table.getWhereClause());
		
		billRightsFilterField.setText(table.getBillRightsFilter());

		if (this.linkedTable.TableType == EBillTableType.ebttMultiBill || this.linkedTable.TableType == EBillTableType.ebttReport) {
			// A count other than 1 or 2 matches no entry, so JComboBox leaves the current
			// selection unchanged.
			detailSpanCombo.setSelectedItem(new Integer(table.DetailSpanCount).toString());
			balancePointField.setText(table.getBalancePoint());
		}

		forUpdateDBCheck.setSelected(table.ForUpdateDB);

		loadEveryTimeCheck.setSelected(table.LoadDataEveryTime);

		sourceTypeCombo.setSelectedIndex(table.TableType);

		retrieveFromMidCheck.setSelected(table.RetrieveFromMid);

		updateServiceField.setValue(table.UpdateService);
	}

	/**
	 * Returns null for any value that StringUtil.isBlankOrStrNull accepts; otherwise returns the
	 * value unchanged.
	 */
	static String blankToNull(String value) {
		if (StringUtil.isBlankOrStrNull(value)) {
			return null;
		} else {
			return value;
		}

	}

}
