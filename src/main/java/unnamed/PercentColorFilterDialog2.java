package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog that adds one row to the percent colour filter table of its owner: the row is
 * enabled, numbered after the last row, and holds the smaller and larger value, the colour as a
 * decimal RGB integer and "是" or "否" for full fill.
 */
public final class PercentColorFilterDialog2 extends JDialog implements ActionListener {
	private PercentColorFilterDialog owner;
	private JTextField minField = new JTextField();
	private JTextField maxField = new JTextField();
	private JButton colorButton = new JButton("选择");
	private JComboBox fillCombo = new JComboBox(new Object[] { "是", "否" });
	private JButton okButton = new JButton("确定(O)");
	private JButton cancelButton = new JButton("取消(C)");
	private Color color = Color.red;

	public PercentColorFilterDialog2(PercentColorFilterDialog owner) {
		super(owner);
		this.owner = owner;
		this.setTitle("添加百分比颜色");
		this.setResizable(false);
		this.setModal(true);
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setBounds(screenSize.width / 2 - 150, screenSize.height / 2 - 90, 300, 180);

		this.setLayout(new BorderLayout());
		final JPanel centerPanel = new JPanel(new GridLayout(4, 2, 5, 5));
		centerPanel.setBorder(new TitledBorder(""));
		centerPanel.add(new JLabel("较小值"));
		centerPanel.add(this.minField);
		centerPanel.add(new JLabel("较大值"));
		centerPanel.add(this.maxField);
		centerPanel.add(new JLabel("百分比颜色"));
		this.colorButton.setBackground(this.color);
		this.colorButton.addActionListener(this);
		centerPanel.add(this.colorButton);
		centerPanel.add(new JLabel("完全填充"));
		centerPanel.add(this.fillCombo);
		this.add(centerPanel, "Center");

		final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		this.okButton.setMnemonic(KeyEvent.VK_O);
		this.okButton.addActionListener(this);
		buttonPanel.add(this.okButton);
		this.cancelButton.setMnemonic(KeyEvent.VK_C);
		this.cancelButton.addActionListener(this);
		buttonPanel.add(this.cancelButton);
		final JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(buttonPanel, "East");
		this.add(southPanel, "South");
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (event.getSource() == this.colorButton) {
			final Color chosen = JColorChooser.showDialog(this, "百分比颜色", this.color);
			if (chosen != null) {
				this.color = chosen;
				this.colorButton.setBackground(chosen);
			}
		} else if (event.getSource() == this.okButton) {
			final String min = this.minField.getText().trim();
			final String max = this.maxField.getText().trim();
			// Both bounds must be numbers.
			try {
				Double.parseDouble(min);
				Double.parseDouble(max);
			} catch (final NumberFormatException e) {
				JOptionPane.showMessageDialog(this, "较小值和较大值必须是数字！");
				return;
			}
			final DefaultTableModel model = (DefaultTableModel) this.owner.table.getModel();
			model.addRow(new Object[] { Boolean.TRUE, model.getRowCount(), min, max,
					String.valueOf(this.color.getRGB() & 0xFFFFFF), this.fillCombo.getSelectedItem() });
			this.dispose();
		} else if (event.getSource() == this.cancelButton) {
			this.dispose();
		}
	}
}
