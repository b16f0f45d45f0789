/*
 * Modal dialog for adding or editing one display condition in the owner's condition table. The
 * dialog holds a description, a condition expression and a colour, and the colour is picked by
 * clicking the colour sample. The confirm button writes these back to the table, and the mode
 * given to the constructor decides how. Add mode builds a new five-column table model with one
 * extra row. Edit mode overwrites three cells of the row in editRow. Cancel only hides the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * 条件编辑框
 */
final class ConditionEditDialog extends JDialog implements ActionListener {
	// 添加、编辑模式
	private int mode = 0;
	private JButton confirmButton = new JButton("确定");
	private JButton cancelButton = new JButton("取消");
	JTextArea descArea = new JTextArea();
	JTextArea conditionArea = new JTextArea();
	JPanel colorPanel = new JPanel();
	/**
	 * Colour written to the table. It starts as the sample panel's default background and is
	 * stored as an ARGB int.
	 */
	Color color;
	/**
	 * Row that edit mode overwrites. It starts at -1, so it must be set to a valid row before
	 * confirming in edit mode.
	 */
	int editRow = -1;
	final ShapePropertyDialog owner;
	
	public ConditionEditDialog(ShapePropertyDialog owner,JDialog parent,
			String title, int mode) {
		super(parent, title);
		this.owner = owner;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 400x300 window on the screen. For example, a 1920x1080 screen gives x 760 and
		// y 390.
		this.setBounds(d.width / 2 - 200, d.height / 2 - 150, 400, 300);
		this.setModal(true);
		this.mode = mode;
		// 布局
		this.setLayout(new java.awt.BorderLayout());
		// 条件描述 Start
		JPanel section = new JPanel();
		section.setLayout(new java.awt.BorderLayout());
		JLabel label = new JLabel("条件描述：");
		section.add(label, java.awt.BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane();
		descArea.setBorder(new TitledBorder(""));
		// 使文本域换行显示
		descArea.setLineWrap(true);
		descArea.setWrapStyleWord(true);
		scroll.setViewportView(descArea);
		section.add(scroll, java.awt.BorderLayout.CENTER);
		this.add(section, java.awt.BorderLayout.NORTH);
		// 条件描述 End
		// 条件 Start
		section = new JPanel();
		section.setLayout(new java.awt.BorderLayout());
		JLabel label2 = new JLabel("条件：");
		section.add(label2, java.awt.BorderLayout.NORTH);
		scroll = new JScrollPane();
		conditionArea.setBorder(new TitledBorder(""));
		// 使文本域换行显示
		conditionArea.setLineWrap(true);
		conditionArea.setWrapStyleWord(true);
		scroll.setViewportView(conditionArea);
		section.add(scroll, java.awt.BorderLayout.CENTER);
		this.add(section, java.awt.BorderLayout.CENTER);
		// 条件 End
		// 按钮 Start
		JPanel btnSection = new JPanel();
		btnSection.setLayout(new java.awt.BorderLayout());
		JPanel helpPanel = new JPanel();
		helpPanel.setBorder(new TitledBorder(""));
		btnSection.add(helpPanel, java.awt.BorderLayout.CENTER);
		JPanel pnl = new JPanel();
		pnl.setBorder(new TitledBorder(""));
		btnSection.add(pnl, java.awt.BorderLayout.SOUTH);
		this.add(btnSection, java.awt.BorderLayout.SOUTH);
		helpPanel.setLayout(new java.awt.BorderLayout());
		JPanel colorSection = new JPanel();
		colorSection.setLayout(new GridLayout(1, 2, 5, 5));
		JLabel colorLabel = new JLabel("该条件下的颜色：");
		colorSection.add(colorLabel);
		// 颜色样板显示 Start
		colorSection.add(colorPanel);
		// The default sample colour and the color field must agree, so color is read back from the
		// panel just set.
		colorPanel.setBackground(new Color(0, 150, 225));
		color = colorPanel.getBackground();
		colorPanel.setBorder(new TitledBorder(""));
		// Clicks on the sample panel go to ColorChooseListener, which is given this dialog.
		colorPanel.addMouseListener(new  ColorChooseListener(this));
		// 颜色样板显示 End
		helpPanel.add(colorSection, java.awt.BorderLayout.WEST);
		JButton btnHelp = new JButton("条件模板");
		// 条件模板生成监听
		btnHelp.addActionListener(new ConditionTemplateAction(this));
		helpPanel.add(btnHelp, java.awt.BorderLayout.EAST);
		pnl.setLayout(new java.awt.BorderLayout());
		JPanel okCancelSection = new JPanel();
		okCancelSection.setLayout(new GridLayout(1, 2, 5, 5));
		confirmButton.addActionListener(this);
		okCancelSection.add(confirmButton);
		cancelButton.addActionListener(this);
		okCancelSection.add(cancelButton);
		pnl.add(okCancelSection, java.awt.BorderLayout.EAST);
		// 按钮 End
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == confirmButton) {
			// Only the condition text is required. An empty description is accepted.
			if (conditionArea.getText().length() == 0) {
				JOptionPane.showMessageDialog(this, "条件不允许为空，请输入！");
				return;
			}
			// The table model is rebuilt, not appended to. Existing rows are copied column by
			// column into an array one row longer, and the last row is filled from this dialog.
			if (mode == ShapePropertyDialog.getAddMode()) { // 添加模式
				Object[][] data = new Object[owner.conditionTable.getModel().getRowCount() + 1][5];
				for (int i = 0; i < data.length; i++) {
					if (i != data.length - 1) {
						for (int j = 0; j < 5; j++) {
							data[i][j] = owner.conditionTable.getModel().getValueAt(i, j);
						}
					} else {
						// The new row is enabled, and its sequence number is the new row count.
						// For example, with 3 existing rows, data.length is 4 and the new row is
						// numbered 4.
						data[i][0] = true;
						data[i][1] = data.length;
						data[i][2] = descArea.getText();
						data[i][3] = color.getRGB();
						data[i][4] = conditionArea.getText();
					}
				}
				String[] columnNames = new String[] { "启用", "序号", "条件描述",
						"颜色", "条件" };
				DefaultTableModel model = new DefaultTableModel(data,
						columnNames);
				// Because a new model replaces the old one, styleTable is called again to reapply
				// the column styling to the table.
				owner.conditionTable.setModel(model);
				owner.styleTable(owner.conditionTable);
			} else { // 编辑模式
				// 条件描述
				owner.conditionTable.setValueAt(descArea.getText(), editRow, 2);
				// 颜色
				owner.conditionTable.setValueAt(color.getRGB(), editRow, 3);
				// 条件
				owner.conditionTable.setValueAt(conditionArea.getText(),
						editRow, 4);
			}
			owner.conditionTable.repaint();
			this.setVisible(false);
		} else if (e.getSource() == cancelButton) {
			this.setVisible(false);
		}
	}
}
