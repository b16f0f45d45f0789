/*
 * A Swing test frame for TimerMgr.INSTANCE. Two buttons register repeating tasks of 10 and 30
 * seconds and add each returned timer ID to the list. Two other buttons remove the fixed timer IDs
 * 1 and 2 from both the manager and the list. Each task is a MyTimerTask that prints its own
 * sequence number and the current time whenever it fires, and closing the frame exits the JVM.
 */
package com.vellelia.myerp.common.time;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class TestTimerMgr extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Numbers MyTimerTask instances from 0, separately from TimerMgr's timer IDs, which start at
	 * 1; for example, the first click creates task 0 with timer ID 1.
	 */
	private int _taskIDSeed = 0;

	public TestTimerMgr(String title) {
		super(title);

		model = new DefaultListModel();
		list = new JList(model);
		JScrollPane scrollPane = new JScrollPane(list);

		// The layout has two columns (a 100px list column and a button column at preferred width)
		// and eight 20px rows. The scroll pane spans rows 1 to 8 of column 1, and the buttons fill
		// rows 1 to 4 of column 2.
		FormLayout layout = new FormLayout(
				"fill:100px:none,fill:pref:none", // columns
				"fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none"); // rows

		this.setLayout(layout);

		JButton btnAdd1 = new JButton("add timer task 10");
		btnAdd1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int timerID = TimerMgr.INSTANCE.addTimerTask(10, new MyTimerTask(
						_taskIDSeed), true);
				model.addElement(timerID);

				_taskIDSeed++;
			}
		});

		JButton btnAdd2 = new JButton("add timer task 30");
		btnAdd2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int timerID = TimerMgr.INSTANCE.addTimerTask(30, new MyTimerTask(
						_taskIDSeed), true);
				model.addElement(timerID);

				_taskIDSeed++;
			}
		});

		JButton btnRemove1 = new JButton("remove timer task 10");
		btnRemove1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always removes ID 1, whatever the list holds; removeElement(1) autoboxes to
				// Integer 1 and drops the first equal entry, if there is one.
				TimerMgr.INSTANCE.removeTimerTask(1);
				model.removeElement(1);
			}
		});

		JButton btnRemove2 = new JButton("remove timer task 30");
		btnRemove2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimerMgr.INSTANCE.removeTimerTask(2);
				model.removeElement(2);
			}
		});

		this.add(scrollPane, new CellConstraints(1, 1, 1, 8));
		this.add(btnAdd1, new CellConstraints(2, 1, 1, 1));
		this.add(btnAdd2, new CellConstraints(2, 2, 1, 1));
		this.add(btnRemove1, new CellConstraints(2, 3, 1, 1));
		this.add(btnRemove2, new CellConstraints(2, 4, 1, 1));

		this.setSize(400, 300);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);
	}

	class MyTimerTask implements ITimerAction {
		private int _taskID = -1;

		public MyTimerTask(int taskID) {
			_taskID = taskID;
		}

		@Override
		public void doAction() {
			// Called from TimerMgr's timer thread, not the Swing event thread.
			System.out.println("" + _taskID + " " + System.currentTimeMillis());
		}
	}

	private JList list = null;
	DefaultListModel model = null;

	public static void main(String[] args) {
		new TestTimerMgr("Test timer mgr");
	}
}
