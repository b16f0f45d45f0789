/*
 * Shows a modal table of when a bill was printed and by which operator, newest first. The
 * constructor builds the table, loads rows from the bill's print history when the viewer's "ID" is
 * positive, and then shows the dialog, so it returns only after the window is closed.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 打印信息
 * 
 */
public class frmPrintInfo extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until the window close button sets it to false.
	 */
	private Boolean showPrintInfo;
	private JTable table;
	private DefaultTableModel tableModel;
	private JPanel frmPanel;

	public frmPrintInfo(BillViewer oUIDoc) throws Throwable {
		super(JOptionPaneEx.getFrameForComponent(oUIDoc.getBillUIForm().getPanel()), true);
		init(oUIDoc);
	}

	public Boolean getShowPrintInfo() {
		return this.showPrintInfo;
	}

	private void init(BillViewer oUIDoc) throws Throwable {
		initTable();
		initPanel();
		// 添加打印信息
		int lBillID = VariantConvertor.toInt(oUIDoc.getValue("ID"));
		// Bills with an ID of 0 or less get an empty table.
		if (lBillID > 0) {
			String sSQL = "SELECT P.PRINTTIME,O.Code,O.Name from CP_BILLPRINTTIMES P JOIN GP_OPERATOR O ON P.PRINTBYID =O.ID"
					+ " WHERE P.BILLID=" + lBillID + " ORDER BY P.PRINTTIME DESC";
			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
			int lCount = oRst.bkSize();
			if (lCount > 0) {
				// Rows are read by count starting from the first, using 1-based column indexes:
				// print time, operator code, operator name.
				oRst.bkFirst();
				for (int i = 0; i < lCount; i++) {
					// Code and name are joined with no separator, e.g. "A01" and "Admin" give
					// "A01Admin".
					Object[] rowData = { oRst.bkGetDate(1), oRst.bkGetString(2) + "" + oRst.bkGetString(3) }; 
					tableModel.addRow(rowData);
					oRst.bkNext();
				}
			}
		}

		setSize(new Dimension(492, 342));
		setContentPane(frmPanel);
		setLocation(200, 100);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				showPrintInfo = false;
				UnLoad();
			}
		});

		// Modal, so this blocks inside the constructor until the dialog is disposed.
		setVisible(true);
	}

	private void initPanel() {
		frmPanel = new JPanel();
		frmPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setSize(492, 342);
		frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 1));
	}

	private void initTable() throws Throwable {
		tableModel = new DefaultTableModel();
		table = new JTable(tableModel);
		setTitle(App.t("打印信息"));
		tableModel.addColumn(App.t("打印时间"));
		tableModel.addColumn(App.t("操作员"));
	}

	/**
	 * 关闭窗口
	 */
	public void UnLoad() {
		dispose();
	}
}
