/*
 * Shows a modal message dialog that counts down once per second and hides itself when the count
 * reaches zero. The constructor centres a fixed 400×170 window and puts a read-only text area in
 * the middle cell of the form layout. showMes writes the first text, starts a Swing timer and then
 * shows the dialog. Each timer tick calls actionPerformed, which rewrites the text with one second
 * fewer.
 */
package com.vellelia.myerp.billui.bpm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**倒计时后自动关闭的提示信息窗口**/
public class AtuoCloseMesDeploy extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int width = 400;

	private static final int height = 170;

	private Timer timer = null;

	/**
	 * Seconds left; it starts at autoCloseSecond and is decremented before each redisplay.
	 */
	private int count;

	private int autoCloseSecond;

	private JTextArea counter = new JTextArea();

	private String mes;

	public AtuoCloseMesDeploy(String mes, int autoCloseSecond) {
		super((Frame) null, "信息", true);
		this.setSize(width, height);

		// 显示在屏幕中间
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(screenSize.width / 2 - width / 2,
				screenSize.height / 2 - height / 2);

		// 不能改变大小
		setResizable(false);

		// 没有背景
		setBackground(null);

		this.mes = mes;
		this.autoCloseSecond = autoCloseSecond;
		this.count = this.autoCloseSecond;

		Font font24 = new Font("楷体", Font.PLAIN, 24);
		counter.setFont(font24);
		counter.setEditable(false);
		counter.setBackground(null);

		// 布局定位
		FormLayout layout = new FormLayout("20px,fill:100px:grow,20px",
				"20px,fill:20px:grow,20px");
		this.setLayout(layout);

		this.add(counter, new CellConstraints(2, 2, 1, 1));
	}

	/*
	 * 显示时间倒计时
	 */
	public void showMes() {

		counter.setText(mes + " " + autoCloseSecond + "秒后自动关闭。");

		// 构造 Timer 并启动计时器
		timer = new Timer(1000, this);
		// The timer has to start before setVisible, because showing a modal dialog blocks this
		// call until the dialog is hidden.
		timer.start();

		// 显示窗口
		setVisible(true);

	}

	@Override
	public void actionPerformed(ActionEvent event) {

		counter.setText(mes + " " + (--count) + "秒后自动关闭。");

		// With autoCloseSecond 3 the ticks show 2, 1 and 0, and the third tick hides the dialog,
		// which releases the caller blocked in showMes.
		if (count == 0) {

			setVisible(false);

			timer.stop();

		}
	}
}
