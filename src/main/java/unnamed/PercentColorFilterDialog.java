/*
 * Provides a modal dialog for editing percent-color ranges, which are stored as one delimited
 * string in the SETPERCENTCOLOR column of PLAN_GLOBAL. The constructor parses that string into an
 * enable flag and a six-column table, adding a generated row-index column. Add, delete, OK and
 * cancel all dispatch through actionPerformed. Delete rebuilds the model without the chosen row
 * and renumbers the rest. OK serializes the table back into the same format, replaces the
 * PLAN_GLOBAL contents in one batch, then reloads the plan graph and resets the zoom. The enable
 * checkbox switches the table and the add and delete buttons on or off together.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

//类扩展了JDialog，它是一个用于创建对话框的组件。同时，该类实现了ActionListener接口，用于定义在用户触发特定操作（如点击按钮）时应执行的操作。
public final class PercentColorFilterDialog extends JDialog implements ActionListener {
	/**
	 * Public and handed, together with this dialog, to helper classes. Its model is replaced
	 * whenever a row is deleted.
	 */
	public JTable table;
	JButton addButton;
	JButton deleteButton;
	private JButton okButton;
	private JButton cancelButton;
	private JToolBar toolBar;
	private PlanDiagramPanel planHolder;
	JCheckBox enableCheckBox;
	
	// 接收三个参数：Parent对象、JToolBar对象和Plan对象
	public PercentColorFilterDialog(final Window owner, final JToolBar toolBar, final PlanDiagramPanel planHolder) {
		super(owner);
		// 该表格对象初始化为null
		this.table = null;
		this.toolBar = toolBar;
		this.planHolder = planHolder;
		this.setResizable(false);
		// 初始化对话框的显示内容
		if (GeometryUtil.currentRow == 0) {
			// The title depends on GeometryUtil.currentRow. Values other than 0 and 1 leave the
			// title unset.
			this.setTitle("百分比颜色过滤条件选择");
		} else if (GeometryUtil.currentRow == 1) {
			this.setTitle("百分比颜色过滤设置");
		}
		
		// 获取屏幕宽度和高度
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// 将对话框居中显示，大小为492x342
		this.setBounds(screenSize.width / 2 - 246, screenSize.height / 2 - 171, 492, 342);
		// 将对话框设置为模态状态，防止用户在关闭对话框之前操作其他窗口
		this.setModal(true);

		this.setLayout(new BorderLayout());
		final JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBorder(new TitledBorder(""));
		this.add(centerPanel, "Center");

		final JScrollPane scrollPane = new JScrollPane();
		// If the query fails or returns no rows, rows stays null and the table model starts empty,
		// with headers only.
		Object[][] rows = null;
		// 从数据库中查询数据并添加到JTable中

		boolean filterEnabled = false;
		try {
			final BKRowSet rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_GLOBAL", GeometryUtil.env);
			// Each row set row overwrites rows and filterEnabled, so the last row read wins.
			for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
				// Example: "false;true,0,50,X,是;" splits into two entries, because the trailing
				// empty entry is dropped. That gives filterEnabled false and one table row {true,
				// 0, "0", "50", "X", "是"}.
				final String[] entries = rowSet.bkGetString("SETPERCENTCOLOR").trim().split(";");
				// One table row per entry after the flag. An entry with fewer than five comma
				// fields throws, and the catch below prints it, so later rows stay null.
				rows = new Object[entries.length - 1][6];
				filterEnabled = Boolean.parseBoolean(entries[0].toString());
				for (int i = 1; i < entries.length; ++i) {
					final String[] fields = entries[i].trim().split(",");
					rows[i - 1][0] = Boolean.parseBoolean(fields[0]);
					// The stored entries carry no index; the index column is regenerated from the
					// entry position.
					rows[i - 1][1] = i - 1;
					rows[i - 1][2] = fields[1];
					rows[i - 1][3] = fields[2];
					rows[i - 1][4] = fields[3];
					rows[i - 1][5] = fields[4];
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// 创建可编辑的自定义表格
		final JTable newTable = new EditableColumnTable(this);
		final String[] columnNames = { "启用", "序号", "较小值", "较大值", "百分比颜色", "完全填充" };
		final DefaultTableModel model = new DefaultTableModel(rows, columnNames);
		newTable.setModel(model);// 设置表格内容
		// Must come after setModel. configureTable looks columns up by index and by header name,
		// and those exist only once the six-column model is set.
		this.configureTable(newTable);// 配置表格
		this.table = newTable;
		scrollPane.setViewportView(this.table);// 加入滚动面板
		centerPanel.add(scrollPane, "Center");

		final JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.setBorder(new TitledBorder(""));
		this.add(southPanel, "South");

		final JPanel editButtonPanel = new JPanel();
		editButtonPanel.setLayout(new GridLayout(1, 2, 10, 10));
		southPanel.add(editButtonPanel, "West");
		this.addButton = new JButton("添加");// 初始化添加按钮
		// The dialog listens to all four of its buttons and tells them apart in actionPerformed by
		// the event source.
		this.addButton.addActionListener(this);
		editButtonPanel.add(this.addButton);
		this.deleteButton = new JButton("删除");
		this.deleteButton.addActionListener(this);
		editButtonPanel.add(this.deleteButton);

		final JPanel confirmButtonPanel = new JPanel();
		confirmButtonPanel.setLayout(new GridLayout(1, 2, 10, 10));
		southPanel.add(confirmButtonPanel, "East");
		this.okButton = new JButton("确定(O)");
		this.okButton.addActionListener(this);
		// 设置助记键
		this.okButton.setMnemonic(KeyEvent.VK_O);
		confirmButtonPanel.add(this.okButton);
		this.cancelButton = new JButton("取消(C)");
		this.cancelButton.addActionListener(this);
		this.cancelButton.setMnemonic(KeyEvent.VK_C);
		confirmButtonPanel.add(this.cancelButton);

		final JPanel northPanel = new JPanel();
		northPanel.setBorder(new TitledBorder(""));
		northPanel.setLayout(new BorderLayout());
		this.add(northPanel, "North");

		this.enableCheckBox = new JCheckBox("启用百分比颜色过滤");// 初始化启用复选框
		northPanel.add(this.enableCheckBox, "West");
		// Set before the change listener is attached, so the loaded state does not notify
		// CheckBoxEnableListener2. The block below applies that state directly instead.
		this.enableCheckBox.setSelected(filterEnabled);
		this.enableCheckBox.addChangeListener(new CheckBoxEnableListener2(this));
		if (this.enableCheckBox.isSelected()) {
			this.table.setEnabled(true);
			this.addButton.setEnabled(true);
			this.deleteButton.setEnabled(true);
		} else {
			this.table.setEnabled(false);
			this.addButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
		}
	}

	public final void configureTable(final JTable target) {
		target.setBackground(Color.white);
		target.setRowSelectionAllowed(false);
		// This changes the header's shared default renderer, so all header cells are centered.
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) target.getTableHeader().getDefaultRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		target.getTableHeader().setReorderingAllowed(false);// 设置列不可重新排序
		target.getColumnModel().getColumn(0).setMaxWidth(40);// 启用
		target.getColumnModel().getColumn(1).setMaxWidth(40);// 序号
		target.getColumnModel().getColumn(4).setMaxWidth(80);// 百分比颜色

		final JCheckBox checkBox = new JCheckBox();// 新建一个复选框
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		// getColumn looks columns up by header identifier and throws if the name is absent. These
		// names must match the columnNames used to build each model.
		target.getColumn("启用").setCellEditor(new DefaultCellEditor(checkBox));// 启用列可编辑
		target.getColumn("启用").setCellRenderer(new CheckBoxCellRenderer2(this, (byte) 0));

		final JComboBox comboBox = new JComboBox<>(new Object[] { "是", "否" });// 初始化下拉框，内容是否
		target.getColumn("完全填充").setCellEditor(new DefaultCellEditor(comboBox));// 完全填充列可编辑
		target.getColumn("完全填充").setCellRenderer(new YesNoCellRenderer(this, (byte) 0));

		// Covers every column from index 1 to the last. Column 0 keeps the checkbox renderer set
		// above.
		for (int columnCount = target.getColumnModel().getColumnCount(), i = 1; i < columnCount; ++i) {// 除第一列外，其余列均使用ColorCellRenderer3渲染
			target.getColumnModel().getColumn(i).setCellRenderer(new ColorCellRenderer3(this, (byte) 0));
		}
	}

	//监听按钮点击事件
	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (event.getSource() == this.addButton) {

			final PercentColorFilterDialog2 addDialog = new PercentColorFilterDialog2(this);
			addDialog.setVisible(true);

		} else if (event.getSource() == this.deleteButton) {

			try {
				// A null result means the prompt was cancelled.
				final String input = JOptionPane.showInputDialog(this, "行号为", "删除数据行", JOptionPane.INFORMATION_MESSAGE);
				if (input == null) {
					return;
				}
				// A non-numeric entry throws here and reaches the "row number input error" message
				// below.
				final int rowToDelete = Integer.parseInt(input);
				// Only the upper bound is checked. An index at or beyond the row count does
				// nothing.
				if (rowToDelete < this.table.getModel().getRowCount()) {
					final Object[][] rows = new Object[this.table.getModel().getRowCount() - 1][6];
					for (int row = 0; row < this.table.getModel().getRowCount(); ++row) {
						for (int column = 0; column < 6; ++column) {
							// Example: with three rows, deleting row 1 copies row 0 to slot 0,
							// skips row 1, and moves row 2 to slot 1. Its index column becomes 1,
							// so the 序号 numbers stay 0 to n-1 and match what the delete prompt
							// expects next time.
							if (row < rowToDelete) {
								if (column == 1) {
									rows[row][column] = row;
								} else {
									rows[row][column] = this.table.getValueAt(row, column);
								}
							} else if (row > rowToDelete) {
								if (column == 1) {
									rows[row - 1][column] = row - 1;
								} else {
									rows[row - 1][column] = this.table.getValueAt(row, column);
								}
							}
						}
					}
					final String[] columnNames = { "启用", "序号", "较小值", "较大值", "百分比颜色", "完全填充" };
					final DefaultTableModel model = new DefaultTableModel(rows, columnNames);
					// A new model discards the column widths, editors and renderers, so
					// configureTable is applied again.
					this.table.setModel(model);
					this.configureTable(this.table);
				}
			} catch (final NumberFormatException e) {
				JOptionPane.showMessageDialog(this, "行号输入错误，删除失败！");
			}
		} else if (event.getSource() == this.okButton) {
			// Serializes the table into the format the constructor parses. The flag comes first,
			// then each row's columns 0, 2, 3 and 4 joined with "," and column 5 ending with ";".
			// For example, row {true, 0, "0", "50", "X", "是"} under an enabled checkbox gives
			// "true;true,0,50,X,是;". Column 1 is skipped because it is regenerated on load.
			String setting = "";
			if (this.enableCheckBox.isSelected()) {
				setting = "true;";
			} else {
				setting = "false;";// 如果没选中，写入false
			}
			// 遍历表格中除序号列外的每个单元格，并将数据拼接到setting字符串中
			for (int row = 0; row < this.table.getModel().getRowCount(); ++row) {
				for (int column = 0; column < 6; ++column) {
					if (column != 1) {
						if (column != 5) {
							setting = setting + this.table.getValueAt(row, column).toString() + ",";
						} else {
							setting = setting + this.table.getValueAt(row, column).toString() + ";";
						}
					}
				}
			}
			try {
				// The five placeholders line up with the five columns filled on the row set below.
				final String insertSql = "insert into PLAN_GLOBAL values(?,?,?,?,?)";
				final String querySql = "select * from PLAN_GLOBAL where SETPERCENTCOLOR='test'";
				final BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(querySql, GeometryUtil.env);
				rowSet.bkInsertRow();
				// Column 1 receives the serialized setting, and columns 2 to 5 are set to null.
				rowSet.bkUpdateString(1, setting);
				rowSet.bkUpdateString(2, null);
				rowSet.bkUpdateString(3, null);
				rowSet.bkUpdateString(4, null);
				rowSet.bkUpdateString(5, null);
				final String[] deleteSqls = { "delete from PLAN_GLOBAL" };
				final String[] insertSqls = { insertSql };
				final BKRowSet[] rowSets = { rowSet };
				final String[] extraSqls = new String[0];
				// Passes the delete-all statement and the insert with its row set together in one
				// batch call.
				BillMidLib.MBillContext_DBBatchUpdate(GeometryUtil.env, deleteSqls, insertSqls, rowSets, extraSqls);
				System.gc();
				// Reloads the plan panel's graph and resets its zoom to 100. The next line
				// relabels toolbar component 2 to match, which requires that component to be a
				// JButton; otherwise the cast throws and is caught below.
				GraphLoader.loadGraph(this.planHolder.owner.getPlanPanel(), this.planHolder.owner.getPlanPanel().shapes,
						this.planHolder.owner.getPlanPanel().graphName);
				this.planHolder.owner.getPlanPanel().zoomProp = 100;
				((JButton) this.toolBar.getComponent(2)).setText("100%");
			} catch (final Exception e) {
				e.printStackTrace();
			} catch (final Throwable e) {
				e.printStackTrace();
			}
			// Hides rather than disposes, so the dialog and its table stay in memory.
			this.setVisible(false);
		} else if (event.getSource() == this.cancelButton) {
			// Cancel writes nothing to the database. Edits made in the table remain only in this
			// hidden dialog.
			this.setVisible(false);
		}

	}
}
