/*
 * Lets the user reorder the semicolon-separated field keys stored in a bill viewer's "ColKeys"
 * value. Action reads and splits that value into list items, labelled with field captions when a
 * known bill key is given, and then shows the modal dialog, which blocks until it is disposed. The
 * up and down buttons swap the selected item with its neighbour. OK joins the item values back
 * with ';' and writes them to the same viewer before closing, while Cancel or the window close
 * button drop the new order.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.VelleliaERACost.ListItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 行字段排序
 * 
 */
public class frmGridFldSort extends JDialog {
	private static final long serialVersionUID = 1L;
	private JList lvwFlds;
	private DefaultListModel listModel;
	private JButton cmdUp;
	private JButton cmdDown;
	private JButton cmdOK;
	private JButton cmdCancel;
	private JPanel frmPanel;
	/**
	 * Viewer whose "ColKeys" value is read by Action and written back by cmdOK_Click; Action
	 * replaces the one set by the constructor.
	 */
	private BillViewer moOriginalDoc;// 单据
	/**
	 * Holds the raw "ColKeys" string while loading and is rebuilt from the list order on OK.
	 */
	private String msColKeysTemp; // 字段

	public frmGridFldSort(BillViewer oUIDoc) throws Throwable {
		// The dialog is modal, so the later setVisible(true) in Action blocks the caller until
		// UnLoad disposes it.
		super(JOptionPaneEx.getFrameForComponent(oUIDoc.getBillUIForm().getPanel()), true);
		init(oUIDoc);
	}

	private void init(BillViewer oUIDoc) throws Throwable {
		moOriginalDoc = oUIDoc;
		initList();
		initButton();
		initPanel();

		setSize(new Dimension(492, 342));
		setContentPane(frmPanel);
		setLocation(200, 100);
		// Kept hidden here so the list can be filled first; Action makes it visible.
		setVisible(false);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				UnLoad();
			}
		});
	}

	private void initList() throws Throwable {
		listModel = new DefaultListModel();
		lvwFlds = new JList(listModel);
	}

	private void initButton() throws Throwable {
		// 【上移】按钮
		cmdUp = new JButton();
		cmdUp.setText("上移(&U)");
		cmdUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cmdUp_Click();
				} catch (Throwable t) {
					App.showErrorBox(t);
				}
			}
		});

		// 【下移】按钮
		cmdDown = new JButton();
		cmdDown.setText("下移(&X)");
		cmdDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cmdDown_Click();
				} catch (Throwable t) {
					App.showErrorBox(t);
				}
			}
		});

		// 【确定】按钮
		cmdOK = new JButton();
		cmdOK.setText("确定(&O)");
		cmdOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cmdOK_Click();
				} catch (Throwable t) {
					App.showErrorBox(t);
				}
			}
		});

		// 【取消】按钮
		cmdCancel = new JButton();
		cmdCancel.setText("取消(&C)");
		cmdCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					UnLoad();
				} catch (Throwable t) {
					App.showErrorBox(t);
				}
			}
		});

	}

	private void initPanel() {
		frmPanel = new JPanel();
		// 设置表单大小
		FormLayout panelLayout = new FormLayout("fill:350px:none,fill:30px:none,fill:90px:none",
				"fill:45px:none,fill:200px:none,fill:45px:none");
		// Three columns (350px list, 30px gap, 90px buttons) by three rows (45, 200, 45px); the
		// list spans every row of column 1, the move buttons sit in row 1 of column 3 and
		// OK/Cancel in row 3.
		frmPanel.setLayout(panelLayout);
		JScrollPane scrollPane = new JScrollPane(lvwFlds);
		scrollPane.setSize(492, 342);
		frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 3));

		JPanel upPanel = new JPanel();
		GridLayout upLayout = new GridLayout(2, 1);
		upPanel.setLayout(upLayout);
		upPanel.add(cmdUp);
		upPanel.add(cmdDown);

		JPanel downPanel = new JPanel();
		GridLayout downLayout = new GridLayout(2, 1);
		downPanel.setLayout(downLayout);
		downPanel.add(cmdOK);
		downPanel.add(cmdCancel);

		frmPanel.add(upPanel, new CellConstraints(3, 1, 1, 1));
		frmPanel.add(downPanel, new CellConstraints(3, 3, 1, 1));
	}

	/**
	 * 关闭窗口
	 */
	public void UnLoad() {
		dispose();
	}

	public Boolean Action(BillViewer oUIDoc) throws Throwable {
		// An empty bill key skips the caption lookup, so items show bare keys.
		return Action(oUIDoc, "");
	}

	/**
	 * Returns true after the dialog closes, whether the user pressed OK or cancelled; errors are
	 * rethrown unchanged.
	 */
	public Boolean Action(BillViewer oUIDoc, String sBillKey) throws Throwable {
		try {
			moOriginalDoc = oUIDoc;
			msColKeysTemp = VariantConvertor.toString(oUIDoc.getValue("ColKeys"));
			String[] asColKeys = StringUtil.split(msColKeysTemp, ";");
			Boolean bHasBill = false;

			BillMetaLinkedTable oMetaTable = null;
			// Captions are used only when the key names a table in the bill metadata; otherwise
			// each item's text and value are both the key.
			if (sBillKey.length() > 0 && BillUIHelp.getBillMetaData().MetaTables.exists(sBillKey)) {
				oMetaTable = BillUIHelp.getMetaTable(sBillKey);
				bHasBill = true;
			}
			for (int l = 0; l < asColKeys.length; l++) {
				ListItem<String, String> oList;
				if (bHasBill) {
					// 有单据时显示字段标题
					String sCaption = oMetaTable.MetaFields.Item(asColKeys[l]).Caption + "("
							+ asColKeys[l] + ")";
					// Example: key "Qty" with caption "Quantity" is shown as "Quantity(Qty)" while
					// its value stays "Qty", so saving writes keys, not captions.
					oList = new ListItem<String, String>(sCaption, asColKeys[l]);
				} else {
					oList = new ListItem<String, String>(asColKeys[l], asColKeys[l]);
				}
				listModel.addElement(oList);
			}
			setVisible(true);
		} catch (Throwable t) {
			throw t;
		}
		return true;
	}

	private void cmdUp_Click() {
		if (listModel.getSize() < 1) {
			return;
		}
		ListViewUp();
	}

	private void cmdDown_Click() {
		if (listModel.getSize() < 1) {
			return;
		}
		ListViewDown();
	}

	private void ListViewDown() {
		int iIndex = lvwFlds.getSelectedIndex();
		// No move when nothing is selected (-1) or the last item is selected.
		if (iIndex == listModel.getSize() - 1 || iIndex < 0) {
			return;
		}
		ListItem<String, String> oList;
		ListItem<String, String> oldList;
		oList = (ListItem<String, String>) listModel.getElementAt(iIndex);
		oldList = (ListItem<String, String>) listModel.getElementAt(iIndex + 1);
		// Swaps the two neighbours and moves the selection with the item, so repeated clicks keep
		// moving the same field; e.g. the item at index 2 goes to 3.
		listModel.setElementAt(oldList, iIndex);
		listModel.setElementAt(oList, iIndex + 1);
		lvwFlds.setSelectedIndex(iIndex + 1);
	}

	private void ListViewUp() {
		int iIndex = lvwFlds.getSelectedIndex();
		// Index 0 cannot move up and -1 means no selection.
		if (iIndex <= 0) {
			return;
		}
		ListItem<String, String> oList;
		ListItem<String, String> oldList;
		oList = (ListItem<String, String>) listModel.getElementAt(iIndex);
		oldList = (ListItem<String, String>) listModel.getElementAt(iIndex - 1);
		listModel.setElementAt(oldList, iIndex);
		listModel.setElementAt(oList, iIndex - 1);
		lvwFlds.setSelectedIndex(iIndex - 1);
	}

	private void cmdOK_Click() throws Throwable {
		try {
			msColKeysTemp = "";
			if (listModel.getSize() == 0) {
				UnLoad();
			}
			for (int i = 0; i < listModel.getSize(); i++) {
				ListItem<String, String> oList;
				oList = (ListItem<String, String>) listModel.getElementAt(i);

				// Each key is followed by ';', so keys A, B, C give "A;B;C;".
				msColKeysTemp = msColKeysTemp + oList.getValue() + ";";
			}

			// Keeping one character fewer than the length removes the trailing separator, giving
			// "A;B;C".
			msColKeysTemp = StringUtil.left(msColKeysTemp, msColKeysTemp.length() - 1);
			// Writes to the viewer passed to Action; the dialog then closes.
			moOriginalDoc.setValue("ColKeys", msColKeysTemp);
			UnLoad();
		} catch (Throwable t) {
			throw t;
		}
	}
}
