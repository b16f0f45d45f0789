package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal warning with the given text and the choice to continue or not. cancelled stays true
 * unless the user continues.
 */
public final class WarningDialog extends JDialog {
	public boolean cancelled = true;

	public WarningDialog(String message) {
		super((java.awt.Frame) null, App.translate("警告"), true);
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setOpaque(false);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton okButton = new JButton(App.translate("是"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WarningDialog.this.cancelled = false;
				WarningDialog.this.dispose();
			}
		});
		JButton cancelButton = new JButton(App.translate("否"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WarningDialog.this.cancelled = true;
				WarningDialog.this.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(420, 240);
		this.setLocationRelativeTo(null);
	}
}
