/*
 * A modal dialog for choosing, deleting, adding and editing the formula templates stored in
 * PLAN_CYCLOSTYLE for one template type; pressing OK copies the chosen template's content and name
 * into the two text areas passed to the constructor. The first tab lists every stored template of
 * the type in a table, and the second tab shows the template flagged islast=1 or an empty form for
 * a new one. State is shared through fields: selectedRow is set by the select button and read by
 * delete and OK, editingName is set by edit, cleared by add and read by save, and cyclostyleType
 * is set by loadTable and used by save.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public final class CyclostyleDialog extends JDialog implements ActionListener {

	private JPanel tabPanel = new JPanel();
	private JPanel buttonBar = new JPanel();

	private JPanel bottomButtonPanel = new JPanel();
	private JPanel defaultPanel = new JPanel();
	private JPanel customPanel = new JPanel();

	private JPanel defaultButtonBar = new JPanel();
	private JPanel defaultButtons = new JPanel();
	private JPanel customEditPanel = new JPanel();
	private JPanel nameRowPanel = new JPanel();
	private JPanel contentPanel = new JPanel();
	private JPanel customButtonBar = new JPanel();
	private JPanel customButtons = new JPanel();

	private JTabbedPane tabbedPane = new JTabbedPane();

	private JButton selectButton = new JButton("选中(S)");
	private JButton deleteButton = new JButton("删除(D)");

	private JButton addButton = new JButton("添加(A)");
	private JButton saveButton = new JButton("保存(S)");
	private JButton editButton = new JButton("编辑(M)");

	private JButton okButton = new JButton("确定(O)");
	private JButton cancelButton = new JButton("取消(C)");

	private JLabel nameLabel = new JLabel("模板名称 ");
	private JLabel contentLabel = new JLabel("模板内容 ");

	private JScrollPane contentScroll = new JScrollPane();
	private JScrollPane tableScroll = new JScrollPane();

	private JTextArea contentArea = new JTextArea();
	private JTextField nameField = new JTextField();

	private JTable table;
	/**
	 * Filled in by loadTable from the type index and reused by the save handler's update and
	 * insert, so loadTable must have run before any save; the constructor calls it early for that
	 * reason.
	 */
	private String cyclostyleType = null;

	/**
	 * Shared by every query in the dialog; each query replaces the previous result, so no method
	 * relies on what another left here.
	 */
	private BKRowSet rowSet;
	private int typeIndex;

	/** Name of the stored template opened with the edit button, or null when adding. */
	private String editingName = null;

	/**
	 * Stays -1 until the select button is pressed; just highlighting rows in the table does not
	 * change it. It is reset to -1 whenever the table is rebuilt, because the old row index no
	 * longer points at the same template.
	 */
	int selectedRow = -1; //选中行

	private JTextArea targetArea;
	/**
	 * May be null, so the OK handler checks it before writing the name; targetArea is written
	 * without a check.
	 */
	private JTextArea targetNameArea;

	public CyclostyleDialog(JDialog owner, JTextArea nameArea, JTextArea valueArea, int type) {
		super(owner);
		targetArea = valueArea;
		targetNameArea = nameArea;
		typeIndex = type;

		this.setTitle("公式模板");
		this.setModal(true);
		Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Centres a 492x342 dialog by taking half its width and height from the screen centre; on
		// a 1920x1080 screen it lands at x=714, y=369.
		this.setBounds(screenSize.width / 2 - 246, screenSize.height / 2 - 171,
				492, 342);

		this.setLayout(new BorderLayout());

		this.add(tabPanel, BorderLayout.CENTER);

		tabPanel.setLayout(new BorderLayout());
		tabPanel.setBorder(new TitledBorder(""));
		tabPanel.add(tabbedPane, BorderLayout.CENTER);

		tabbedPane.addTab("默认", defaultPanel);
		defaultPanel.setLayout(new BorderLayout());

		// get data from database
		defaultPanel.add(tableScroll, BorderLayout.CENTER);
		tableScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				Color.darkGray));

		// Builds the table and sets cyclostyleType; table is null until this runs, so it has to
		// come before setViewportView.
		loadTable(type);
		tableScroll.setViewportView(table);
		defaultPanel.add(defaultButtonBar, BorderLayout.SOUTH);

		defaultButtonBar.setBorder(new TitledBorder(""));
		defaultButtonBar.setLayout(new BorderLayout());
		defaultButtonBar.add(defaultButtons, BorderLayout.EAST);
		defaultButtons.setLayout(new GridLayout(1, 2, 10, 5));
		defaultButtons.add(selectButton);
		selectButton.setMnemonic(KeyEvent.VK_S);
		selectButton.addActionListener(this);

		defaultButtons.add(deleteButton);
		deleteButton.setMnemonic(KeyEvent.VK_D);
		deleteButton.addActionListener(this);

		tabbedPane.addTab("自定义", customPanel);
		customPanel.setLayout(new BorderLayout());

		customPanel.add(customEditPanel, BorderLayout.CENTER);
		customEditPanel.setLayout(new BorderLayout());
		customEditPanel.add(nameRowPanel, BorderLayout.NORTH);
		nameRowPanel.setBorder(new TitledBorder(""));
		nameRowPanel.setLayout(new BorderLayout());
		nameRowPanel.add(nameLabel, BorderLayout.WEST);
		nameRowPanel.add(nameField, BorderLayout.CENTER);

		customEditPanel.add(contentPanel, BorderLayout.CENTER);
		contentPanel.setBorder(new TitledBorder(""));
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(contentLabel, BorderLayout.WEST);
		contentPanel.add(contentScroll, BorderLayout.CENTER);
		contentScroll.setViewportView(contentArea);
		contentArea.setLineWrap(true);

		customPanel.add(customButtonBar, BorderLayout.SOUTH);
		customButtonBar.setLayout(new BorderLayout());
		customButtonBar.setBorder(new TitledBorder(""));
		customButtonBar.add(customButtons, BorderLayout.EAST);
		customButtons.setLayout(new GridLayout(1, 2, 10, 5));

		customButtons.add(addButton);
		addButton.setMnemonic(KeyEvent.VK_A);
		addButton.addActionListener(this);

		// Save and edit get their listeners here but are added to customButtons only below,
		// depending on whether a stored template exists, so only one of them is shown at a time.
		saveButton.addActionListener(this);
		saveButton.setMnemonic(KeyEvent.VK_S);

		editButton.addActionListener(this);
		editButton.setMnemonic(KeyEvent.VK_M);

		// A result means a template is flagged islast=1 for this type: it is shown read-only with
		// the edit button. With no result the fields start editable with the save button.
		String[][] template = queryEnabledTemplate(type);
		if (template == null) {
			nameField.setEnabled(true);
			nameField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			nameField.setBackground(Color.white);
			contentArea.setEnabled(true);
			contentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			contentArea.setBackground(Color.white);
			customButtons.add(saveButton);
		} else {

			nameField.setEnabled(false);
			nameField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.lightGray));
			nameField.setBackground(customPanel.getBackground());
			nameField.setText(template[0][0]);
			contentArea.setEnabled(false);
			contentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.lightGray));
			contentArea.setBackground(customPanel.getBackground());
			contentArea.setText(template[0][1]);
			customButtons.add(editButton);

		}

		this.add(bottomButtonPanel, BorderLayout.SOUTH);

		bottomButtonPanel.setBorder(new TitledBorder(""));
		bottomButtonPanel.setLayout(new BorderLayout());
		bottomButtonPanel.add(buttonBar, BorderLayout.EAST);

		buttonBar.setLayout(new GridLayout(1, 2, 10, 5));

		buttonBar.add(okButton);
		okButton.setMnemonic(KeyEvent.VK_O);
		okButton.addActionListener(this);

		buttonBar.add(cancelButton);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(this);

	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == selectButton) { // 选中
			int[] rows = table.getSelectedRows(); //获取选中的所有行数
			// With several rows highlighted, the last index in the selection is the one used.
			if (rows.length > 0 && selectedRow != rows[rows.length - 1]) {
				selectedRow = rows[rows.length - 1];
			}
			// Hiding and showing the table makes it repaint, so the renderers can draw the newly
			// chosen row.
			table.setVisible(false);
			table.setVisible(true);
		}

		// Deletion goes by template name from column 1 and the statement has no cstype condition,
		// so a row of another type with the same name is removed too.
		if (e.getSource() == deleteButton && selectedRow != -1) { // 删除

			Object[] options = { "确定", "取消" };
			int i;
			i = JOptionPane.showOptionDialog(null, "是否删除选中行？", "是否删除",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			// Index 0 is the first option in the array; closing the dialog returns -1, so nothing
			// is deleted then.
			if (i == 0) { // 确定 选择的选项为"确定"
				BillMidLib
						.MBillContext_DBQuery(
								"delete from PLAN_CYCLOSTYLE where csname='"
										+ GeometryUtil.escapeQuotes(table.getValueAt(selectedRow, 1).toString())
										+ "'", GeometryUtil.env);

				table.removeRowSelectionInterval(selectedRow, selectedRow);
				loadTable(typeIndex);
				tableScroll.setViewportView(table);
				table.setVisible(false);
				table.setVisible(true);
				selectedRow = -1;
			}

		}

		if (e.getSource() == addButton) { // 添加
			// Clearing editingName makes the next save treat the entry as a new template, so its
			// name must not match any stored one.
			editingName = null;

			nameField.setEnabled(true);
			nameField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			nameField.setBackground(Color.white);
			nameField.setText("");
			contentArea.setEnabled(true);
			contentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			contentArea.setBackground(Color.white);
			contentArea.setText("");

			// Both buttons are removed before save is added again, so save appears exactly once
			// whichever one was showing; the visibility toggle makes the panel lay itself out
			// again.
			customButtons.remove(editButton);
			customButtons.remove(saveButton);
			customButtons.add(saveButton);
			customButtons.setVisible(false);
			customButtons.setVisible(true);

		}

		if (e.getSource() == saveButton) { // 保存
			// The query has no cstype filter, so a name must be unique across all types. The match
			// is exact and case-sensitive. A template being edited may keep its own name.
			int count = 0; //存在表中相同模板名称的个数
			try {
				rowSet = BillMidLib
						.MBillContext_DBQuery(
								"select csname from PLAN_CYCLOSTYLE",
								GeometryUtil.env);
				rowSet.bkFirst();
				while (!rowSet.bkIsAfterLast()) {
					if (nameField.getText().equals(
							rowSet.bkGetString("csname"))
							&& !nameField.getText().equals(editingName)) {
						count++;
					}
					rowSet.bkNext();
				}
			} catch (Exception e2) {
				// If the query throws, the count reached so far is kept, and the save still goes
				// ahead when that count is zero.
				e2.printStackTrace();
			}

			// The empty check runs only after the duplicate query, and either failure shows a
			// message and keeps the fields editable.
			if (nameField.getText() == null || nameField.getText().equals("")
					|| contentArea.getText() == null
					|| contentArea.getText().equals("")) {
				JOptionPane.showMessageDialog(null, "模板名称或内容为空，请重新输入!");
			} else {
				if (count == 0) {
					/**
					 * 此处一定要将PLAN_CYCLOSTYLE表中开始加入的列islast设为0后
					 * 方可执行插入
					 */
					BillMidLib
							.MBillContext_DBQuery(
									"update PLAN_CYCLOSTYLE set islast=0 where cstype='"
											+ cyclostyleType + "'",
									GeometryUtil.env);
					// When the name is unchanged, the stored row is deleted first so the insert
					// replaces it. Editing "A" and saving as "A" deletes and reinserts "A";
					// renaming it to "B" skips the delete, so "A" stays and "B" is added.
					if (nameField.getText().equals(editingName)) {
						BillMidLib.MBillContext_DBQueryPre(new Object[] { null,
								"delete from PLAN_CYCLOSTYLE where csname=? and cstype=?", null, null, null,
								null, null, editingName, cyclostyleType }, false, true, GeometryUtil.env);
					}
					// Column order is name, type, content, islast; islast=1 makes this row the one
					// queryEnabledTemplate returns next time.
					BillMidLib.MBillContext_DBQuery("insert into PLAN_CYCLOSTYLE values('"
							+ GeometryUtil.escapeQuotes(nameField.getText())
							+ "','"
							+ cyclostyleType
							+ "','"
							+ GeometryUtil.escapeQuotes(contentArea.getText())
							+ "',1)", GeometryUtil.env);

					// Locking the fields also matters to the OK handler, which copies the custom
					// tab only while nameField is disabled.
					nameField.setEnabled(false);
					nameField.setBorder(BorderFactory.createMatteBorder(1, 1,
							1, 1, Color.lightGray));
					nameField.setBackground(customPanel.getBackground());
					contentArea.setEnabled(false);
					contentScroll.setBorder(BorderFactory.createMatteBorder(1,
							1, 1, 1, Color.lightGray));
					contentArea.setBackground(customPanel.getBackground());
					customButtons.remove(saveButton);
					customButtons.add(editButton);
					customButtons.setVisible(false);
					customButtons.setVisible(true);
					loadTable(typeIndex);
					tableScroll.setViewportView(table);
					selectedRow = -1;

				} else {
					JOptionPane.showMessageDialog(null, "模板名称已存在，请重新输入!");
				}
			}

		}

		if (e.getSource() == editButton) { // 编辑
			// Remembers the stored name before the user can change it, so save can tell "same
			// template" from "new name".
			editingName = nameField.getText();

			nameField.setEnabled(true);
			nameField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			nameField.setBackground(Color.white);

			contentArea.setEnabled(true);
			contentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
					Color.darkGray));
			contentArea.setBackground(Color.white);

			customButtons.remove(editButton);
			customButtons.add(saveButton);
			customButtons.setVisible(false);
			customButtons.setVisible(true);

		}

		if (e.getSource() == okButton) { // 确定

			// With no row chosen, OK copies the custom tab only while it shows a saved template,
			// which means disabled fields and non-empty content; while it is being edited, or is
			// empty, the targets are left unchanged.
			if (selectedRow == -1) {
				if (!contentArea.getText().equals("")
						&& nameField.isEnabled() == false) {
					targetArea.setText(contentArea.getText());
					if (targetNameArea != null) {
						targetNameArea.setText(nameField.getText());
					}
				}
			} else {
				// Column 2 holds the template content and column 1 its name.
				targetArea.setText(table.getValueAt(selectedRow, 2).toString());
				if (targetNameArea != null) {
					targetNameArea
							.setText(table.getValueAt(selectedRow, 1).toString());
				}
			}

			// Hiding the modal dialog returns control to the code that opened it; the dialog is
			// not disposed here.
			this.setVisible(false);

		}

		if (e.getSource() == cancelButton) { // 取消

			this.setVisible(false);
		}
	}

	/*
	 * type : 模板类型
	 */
	private void loadTable(int type) {
		Vector csnames = new Vector();
		Vector cstexts = new Vector();
		// Only 0 to 3 are mapped; any other value leaves cyclostyleType as it was before, which is
		// null on the first call.
		switch (type) {
		case 0:
			cyclostyleType = "Percent_Cyclostyle";
			break;
		case 1:
			cyclostyleType = "Text_Cyclostyle";
			break;
		case 2:
			cyclostyleType = "Command_Cyclostyle";
			break;
		case 3:
			cyclostyleType = "BgColor_Cyclostyle";
			break;
		default:
			break;
		}

		try {
			rowSet = BillMidLib
					.MBillContext_DBQuery(
							"select * from PLAN_CYCLOSTYLE where cstype='"
									+ cyclostyleType + "'", GeometryUtil.env);
			rowSet.bkFirst();
			while (!rowSet.bkIsAfterLast()) {
				csnames.add(rowSet.bkGetString("csname"));
				cstexts.add(rowSet.bkGetString("cstext"));
				rowSet.bkNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A blank row is added when nothing is found, so the loop below runs at least once and
		// table is never null for the header and column setup that follows.
		if (csnames.size() <= 0) {
			csnames.add("");
			cstexts.add("");
		}

		Object rowData[][] = new Object[csnames.size()][3];

		for (int i = 0; i < csnames.size(); i++) {
			// Column 0 is the zero-based position as text, so two templates show "0" and "1".
			rowData[i][0] = ("" + i);
			rowData[i][1] = ((String) csnames.get(i))
					.toString();
			rowData[i][2] = ((String) cstexts.get(i)).toString();

			String columnNames[] = { "序号", "模板名称", "模板内容" };
			table = new ReadOnlyTable(this, rowData, columnNames);
		}

		DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer) table
				.getTableHeader().getDefaultRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);

		table.getTableHeader().setReorderingAllowed(false); // 不可拖动表头

		// 设置固定列
		table.getColumnModel().getColumn(0).setMaxWidth(40); // 设置每一列宽度
		table.getColumnModel().getColumn(1).setMaxWidth(150); // 设置每一列宽度

		int col = table.getColumnModel().getColumnCount();

		// Every column gets its own renderer, built with this dialog.
		for (int k = 0; k < col; k++) {
			table.getColumnModel().getColumn(k)
					.setCellRenderer(new HighlightCellRenderer(this));
		}

	}

	/**
	 * 查询PLAN_CYCLOSTYLE 表中islast=1的记录，并作为默认值
	 * 
	 * @param type 模板类型
	 * @return 查询记录不存在则返回null
	 */
	private String[][] queryEnabledTemplate(int type) {
		// Counts rows flagged islast=1. If there are several, data is overwritten each time, so
		// the last one in csname order wins; with "A" and "B" both flagged, "B" is returned.
		int counts = 0;
		String[][] data = new String[1][2];
		String typestr = null;
		switch (type) {
		case 0:
			typestr = "Percent_Cyclostyle";
			break;
		case 1:
			typestr = "Text_Cyclostyle";
			break;
		case 2:
			typestr = "Command_Cyclostyle";
			break;
		case 3:
			typestr = "BgColor_Cyclostyle";
			break;
		default:
			break;
		}
		try {
			rowSet = BillMidLib
					.MBillContext_DBQuery(
							"select csname,cstext,islast from PLAN_CYCLOSTYLE where cstype='"
									+ typestr + "' order by csname",
							GeometryUtil.env);
			rowSet.bkFirst();
			while (!rowSet.bkIsAfterLast()) {
				if (rowSet.bkGetInt("islast") == 1) {
					data[0][0] = rowSet.bkGetString("csname");
					data[0][1] = rowSet.bkGetString("cstext");
					counts++;
				}
				rowSet.bkNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// No flagged row gives null, and the constructor then opens the custom tab empty and
		// editable.
		if (counts == 0) {
			data = null;
		}
		return data;
	}

}
