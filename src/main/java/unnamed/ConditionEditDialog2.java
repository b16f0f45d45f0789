/*
 * Modal dialog that edits one row of the owner's condition table, whose columns are enabled flag,
 * sequence number, description, colour and condition text. The caller fixes the mode at
 * construction and, for an edit, calls loadRow before showing the dialog so the fields hold that
 * row. On OK, add mode rebuilds the table model with one extra row while edit mode writes the
 * three editable cells back in place; both then repaint and hide the dialog. Colour travels as an
 * RGB int in column 3.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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

final class ConditionEditDialog2 extends JDialog implements ActionListener {
	/**
	 * Compared with BatchCreateStep2Dialog.addMode in actionPerformed; any other value is handled
	 * as an edit of rowIndex.
	 */
	private int editMode = 0;
	private JButton okButton = new JButton("确定");
	private JButton cancelButton = new JButton("取消");
	JTextArea descArea = new JTextArea();
	JTextArea conditionArea = new JTextArea();
	JPanel colorPanel = new JPanel();
	/**
	 * Colour written to column 3 on OK; starts as the panel's default blue and is replaced by
	 * loadRow.
	 */
	Color selectedColor;
	/**
	 * Row being edited; -1 means loadRow has not been given a row, so the fields keep their
	 * defaults.
	 */
	private int rowIndex = -1;
	private BatchCreateStep2Dialog owner;

	public ConditionEditDialog2(BatchCreateStep2Dialog owner, JDialog parent, String title, int editMode) {
		super(parent, title);
		this.owner = owner;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 400 by 300 window: on a 1920 by 1080 screen the top-left corner lands at 760,
		// 390.
		setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - 150, 400, 300);
		setModal(true);
		this.editMode = editMode;
		Container c = this;
		c.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("条件描述："), BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane();
		descArea.setBorder(new TitledBorder(""));
		descArea.setLineWrap(true);
		descArea.setWrapStyleWord(true);
		scrollPane.setViewportView(descArea);

		panel.add(scrollPane, BorderLayout.CENTER);
		c.add(panel, BorderLayout.NORTH);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("条件："), BorderLayout.NORTH);
		scrollPane = new JScrollPane();
		conditionArea.setBorder(new TitledBorder(""));
		conditionArea.setLineWrap(true);
		conditionArea.setWrapStyleWord(true);
		scrollPane.setViewportView(conditionArea);

		panel.add(scrollPane, BorderLayout.CENTER);
		c.add(panel, BorderLayout.CENTER);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel colorde = new JPanel();
		colorde.setBorder(new TitledBorder(""));
		panel.add(colorde, BorderLayout.CENTER);
		JPanel button = new JPanel();
		button.setBorder(new TitledBorder(""));
		panel.add(button, BorderLayout.SOUTH);
		c.add(panel, BorderLayout.SOUTH);

		colorde.setLayout(new BorderLayout());
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridLayout(1, 2, 5, 5));
		JLabel conditionalJLabel = new JLabel("该条件下的颜色：");
		jPanel.add(conditionalJLabel);
		jPanel.add(colorPanel);
		colorPanel.setBackground(new Color(0, 150, 225));
		// Keeps selectedColor in step with the panel so an untouched colour is still saved.
		selectedColor = colorPanel.getBackground();
		colorPanel.setBorder(new TitledBorder(""));
		colorPanel.addMouseListener(new ColorPickListener(this));
		colorde.add(jPanel, BorderLayout.WEST);

		JButton cButton = new JButton("条件模板");
		cButton.addActionListener(new ConditionTemplateListener(this));
		colorde.add(cButton, BorderLayout.EAST);

		button.setLayout(new BorderLayout());
		jPanel = new JPanel();
		jPanel.setLayout(new GridLayout(1, 2, 5, 5));
		okButton.addActionListener(this);
		jPanel.add(okButton);
		cancelButton.addActionListener(this);
		jPanel.add(cancelButton);
		button.add(jPanel, BorderLayout.EAST);
	}

	public final void loadRow(int row) {
		this.rowIndex = row;
		if (this.rowIndex != -1) {
			this.descArea
					.setText(owner.conditionTable.getValueAt(this.rowIndex, 2)
							.toString());
			this.conditionArea
					.setText(owner.conditionTable.getValueAt(this.rowIndex, 4)
							.toString());
			// Column 3 holds an int from getRGB, so its string form parses back; new Color(int)
			// keeps only the RGB bits.
			int color = Integer.parseInt(owner.conditionTable
					.getValueAt(this.rowIndex, 3).toString());
			selectedColor = new Color(color);
			this.colorPanel.setBackground(selectedColor);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Only the condition is required; an empty description is accepted.
			if (this.conditionArea.getText().length() == 0) {
				JOptionPane.showMessageDialog(this, "条件不允许为空，请输入！");
				return;
			}

			if (editMode == BatchCreateStep2Dialog.addMode) {
				// A new model is built because the array is one row longer: with 3 existing rows
				// the array has 4, rows 0 to 2 are copied cell by cell and row 3 is the new one.
				Object[][] row = new Object[owner.conditionTable.getModel()
						.getRowCount()+1][5];
				for (int i = 0; i < row.length; i++) {
					if (i != row.length - 1) {
						for (int j = 0; j < 5; j++) {
							row[i][j] = owner.conditionTable.getModel().getValueAt(i, j);
						}
					} else {
						row[i][0] = true;
						// The sequence number is the new row count, so the example row gets 4; new
						// rows start enabled.
						row[i][1] = row.length;
						row[i][2] = this.descArea.getText();
						row[i][3] = selectedColor.getRGB();
						row[i][4] = this.conditionArea.getText();
					}
				}

				DefaultTableModel model = new DefaultTableModel(row, new String[] { "启用", "序号", "条件描述", "颜色", "条件" });
				owner.conditionTable.setModel(model);

				// setModel replaced the model, so the owner's column configuration is applied
				// again to the new one.
				owner.configureTable(owner.conditionTable);

			} else {
				// Edit mode leaves columns 0 and 1 untouched; rowIndex must be the row passed to
				// loadRow.
				owner.conditionTable.setValueAt(this.descArea.getText(), rowIndex, 2);
				owner.conditionTable.setValueAt(selectedColor.getRGB(), rowIndex,
						3);
				owner.conditionTable.setValueAt(this.conditionArea.getText(), rowIndex, 4);
			}
			owner.conditionTable.repaint();
			// Hiding a modal dialog ends the blocking setVisible(true) call of whoever opened it.
			this.setVisible(false);
		} else if (e.getSource() == cancelButton) {
			this.setVisible(false);
		}
	}
}
