/*
 * Shows a borderless modal progress window with a message label, a 0 to 100 percent bar and a
 * cancel button; a long task updates it through the IProgressDialog methods. The task sets a total
 * with setDataCount, then advances with setCurrDataIndex or currDataIncrease, which turn the index
 * into a percentage. It must poll checkCancel, because the button only sets a flag, and it calls
 * finished to show 100 percent and hide the window.
 */
package com.vellelia.myerp.billui.io;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JProgressDialog extends JDialog implements IProgressDialog {
	
	private static final long serialVersionUID = 1L;
	private JPanel mainPanel = null;
	private JLabel lab = null;
	private boolean isStop = false;
	private JProgressBar progress = null;
	
	private int dataCount = 0;
	private int currDataIndex = 0;
	
	/**
	 * Set by the cancel button and never cleared in this class, so once the button is pressed
	 * checkCancel keeps returning true for this dialog.
	 */
	private boolean isCancel = false;
	
	public JProgressDialog(){
		init();
	}

	private void init(){
		setUndecorated(true);	// 获得一个没有任何装饰（包括标题边框）的对话框
		initPanel();
		setSize(new Dimension(500, 150));
		setLocation(400, 400);
		
		setContentPane(mainPanel);
		setResizable(false);
		// Because the dialog is modal, setVisible(true) blocks the thread that shows it until
		// finished hides it, so progress calls come from another thread.
		setModal(true);
	}
	
	private void initPanel(){
		mainPanel = new JPanel();
		// Column 2 (480 px) holds the label in row 2, the bar in row 4 and the buttons in row 6;
		// the other columns and rows are spacing.
		mainPanel.setLayout(new FormLayout("fill:5px:none,fill:480px:none,fill:5px:none",
				"fill:5px:none,fill:35px:none,fill:5px:none,fill:30px:none,fill:5px:none,fill:35px:none,fill:10px:none"));
		mainPanel.setBorder(new TitledBorder(new EtchedBorder(),"请稍候"));
		
		mainPanel.add(getLab(), new CellConstraints(2, 2, 1, 1));
		mainPanel.add(getButtonPane(), new CellConstraints(2, 6, 1, 1));
		mainPanel.add(getProgress(), new CellConstraints(2, 4, 1, 1));
	}
	
	private JProgressBar getProgress(){
		if (progress == null) {
			progress = new JProgressBar();
			progress.setMaximum(100);
			progress.setMinimum(0);
			progress.setValue(0);
			progress.setPreferredSize(new Dimension(480, 30));
			progress.setStringPainted(true);
		}
		// Runs on every call, so each fetch of the bar resets it to 0.
		initProgress();
		return progress;
	}
	private void initProgress(){
		progress.setValue(0);
	}
	
	private JLabel getLab(){
		if (lab == null) {
			lab = new JLabel();
		}
		return lab;
	}
	@Override
	public void setLabInfo(String info){
		// Relies on lab, which the constructor creates through initPanel.
		lab.setText(info + " 请稍候···");
	}
	
	private JPanel getButtonPane(){
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FormLayout("fill:pref:grow,fill:60px:none",
				"fill:35px:none"));
		buttonPane.add(getCancelBtn(), new CellConstraints(2, 1, 1, 1));
		return buttonPane;
	}
	
	private JButton getCancelBtn(){
		JButton cancelBtn = new JButton("取消");
		cancelBtn.setPreferredSize(new Dimension(60, 30));
		cancelBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				isCancel = true;
			}
		});
		
		return cancelBtn;
	}
	
	private void setPos(){
		// Integer percentage of the processed count, so 3 of 8 gives 37. dataCount must be set to
		// a positive value first, because zero throws ArithmeticException.
		int value = currDataIndex * 100 / dataCount;
		progress.setValue(value);
	}

	@Override
	public void finished() {
		progress.setValue(100);
		isStop = false;
		
		try {
			// Sleeps half a second on the calling thread so the full bar can be seen before the
			// window hides.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		this.setVisible(false);
	}

	@Override
	public void setDataCount(int number) {
		dataCount = number;
	}

	@Override
	public void setCurrDataIndex(int index) {
		currDataIndex = index;
		setPos();
	}

	@Override
	public void setIsStop(boolean stop) {
		isStop = stop;
	}

	@Override
	public boolean checkCancel() {
		return isCancel;
	}

	@Override
	public void currDataIncrease() {
		currDataIndex++;
		setPos();
	}

	@Override
	public void setPos(int pos) {
		progress.setValue(pos);
	}

}
