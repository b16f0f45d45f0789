/*
 * Shows a form for editing one meta-table property item of a linked bill table. The constructor
 * builds a grid of labelled inputs, a notes pane and a button bar, then copies the item's values
 * into the controls through loadPropItem. The balance-table, detail-span and balance-time controls
 * are added only when the linked table is a report or multi-bill, and loadPropItem fills them only
 * under the same test. The OK button is wired to TableMetaSaveListener and Cancel to
 * DialogCloseListener9, each given this dialog. The controls are package-private fields, so
 * classes in the same package can reach them.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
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

public final class BillMetaTableDialog extends JCentererDialog
{
	/**
	 * Created in the constructor and given the linked table's Key; its value is then set from the
	 * item's table name.
	 */
	ListPickerField tableNameSelector = null; // Meta 表名称
	JTextField aliasField = new JTextField();// 别名
	JComboBox<LabelHolder> balanceKeyCombo = new JComboBox<LabelHolder>(); // 所用余额表
	JTextField balancePointField = new JTextField(); // 余额时间
	JTextField defaultFilterField = new JTextField(); // 默认过滤
	JTextField whereClauseField = new JTextField(); // 条件语句过滤
	JTextField billRightsFilterField = new JTextField(); // 单据权限过滤
	JComboBox sourceTypeCombo = new JComboBox(); // 来源类型
	JComboBox detailSpanCombo = new JComboBox(); // 明细扩张
	JCheckBox updateDBCheckBox = new JCheckBox("更新至数据库"); // 更新至数据库
	JCheckBox loadEveryTimeCheckBox = new JCheckBox("每次载入数据"); // 每次载入数据
	JTextPane notesPane = null; // 注释
	/**
	 * The item whose values loadPropItem copies into the controls when the dialog opens.
	 */
	BillMetaTablePropItem propItem = null;
	boolean modified = false;
	/**
	 * Its TableType decides whether the balance rows are shown and, for reports, where the balance
	 * key comes from.
	 */
	BillMetaLinkedTable linkedTable = null;

	public BillMetaTableDialog(Frame owner, BillMetaLinkedTable linkedTable, BillMetaTablePropItem propItem, boolean _isAdd)
	{
		super(owner, "修改表属性", true);
		this.propItem = propItem;
		this.linkedTable = linkedTable;
		if (_isAdd)
			this.setTitle("添加表");

		// 窗口控件
		// 初始化基础属性
		FormLayout baseLayout = new FormLayout( //
				"fill:77px:none,fill:150px:none,fill:16px:none,fill:77px:none,fill:150px:none", //
				"fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none");
		// The five columns are label 77px, field 150px, a 16px gap, label, field. The rows
		// alternate preferred height with 4px spacers, so controls sit only in odd rows 1 to 9.
		JPanel basePanel = new JPanel();
		basePanel.setLayout(baseLayout);

		// 网格坐标
		int x1 = 1;
		// Column 3 and rows 2, 4, 6 and 8 are spacer tracks, so only these indices hold controls.
		int x2 = 2;
		int x4 = 4;
		int x5 = 5;
		int y1 = 1;
		int y3 = 3;
		int y5 = 5;
		int y7 = 7;
		int y9 = 9;

		tableNameSelector = new ListPickerField(this, linkedTable.Key);
		basePanel.add(new JLabel("表名"), new CellConstraints(x1, y1, 1, 1));
		basePanel.add(tableNameSelector, new CellConstraints(x2, y1, 1, 1));
		basePanel.add(new JLabel("别名"), new CellConstraints(x4, y1, 1, 1));
		basePanel.add(aliasField, new CellConstraints(x5, y1, 1, 1));

		basePanel.add(new JLabel("默认过滤"), new CellConstraints(x1, y3, 1, 1));
		basePanel.add(defaultFilterField, new CellConstraints(x2, y3, 1, 1));
		basePanel.add(new JLabel("条件语句"), new CellConstraints(x4, y3, 1, 1));
		basePanel.add(whereClauseField, new CellConstraints(x5, y3, 1, 1));

		basePanel.add(new JLabel("单据权限过滤"), new CellConstraints(x1, y5, 1, 1));
		basePanel.add(billRightsFilterField, new CellConstraints(x2, y5, 1, 1));
		basePanel.add(new JLabel("来源类型"), new CellConstraints(x4, y5, 1, 1));
		// The item order matters: loadPropItem maps the query, service, column-row and dimension
		// types to indices 0 to 3, so reordering these entries changes which type is shown.
		sourceTypeCombo.addItem("查询");
		sourceTypeCombo.addItem("服务");
		sourceTypeCombo.addItem("行列");
		sourceTypeCombo.addItem("维度");
		basePanel.add(sourceTypeCombo, new CellConstraints(x5, y5, 1, 1));

		// For other table types these controls are never added to the panel, so they stay empty
		// and invisible.
		if (this.linkedTable.TableType == EBillTableType.ebttReport || this.linkedTable.TableType == EBillTableType.ebttMultiBill)
		{
			basePanel.add(new JLabel("余额表标识"), new CellConstraints(x1, y7, 1, 1));
			basePanel.add(this.balanceKeyCombo, new CellConstraints(x2, y7, 1, 1));
			// This must run before loadPropItem, because the balance-key search walks the items
			// added here.
			this.loadBalanceTables();

			// 明细扩张
			detailSpanCombo.addItem("1");
			// The items are strings, and loadPropItem selects by the string form of
			// DetailSpanCount. A count with no matching item leaves the current selection in
			// place.
			detailSpanCombo.addItem("2");
			basePanel.add(new JLabel("明细扩展行数"), new CellConstraints(x4, y7, 1, 1));
			basePanel.add(this.detailSpanCombo, new CellConstraints(x5, y7, 1, 1));

			basePanel.add(new JLabel("余额表时间点"), new CellConstraints(x1, y9, 1, 1));
			basePanel.add(this.balancePointField, new CellConstraints(x2, y9, 1, 1));
		}

		// 注释
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new FormLayout("fill:pref:none,fill:0px:grow", "fill:pref:none,fill:0px:grow"));
		String notes = this.propItem.Notes;
		String tstr = "";
		if (notes == null)
			tstr = "";
		else
		{
			tstr = notes.replaceAll("/\\*br\\*/", "\n");
		}
		notesPane = new JTextPane();
		notesPane.setText(tstr);
		notesPanel.add(new JLabel("注释"), new CellConstraints(1, 1, 1, 1));
		// The scroll pane spans both layout rows, so it takes the growing second row.
		notesPanel.add(new JScrollPane(this.notesPane), new CellConstraints(2, 1, 1, 2));

		// The outer grid has 10px margins and a fixed 200px band for the notes panel between the
		// base panel and the buttons.
		this.setLayout(new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none", "fill:10px:none,fill:pref:none,fill:8px:none,fill:200px:none,fill:8px:none,fill:pref:none"));
		this.add(basePanel, new CellConstraints(2, 2, 1, 1));
		this.add(notesPanel, new CellConstraints(2, 4, 1, 1));

		// 按钮区
		JPanel buttonPanel = new JPanel();
		// The growing fourth column pushes the two 76px buttons to the right edge, and the
		// separator spans all seven columns.
		buttonPanel.setLayout(new FormLayout("fill:pref:none,fill:10px:none,fill:pref:none,fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none", "fill:10px:none,fill:19px:none,fill:9px:none"));
		buttonPanel.add(new JSeparator(), new CellConstraints(1, 1, 7, 1));
		buttonPanel.add(this.updateDBCheckBox, new CellConstraints(1, 2, 1, 1));
		buttonPanel.add(this.loadEveryTimeCheckBox, new CellConstraints(3, 2, 1, 1));

		JButton okButton = new JButton(App.t("确认(O)"));
		okButton.addActionListener(new TableMetaSaveListener(this));
		buttonPanel.add(okButton, new CellConstraints(5, 2, 1, 1));
		JButton cancel = new JButton(App.t("取消(C)"));
		cancel.addActionListener(new DialogCloseListener9(this));
		buttonPanel.add(cancel, new CellConstraints(7, 2, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 6, 1, 1));

		// Runs last, after every combo has been populated, so that the selections can find their
		// items.
		this.loadPropItem(this.propItem);
		this.loadEveryTimeCheckBox.setToolTipText("对于报表和多样式表单，仅在内联模板中有效");

		// pack then resizes the window to the layout's preferred size.
		this.setSize(492, 387);
		this.pack();
	}

	/**
	 * Adds a blank entry at index 0 for "no balance table", then one entry per meta table of
	 * balance or period-sum type, built from its caption and key.
	 */
	private void loadBalanceTables()
	{
		BillMetaTableCollection meta = BillDesignSetting.getMetaData().MetaTables;
		// 余额
		Iterator it = meta.iterator();
		this.balanceKeyCombo.addItem(new LabelHolder("", ""));
		while (it.hasNext())
		{
			BillMetaTable table = (BillMetaTable) it.next();
			if (table.TableType == EBillTableType.ebttBalance || table.TableType == EBillTableType.ebttPeriodSum)
				this.balanceKeyCombo.addItem(new LabelHolder(table.Caption, table.Key));
		}
	}

	/**
	 * The balance key comes from the item, except for reports, where the linked table's
	 * MetaTableKey is used instead. The combo is reset to the blank entry, and the search starts
	 * at index 1 to skip it. It picks the first holder whose displayText equals the key, ignoring
	 * case; if nothing matches, the blank entry stays selected.
	 */
	private void loadPropItem(BillMetaTablePropItem propItem2)
	{
		// 表名
		this.tableNameSelector.setValue(propItem2.getTableName());
		this.aliasField.setText(propItem2.TableNameAlias);
		if (this.linkedTable.TableType == EBillTableType.ebttReport || this.linkedTable.TableType == EBillTableType.ebttMultiBill)
		{
			String balanceKey = propItem2.getBalanceKey();
			if (this.linkedTable.TableType == EBillTableType.ebttReport)
				balanceKey = this.linkedTable.MetaTableKey;

			this.balanceKeyCombo.setSelectedIndex(0);
			if (!StringUtil.isBlankOrNull(balanceKey))
			{
				for (int i = 1; i < this.balanceKeyCombo.getItemCount(); i++)
				{
					LabelHolder holder = this.balanceKeyCombo.getItemAt(i);
					if (holder.displayText.equalsIgnoreCase(balanceKey))
					{
						this.balanceKeyCombo.setSelectedIndex(i);
						break;
					}
				}
			}
		}

		this.defaultFilterField.setText(propItem2.getDefaultFilter());
		this.whereClauseField.setText(propItem2.getWhereClause());
		this.billRightsFilterField.setText(propItem2.getBillRightsFilter());
		if (this.linkedTable.TableType == EBillTableType.ebttMultiBill || this.linkedTable.TableType == EBillTableType.ebttReport)
		{
			this.detailSpanCombo.setSelectedItem(new Integer(propItem2.DetailSpanCount).toString());
			this.balancePointField.setText(propItem2.getBalancePoint());
		}
		this.updateDBCheckBox.setSelected(propItem2.ForUpdateDB);
		this.loadEveryTimeCheckBox.setSelected(propItem2.LoadDataEveryTime);

		// A type matching none of the four constants leaves the combo's selection unchanged, which
		// is the first item unless it was changed earlier.
		if (propItem2.TableType == BillMetaTablePropItem.Type_Query)
			this.sourceTypeCombo.setSelectedIndex(0);
		else if (propItem2.TableType == BillMetaTablePropItem.Type_Service)
			this.sourceTypeCombo.setSelectedIndex(1);
		else if (propItem2.TableType == BillMetaTablePropItem.Type_ColumnRow)
			this.sourceTypeCombo.setSelectedIndex(2);
		else if (propItem2.TableType == BillMetaTablePropItem.Type_Dimension)
			this.sourceTypeCombo.setSelectedIndex(3);
	}

	/**
	 * Gives null when StringUtil.isBlankOrStrNull accepts the text, and otherwise returns the text
	 * unchanged.
	 */
	static String nullIfBlank(String str)
	{
		if (StringUtil.isBlankOrStrNull(str))
			return null;
		return str;
	}
}
