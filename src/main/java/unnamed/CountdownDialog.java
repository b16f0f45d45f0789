/*
 * Modal message dialog that counts down once a second and hides itself when the count reaches
 * zero. showWithCountdown starts the timer before setVisible(true), because a modal setVisible
 * blocks until the dialog is hidden. The Swing timer fires on the event thread and drives
 * actionPerformed.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * 倒计时关闭的对话框
 */
public final class CountdownDialog extends javax.swing.JDialog implements java.awt.event.ActionListener {

	private javax.swing.Timer countdownTimer = null;

	private int second;

	private int totalSecond;

	private javax.swing.JTextArea textArea = new javax.swing.JTextArea();

	private String text;

	public CountdownDialog(String text, int totalSecond) {
		super((java.awt.Frame) null, "信息", true);
		this.setSize(400, 170);
		java.awt.Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 400 by 170 window by offsetting half its size, 200 and 85, from the screen
		// midpoint.
		this.setLocation(dm.width / 2 - 200, dm.height / 2 - 85);
		this.setResizable(false);
		this.setBackground(null);
		this.text = text;
		this.totalSecond = totalSecond;
		this.second = totalSecond;
		Font font = new Font("楷体", Font.PLAIN, 24);
		textArea.setFont(font);
		textArea.setEditable(false);
		textArea.setBackground(null);
		FormLayout layout = new FormLayout("20px,fill:100px:grow,20px", "20px,fill:20px:grow,20px");
		this.setLayout(layout);
		this.add(textArea, new CellConstraints(2, 2, 1, 1));
	}

	public final void showWithCountdown() {
		textArea.setText(text + " " + totalSecond + "秒后自动关闭。");
		this.countdownTimer = new javax.swing.Timer(1000, this);
		this.countdownTimer.start();
		this.setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Starting from 3, the ticks show 2, 1 and 0, and the third tick hides the dialog and
		// stops the timer.
		int remaining = --this.second;
		textArea.setText(text + " " + remaining + "秒后自动关闭。");
		if (this.second == 0) {
			this.setVisible(false);
			this.countdownTimer.stop();
		}
	}

}
