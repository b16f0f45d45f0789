/*
 * Runs a modal dialog for editing a diagram panel's list of colouring rules (enabled flag, index,
 * description, RGB colour, condition formula) and for applying them to the panel's shapes. The
 * constructor copies the panel's three flags and rule rows into checkboxes and a five-column
 * table. Add and modify open a ConditionDialog, delete rebuilds the model and renumbers, and
 * select-all and invert rewrite the enabled column. OK writes flags and rows back to the panel,
 * saves them to PLAN_BGCOLORCONDS, shows a progress window and starts a ProgressCloseTask thread;
 * computeFilter works out each shape's hoverColor and flagG. Cancel only hides the dialog, so
 * nothing is written back.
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

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public final class GraphFilterDialog extends JDialog implements ActionListener {
	/**
	 * Panel that this dialog reads when it is built and overwrites on OK; the three checkboxes map
	 * in order to its dragEnabled, selectionEnabled and modified fields.
	 */
	private PlanDiagramPanel diagramPanel;
	
	private JCheckBox filterCheckBox = new JCheckBox("启用过滤");
	private JCheckBox redrawBackgroundCheckBox = new JCheckBox("重绘背景色");
	private JCheckBox hideOutsideCheckBox = new JCheckBox("隱藏条件外图形");

	/**
	 * Package-visible so that ConditionDialog can read rows through its filterDialog reference, as
	 * the modify branch does.
	 */
	JTable table;
	private JButton addButton = new JButton("添加");
	private JButton deleteButton = new JButton("删除");
	private JButton modifyButton = new JButton("修改");
	private JButton selectAllButton = new JButton("全选");
	private JButton invertButton = new JButton("反选");
	private JButton okButton = new JButton("确定");
	private JButton cancelButton = new JButton("取消");

	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Mode codes passed to ConditionDialog: 0 for a new condition, 1 for editing the selected row.
	 */
	private static int MODE_ADD = 0;
	private static int MODE_EDIT = 1;

	static int getAddMode() {
		return MODE_ADD;
	}

	public GraphFilterDialog(Window parent, PlanDiagramPanel diagramPanel) {
		super(parent, "图形对象过滤设置");
		this.diagramPanel = diagramPanel;
		
		// 设置窗口不可改变大小
		setResizable(false);

		// 设置窗口居中显示
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = scrSize.width;
		int screenHeight = scrSize.height;
		// Centres the fixed 626 by 432 window, since 313 and 216 are half of those sizes; on a
		// 1920 by 1080 screen it starts at 647, 324.
		int startX = screenWidth / 2 - 313;
		int startY = screenHeight / 2 - 216;
		setBounds(startX, startY, 626, 432);
		// Being modal, setVisible(true) on this dialog blocks its caller until OK or Cancel hides
		// it.
		setModal(true);
		setLayout(new BorderLayout());

		JPanel Central = new JPanel();
		Central.setLayout(new BorderLayout());
		add(Central, BorderLayout.CENTER);

		// 第1行
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridLayout(1, 3, 10, 10));
		Central.add(topPanel, BorderLayout.NORTH);
		
		TitledBorder title = new TitledBorder("");
		topPanel.setBorder(title);

		filterCheckBox.addActionListener(this);
		// Each box starts from the panel flag it writes back on OK. The hide box has no listener,
		// so it takes effect only through OK.
		filterCheckBox.setSelected(diagramPanel.dragEnabled);
		topPanel.add(filterCheckBox);

		redrawBackgroundCheckBox.addActionListener(this);
		topPanel.add(redrawBackgroundCheckBox);
		redrawBackgroundCheckBox.setSelected(diagramPanel.selectionEnabled);
		redrawBackgroundCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);

		topPanel.add(hideOutsideCheckBox);
		hideOutsideCheckBox.setSelected(diagramPanel.modified);
		hideOutsideCheckBox.setHorizontalAlignment(SwingConstants.CENTER);

		// 第2行
		table = new FirstColumnEditableTable3(this);
		
		String[] columnNames = { "启用", "序号", "条件描述", "颜色", "条件" };
		Object[][] data = null;

		// Columns 0 to 4 of each panel row fill the model; a null or zero-length tableData leaves
		// data null, which gives an empty model.
		if (diagramPanel.tableData != null) {
			if (diagramPanel.tableData.length > 0) {
				data = new Object[diagramPanel.tableData.length][5];
				for (int i = 0; i < data.length; i++) {
					data[i][0] = diagramPanel.tableData[i][0];
					data[i][1] = diagramPanel.tableData[i][1];
					data[i][2] = diagramPanel.tableData[i][2];
					data[i][3] = diagramPanel.tableData[i][3];
					data[i][4] = diagramPanel.tableData[i][4];
				}
			}
		}
		
		DefaultTableModel tableModel = new DefaultTableModel(data, columnNames);
		table.setModel(tableModel);
		table.setRowSelectionAllowed(false);
		initTable(table);
		scrollPane.setViewportView(table);
		Central.add(scrollPane, BorderLayout.CENTER);
		
		// 第3行
		JPanel thirdPanel = new JPanel();
		TitledBorder thirdpanelBorder = new TitledBorder("");
		thirdPanel.setBorder(thirdpanelBorder);
		thirdPanel.setLayout(new BorderLayout());

		JPanel buttonPanel1 = new JPanel();
		buttonPanel1.setLayout(new GridLayout(1, 3, 5, 5));
		thirdPanel.add(buttonPanel1, BorderLayout.WEST);
		addButton.addActionListener(this);
		buttonPanel1.add(addButton);
		deleteButton.addActionListener(this);
		buttonPanel1.add(deleteButton);
		modifyButton.addActionListener(this);
		buttonPanel1.add(modifyButton);

		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new GridLayout(1, 2, 5, 5));
		thirdPanel.add(buttonPanel2, BorderLayout.EAST);
		selectAllButton.addActionListener(this);
		buttonPanel2.add(selectAllButton);
		invertButton.addActionListener(this);
		buttonPanel2.add(invertButton);

		Central.add(thirdPanel, BorderLayout.SOUTH);
		
		// 第4行
		JPanel bottomPanel = new JPanel();
		add(bottomPanel, BorderLayout.SOUTH);
		
		TitledBorder buttonBorder = new TitledBorder("");
		bottomPanel.setBorder(buttonBorder);
		bottomPanel.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
		buttonPanel.add(okButton);
		okButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(this);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		
		// 真正应用设计状态
		if (filterCheckBox.isSelected()) {
			// With filtering off, the table, all five list buttons and the other two checkboxes
			// start disabled; actionPerformed repeats this switch whenever the box is clicked.
			table.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			modifyButton.setEnabled(true);
			selectAllButton.setEnabled(true);
			invertButton.setEnabled(true);
			redrawBackgroundCheckBox.setEnabled(true);
			hideOutsideCheckBox.setEnabled(true);
		} else {
			table.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			modifyButton.setEnabled(false);
			selectAllButton.setEnabled(false);
			invertButton.setEnabled(false);
			redrawBackgroundCheckBox.setEnabled(false);
			hideOutsideCheckBox.setEnabled(false);
		}

		if (redrawBackgroundCheckBox.isSelected()) {
			// The colour column is either pinned at 40 pixels or squeezed to 0, and in the latter
			// case its 40 pixels go to the condition column: 248 versus 288 for the 626-pixel
			// dialog.
			table.getColumnModel().getColumn(4).setPreferredWidth((this.getSize().width - 130) / 2);
			
			table.getColumnModel().getColumn(3).setPreferredWidth(40);
			table.getColumnModel().getColumn(3).setMaxWidth(40);
			table.getColumnModel().getColumn(3).setMinWidth(40);
		} else {
			table.getColumnModel().getColumn(4).setPreferredWidth((this.getSize().width - 130) / 2 + 40);
			
			table.getColumnModel().getColumn(3).setMinWidth(0);
			table.getColumnModel().getColumn(3).setMaxWidth(0);
		}
	}

	/**
	 * Sets up renderers, editors and widths on the table's current columns, so it must run again
	 * after every setModel.
	 */
	final void initTable(JTable t) {
		// With auto-resize off, the preferred widths below are used exactly as given.
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		t.setBackground(Color.white);
		
		DefaultTableCellRenderer headerRenderer;
		headerRenderer = (DefaultTableCellRenderer) t.getTableHeader().getDefaultRenderer();
		headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		DefaultTableCellRenderer cer;
		cer = new DefaultTableCellRenderer();
		cer.setHorizontalAlignment(SwingConstants.CENTER);
		
		t.getTableHeader().setReorderingAllowed(false);
		t.getColumn("序号").setCellRenderer(cer);
		
		JCheckBox cb = new JCheckBox();
		cb.setHorizontalAlignment(SwingConstants.CENTER);
		// Column 0 is edited and drawn as a centred checkbox, so its cells hold Boolean values
		// once they have been edited.
		t.getColumn("启用").setCellEditor(new DefaultCellEditor(cb));
		t.getColumn("启用").setCellRenderer(new CheckBoxCellRenderer6(this));
		
		t.getColumnModel().getColumn(0).setPreferredWidth(40);
		t.getColumnModel().getColumn(1).setPreferredWidth(40);
		
		// For the 626-pixel dialog this gives (626 - 130) / 2 = 248 pixels, the same as column 4,
		// so the five columns total 3 × 40 + 2 × 248 = 616.
		t.getColumnModel().getColumn(2).setPreferredWidth((this.getSize().width - 130) / 2);
		
		t.getColumnModel().getColumn(3).setPreferredWidth(40);
		
		t.getColumnModel().getColumn(4).setPreferredWidth((this.getSize().width - 130) / 2);
		
		// Every column except checkbox column 0 gets a ColoredCellRenderer. It is set last, so it
		// is the renderer those columns keep.
		int colCount = t.getColumnModel().getColumnCount();
		for (int i=1;i<colCount;i++) {
			t.getColumnModel().getColumn(i).setCellRenderer(new ColoredCellRenderer(this));
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Chooses the branch by event source; every button and the first two checkboxes use this
		// dialog as their listener.
		if (ae.getSource() == filterCheckBox) {
			// “启用过滤”勾选框
			if (filterCheckBox.isSelected()) {
				table.setEnabled(true);
				addButton.setEnabled(true);
				deleteButton.setEnabled(true);
				modifyButton.setEnabled(true);
				selectAllButton.setEnabled(true);
				invertButton.setEnabled(true);
				redrawBackgroundCheckBox.setEnabled(true);
				hideOutsideCheckBox.setEnabled(true);
			} else {
				table.setEnabled(false);
				addButton.setEnabled(false);
				deleteButton.setEnabled(false);
				modifyButton.setEnabled(false);
				selectAllButton.setEnabled(false);
				invertButton.setEnabled(false);
				redrawBackgroundCheckBox.setEnabled(false);
				hideOutsideCheckBox.setEnabled(false);
			}
		} else if (ae.getSource() == redrawBackgroundCheckBox) {
			// “重绘背景色”勾选框：显示或隐藏颜色列
			if (redrawBackgroundCheckBox.isSelected()) {
				// These are the same two width layouts the constructor applies for the colour
				// column.
				table.getColumnModel().getColumn(4).setPreferredWidth((this.getSize().width - 130) / 2);
				
				table.getColumnModel().getColumn(3).setPreferredWidth(40);
				table.getColumnModel().getColumn(3).setMaxWidth(40);
				table.getColumnModel().getColumn(3).setMinWidth(40);
			} else {
				table.getColumnModel().getColumn(4).setPreferredWidth((this.getSize().width - 130) / 2 + 40);
				
				table.getColumnModel().getColumn(3).setMinWidth(0);
				table.getColumnModel().getColumn(3).setMaxWidth(0);
			}
			
			// Hiding and showing the scroll pane again makes it lay out and repaint with the new
			// column widths.
			scrollPane.setVisible(false);
			scrollPane.setVisible(true);
		} else if (ae.getSource() == addButton) {
			// 添加
			ConditionDialog conDialog = new ConditionDialog(this, this, "新增条件", MODE_ADD);
			// Opens the condition editor in add mode; this branch itself changes no rows.
			conDialog.setVisible(true);
		} else if (ae.getSource() == deleteButton) {
			// 删除
			if (table.getSelectedRow() < 0) {
				// Delete does nothing unless a row is selected.
				return;
			}
			// Copies every row except the selected one and rewrites column 1 with the new
			// position. With three rows and row 1 selected, row 0 keeps index 0 and old row 2
			// moves to slot 1 with index 1. Deleting the only row leaves data null and the table
			// empty.
			Object[][] data = null;

			if (table.getModel().getRowCount() > 1) {
				data = new Object[table.getModel().getRowCount() - 1][5];

				for (int i = 0; i < table.getModel().getRowCount(); i++) {
					for (int f = 0; f < 5; f++) {
						if (i < table.getSelectedRow()) {
							if (f == 1) {
								data[i][f] = i;
							} else {
								data[i][f] = table.getValueAt(i, f);
							}
						} else if (i > table.getSelectedRow()) {
							if (f == 1) {
								data[i - 1][f] = i - 1;
							} else {
								data[i - 1][f] = table.getValueAt(i, f);
							}
						}
					}
				}
			}

			// setModel recreates the columns and drops the editors, renderers and widths set on
			// them, hence the call to initTable.
			String[] columnNames = { "启用", "序号", "条件描述", "颜色", "条件" };
			DefaultTableModel tableModel = new DefaultTableModel(data, columnNames);
			table.setModel(tableModel);
			initTable(table);
			table.repaint();
		} else if (ae.getSource() == modifyButton) {
			// 修改
			if (table.getSelectedRow()>=0) {
				ConditionDialog conDialog = new ConditionDialog(this, this, "修改选中条件", MODE_EDIT);
				// Fills the editor from the selected row; column 3 must hold integer text, which
				// is read as an RGB value for new Color.
				conDialog.editRow = table.getSelectedRow();
				// 用选中行的内容填充条件对话框
				if (conDialog.editRow != -1) {
					conDialog.descriptionArea.setText(conDialog.filterDialog.table.getValueAt(conDialog.editRow, 2).toString());
					conDialog.conditionArea.setText(conDialog.filterDialog.table.getValueAt(conDialog.editRow, 4).toString());
					int rgbValue = Integer.parseInt(conDialog.filterDialog.table.getValueAt(conDialog.editRow, 3).toString());
					conDialog.color = new Color(rgbValue);
					conDialog.colorPanel.setBackground(conDialog.color);
				}
				conDialog.setVisible(true);
			}
			
		} else if (ae.getSource() == selectAllButton) {
			// 全选
			for (int i = 0; i < table.getRowCount(); i++) {
				// Sets a Boolean true in column 0 of every row, visible or not.
				table.setValueAt(true, i, 0);
			}
		} else if (ae.getSource() == invertButton) {
			// 反选
			for (int i = 0; i < table.getRowCount(); i++) {
				// Reads the text form of the cell, so both Boolean values and "true"/"false"
				// strings flip correctly.
				if (Boolean.parseBoolean(table.getValueAt(i, 0).toString())) {
					table.setValueAt(false, i, 0);
				} else {
					table.setValueAt(true, i, 0);
				}
			}
		} else if (ae.getSource() == okButton) {
			// 确定
			// 当用户真正点击“确定”按钮时，保存设置到图形上
			if (filterCheckBox.isSelected()) {
				// Settings reach the panel only here, and before the save, so the panel is updated
				// even if the database write fails.
				diagramPanel.dragEnabled = true;
			} else {
				diagramPanel.dragEnabled = false;
			}
			if (redrawBackgroundCheckBox.isSelected()) {
				diagramPanel.selectionEnabled = true;
			} else {
				diagramPanel.selectionEnabled = false;
			}
			if (hideOutsideCheckBox.isSelected()) {
				diagramPanel.modified = true;
			} else {
				diagramPanel.modified = false;
			}

			// Rebuilds the panel rows from the table with typed values. Columns 1 and 3 must hold
			// integer text, or parseInt throws and nothing after this point runs.
			diagramPanel.tableData = new Object[table.getRowCount()][5];
			for (int i = 0; i < table.getRowCount(); i++) {
				boolean colorEnabled = Boolean.parseBoolean(table.getValueAt(i, 0).toString());
				int colorIndex = Integer.parseInt(table.getValueAt(i, 1).toString());
				String description = table.getValueAt(i, 2).toString();
				int rgbValue = Integer.parseInt(table.getValueAt(i, 3).toString());
				String condition = table.getValueAt(i, 4).toString();
				diagramPanel.tableData[i][0] = (Boolean) colorEnabled;
				diagramPanel.tableData[i][1] = (Integer) colorIndex;
				diagramPanel.tableData[i][2] = description;
				diagramPanel.tableData[i][3] = (Integer) rgbValue;
				diagramPanel.tableData[i][4] = condition;
			}
			
			// Save failures are reported inside saveToDatabase and do not stop the steps that
			// follow.
			saveToDatabase();

			// Shows an undecorated, always-on-top 300 by 30 bar centred on the screen.
			JDialog progressDlg = new JDialog();
			JProgressBar bar = new JProgressBar();

			progressDlg.setLayout(new BorderLayout());
			progressDlg.setUndecorated(true);
			progressDlg.setAlwaysOnTop(true);
			Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidth = scrSize.width;
			int screenHeight = scrSize.height;
			progressDlg.setBounds(screenWidth / 2 - 150, screenHeight / 2 - 25, 300, 30);
			progressDlg.add(bar, BorderLayout.CENTER);

			progressDlg.setVisible(true);
			bar.setSize(new Dimension(100, 50));
			bar.setStringPainted(true);

			// The task gets this dialog, the bar and the progress window, the same objects
			// computeFilter takes; this dialog hides at once, without waiting for the thread.
			new Thread(new ProgressCloseTask(this, bar, progressDlg)).start();
			
			setVisible(false);
		} else if (ae.getSource() == cancelButton) {
			// 取消
			setVisible(false);
		}
	}

	//保存动态着色条件到数据库里
	private void saveToDatabase() {
		// Any Throwable from building or running the batch is printed and shown in an error box
		// and not rethrown.
		try {
			String strSql;
			String[] deleteSql;
			String[] insertSql;
			BKRowSet bkRowSet;
			strSql = "insert into PLAN_BGCOLORCONDS values(?,?,?,?,?,?,?,?,?,?,?,?)";
			// The rowset returned by this query is the container that one new row per rule is
			// appended to.
			bkRowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_BGCOLORCONDS where tag='-10000000'", GeometryUtil.env);
			// Row layout: column 1 empty, 2 graph name, 3 enabled text, 4 index, 5 description, 6
			// RGB, 7 condition, 8 zero, 9 to 11 the three panel flags as 1 or 0, 12 always 1.
			for (int i = 0; i < diagramPanel.tableData.length; i++) {
				bkRowSet.bkInsertRow();
				bkRowSet.bkUpdateString(1, "");
				bkRowSet.bkUpdateString(2, diagramPanel.graphName);
				bkRowSet.bkUpdateString(3, diagramPanel.tableData[i][0].toString());
				
				bkRowSet.bkUpdateInt(4, Integer.parseInt(diagramPanel.tableData[i][1].toString()));
				
				bkRowSet.bkUpdateString(5, diagramPanel.tableData[i][2].toString());
				
				bkRowSet.bkUpdateInt(6, Integer.parseInt(diagramPanel.tableData[i][3].toString()));
				
				bkRowSet.bkUpdateString(7, diagramPanel.tableData[i][4].toString());
				bkRowSet.bkUpdateInt(8, 0);

				if (diagramPanel.dragEnabled) {
					bkRowSet.bkUpdateInt(9, 1);
				} else {
					bkRowSet.bkUpdateInt(9, 0);
				}

				if (diagramPanel.selectionEnabled) {
					bkRowSet.bkUpdateInt(10, 1);
				} else {
					bkRowSet.bkUpdateInt(10, 0);
				}

				if (diagramPanel.modified) {
					bkRowSet.bkUpdateInt(11, 1);
				} else {
					bkRowSet.bkUpdateInt(11, 0);
				}

				bkRowSet.bkUpdateInt(12, 1);
			}
			
			// Single quotes in the graph name are doubled so that the name stays one SQL string
			// literal.
			deleteSql = new String[] {"delete from PLAN_BGCOLORCONDS where ofgraphname='" + String.valueOf(diagramPanel.graphName).replace("'", "''") + "' and ISGLOBAL=1"};
			insertSql = new String[] {strSql};
			BKRowSet[] rowSets = new BKRowSet[] {bkRowSet};
			// The delete and the inserts go in one batch call, so the graph's stored rules are
			// replaced by the current rows rather than added to.
			BillMidLib.MBillContext_DBBatchUpdate(GeometryUtil.env, deleteSql, insertSql, rowSets, new String[0]);
		} catch (Throwable e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, "过滤条件保存到数据库失败：" + e1.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets each shape's hoverColor and flagG from the panel's rules and flags, counting shapes on
	 * the bar, then repaints, enables saving and hides the progress window.
	 */
	protected final void computeFilter(JProgressBar bar, JDialog progressDlg) {
		bar.setMaximum(diagramPanel.shapes.size());
		bar.setValue(0);
		bar.setString("图形对象过滤计算(" + bar.getValue() + "/" + bar.getMaximum() + ")");
		
		for (int i=0;i<diagramPanel.shapes.size();i++) {
			BaseShape sp = diagramPanel.shapes.get(i);
			
			// Reset on every pass, so a shape skipped by the check below ends with flagG false.
			sp.flagG = false;

			// Rules apply only when rules exist, the shape's TAG is non-empty and filtering
			// (dragEnabled) is on.
			if (diagramPanel.tableData.length > 0 && sp.getTAG().length()>0 && diagramPanel.dragEnabled) {
				boolean condition = false;
				Color color = null;
				
				for (int f = 0; f < diagramPanel.tableData.length; f++) {
					boolean colorEnabled = Boolean.parseBoolean(diagramPanel.tableData[f][0].toString());
					int rgbValue = Integer.parseInt(diagramPanel.tableData[f][3].toString());
					String conditionStr = diagramPanel.tableData[f][4].toString();

					// Once a rule matches, later rules are not evaluated, so the first enabled
					// rule whose formula yields "true" sets the colour. With rules [disabled, A
					// false, B true, C true], B's colour is used.
					if (!condition) {
						if (colorEnabled) {
							try {
								// 公式针对当前图形计算
								diagramPanel.currentShape = sp;
								
								Object str = diagramPanel.evaluateFormula(conditionStr, "图形对象过滤计算");
								condition = Boolean.parseBoolean(str.toString());
								
								// 真正用到的颜色
								color = new Color(rgbValue);
							} catch (Throwable e) {
								// A formula that throws counts as not matching, and the loop moves
								// on to the next rule.
								condition = false;
							}
						}
					}
				}
				
				if (condition) {
					// With background redraw on, matching shapes take the rule colour and the
					// others white; with it off, both get null.
					if (diagramPanel.selectionEnabled) {
						sp.hoverColor = color;
					} else {
						sp.hoverColor = null;
					}
				} else {
					if (diagramPanel.selectionEnabled) {
						sp.hoverColor = Color.white;
					} else {
						sp.hoverColor = null;
					}
					
					// Only non-matching shapes can be flagged, and only when the hide-outside flag
					// (modified) is on.
					if (diagramPanel.modified) {
						sp.flagG = true;
					} else {
						sp.flagG = false;
					}
				}
			} else {
				sp.hoverColor = null;
			}

			// Bar text reads, for example, "(3/10)" after the third of ten shapes.
			bar.setValue(bar.getValue() + 1);
			bar.setString("图形对象过滤计算(" + bar.getValue() + "/" + bar.getMaximum() + ")");
		}
		
		diagramPanel.repaint();
		diagramPanel.setSaveEnabled(true);
		progressDlg.setVisible(false);
	}
}
