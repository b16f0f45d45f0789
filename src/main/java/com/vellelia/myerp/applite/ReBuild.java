/*
 * Lists configuration file keys, lowercased and sorted regardless of case, in a modal dialog; OK
 * reloads the chosen key through BillUIHelp.reLoadByTablename, and REFRESH reads the keys again.
 * getJDialog builds the dialog once and keeps it in a static field shared by every ReBuild
 * instance, while the list and buttons belong to the instance; each getter creates its component
 * on first call. refresh writes to tblList directly, so getJList must have run first.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ReBuild {
	/**
	 * Static, so the first instance to call getJDialog creates the dialog and all later calls,
	 * from any instance, return that one.
	 */
	private static JDialog jDialog = null;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;
	private JList tblList = null;
	private JButton okBt = null;
	private JButton refreshBt = null;

	public JDialog getJDialog() {
		if (jDialog == null) {
			try {
				// Any Throwable during setup is printed; if the constructor itself fails, jDialog
				// stays null, null is returned, and the next call tries again.
				jDialog = new JCentererDialog((Frame) null,
						"重构", true);
				jDialog.setSize(new Dimension(342, 311));
				jDialog.setResizable(false);
				jDialog.setContentPane(getJContentPane());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return jDialog;
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// With no layout manager, each child is placed by its own setBounds: the list on the
			// left and the two buttons stacked at x 245.
			jContentPane.setLayout(null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getOkBt(), null);
			jContentPane.add(getRefreshBt(), null);
		}
		return jContentPane;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(3, 1, 230, 264));
			jScrollPane.setViewportView(getJList());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jList
	 * 
	 * @return javax.swing.JList
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private JList getJList() {
		if (tblList == null) {
			tblList = new JList();
			DefaultListModel listModel = geModelFromDir();
			tblList.setModel(listModel);
			tblList.setEnabled(true);
		}
		return tblList;
	}
	@SuppressWarnings({"unchecked","rawtypes"})
	public void refresh() {
		
		DefaultListModel listModel = geModelFromDir();
		tblList.setModel(listModel);
	}

	/**
	 * This method initializes okBt
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkBt() {
		if (okBt == null) {
			okBt = new JButton();
			okBt.setBounds(new Rectangle(245, 16, 78, 28));
			okBt.setText("OK");
			okBt.addActionListener(new ActionListener() {
				@SuppressWarnings("rawtypes")
				public void actionPerformed(ActionEvent e) {
					int index = tblList.getSelectedIndex();
					// -1 means no list entry is selected.
					if (index == -1) {
						JOptionPaneEx.showMessageDialog(ReBuild.jDialog, 
								"请选择一个key");
					} else {
						DefaultListModel jListModel = (DefaultListModel) tblList
								.getModel();
						// The key is the lowercased text shown in the list, so reLoadByTablename
						// receives it in lowercase.
						String key = jListModel.get(index).toString();
						BillUIHelp.reLoadByTablename(key);
					}
					// The dialog is disposed in both branches, so pressing OK with nothing
					// selected shows the message and still closes.
					jDialog.dispose();
				}
			});
		}
		return okBt;
	}

	/**
	 * This method initializes refreshBt
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRefreshBt() {
		if (refreshBt == null) {
			refreshBt = new JButton();
			refreshBt.setBounds(new Rectangle(245, 46, 78, 28));
			refreshBt.setText("REFRESH");
			refreshBt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refresh();
				}
			});
		}
		return refreshBt;
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	private DefaultListModel geModelFromDir() {
		DefaultListModel mod = new DefaultListModel();

		List<String> list = BillUIHelp.getConfigFileKeys();

		// Sorts the returned key list in place by lowercased text, for example Order and item
		// become item, Order.
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				// Concatenating with "" turns a null entry into the text null instead of throwing.
				return ("" + o1).toLowerCase().compareTo(("" + o2).toLowerCase());
			}
		});

		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			Object o = (String) itr.next() ;
			mod.addElement(("" + o).toLowerCase());
		}

		return mod;
	}
}
