/*
 * Shows a modal dialog that sets the text of one or more BaseShape items in the list it is given.
 * With exactly one item the field starts with that shape's text; with several items the field
 * starts empty. OK hides the dialog, writes the field's text into every item, enables saving on
 * the PlanDiagramPanel and repaints it. Cancel only hides the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class TextResetDialog extends JDialog implements ActionListener, FocusListener {

	private JPanel contentPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton("确认(O)");
	private JButton cancelButton = new JButton("取消(C)");
	private JLabel label = new JLabel("文本内容：");
	private JTextField textField = new JTextField();
	private ArrayList items;
	private PlanDiagramPanel refreshTarget;
	

	public TextResetDialog(Window owner, PlanDiagramPanel refreshTarget, ArrayList items) {
		super(owner);
		this.items = items;
		this.refreshTarget = refreshTarget;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 300x110 window on the screen: on a 1920x1080 screen it is placed at x 810 and
		// y 485.
		this.setBounds(screenSize.width / 2 - 150, screenSize.height / 2 - 55, 300, 110);
		this.setModal(true);

		this.setLayout(new BorderLayout());
		this.add(contentPanel, BorderLayout.CENTER);
		contentPanel.setBorder(new TitledBorder(""));
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(label, BorderLayout.WEST);
		contentPanel.add(textField, BorderLayout.CENTER);
		textField.setBackground(Color.white);
		textField.addFocusListener(this);

		this.add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BorderLayout());
		southPanel.setBorder(new TitledBorder(""));
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.setLayout(new GridLayout(1, 2, 10, 10));
		buttonPanel.add(okButton);
		okButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(this);

		// An empty list matches neither branch, so the dialog has no title and the field stays
		// empty.
		if (items.size() == 1) {
			this.setTitle("单个组件文本重设");
			BaseShape bs = (BaseShape) items.get(0);
			textField.setText(bs.text);
		}

		if (items.size() > 1) {
			this.setTitle("多个组件文本重设");
			textField.setText("");
		}
	}

	@Override
	public final void focusGained(FocusEvent fe) {
		if (fe.getSource() == textField) {
			// Selects the existing text on focus so that typing replaces it.
			textField.selectAll();
		}
	}

	@Override
	public final void focusLost(FocusEvent fe) {

	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okButton) {
			// The dialog is hidden, not disposed, before the texts are applied.
			this.setVisible(false);
			for (int i = 0; i < items.size(); i++) {
				BaseShape bs = (BaseShape) items.get(i);
				// Every item gets the same text, including an empty string.
				bs.setText(textField.getText());
			}
			// Saving is enabled even when the new text equals the old one.
			refreshTarget.setSaveEnabled(true);
			refreshTarget.repaint();
		}
		if (ae.getSource() == cancelButton) {
			this.setVisible(false);
		}
	}
}
