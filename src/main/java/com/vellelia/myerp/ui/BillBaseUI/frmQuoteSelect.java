/*
 * Lets the user pick one quote setup of a bill type by double-clicking it in a modal list. The
 * constructor loads the setups for the viewer's "BillTypeID", keeps only those whose status
 * matches the requested one, and shows the dialog, returning once it closes. The choice is then
 * read through getMlQuoteID: the entry's quote ID after a double-click, -1 if the window was
 * closed, or 0 if no setup existed and the dialog was never shown.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.VelleliaERACost.ListItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 引用设置选择
 */
public class frmQuoteSelect extends JDialog {
	private static final long serialVersionUID = 1L;
	private BillMetaTableCollection moTables;
	/**
	 * Number of setups reported by GetQuoteSetup; used as the loop bound over moSetup.
	 */
	private int mlCount;
	private TypeQuoteSetup[] moSetup;
	/**
	 * Requested status; 0 becomes -1, which no entry can match.
	 */
	private int mlQuoteStatus;
	private int mlQuoteID;
	private JList list;
	private JPanel frmPanel;

	public frmQuoteSelect(BillViewer oUIDoc, int lQuoteStatus) throws Throwable {
		super(JOptionPaneEx.getFrameForComponent(oUIDoc.getBillUIForm().getPanel()), true);
		init(oUIDoc, lQuoteStatus);
	}

	private void init(BillViewer oUIDoc, int lQuoteStatus) throws Throwable {

		RefParameter<TypeQuoteSetup[]> oRef = new RefParameter<TypeQuoteSetup[]>();
		// Fills oRef with the setups and returns their count.
		mlCount = mdlBillType.GetQuoteSetup(App.getEnv(oUIDoc), VariantConvertor.toInt(oUIDoc.getValue("BillTypeID")),
				oRef);
		// With no setups the dialog is neither built nor shown, so getMlQuoteID stays 0.
		if (mlCount <= 0) {
			return;
		}
		moSetup = oRef.getValue();
		mlQuoteStatus = lQuoteStatus;
		if (mlQuoteStatus == 0) {
			// -1 fails the > 0 test in initList, leaving the list empty and the title without a
			// suffix.
			mlQuoteStatus = -1;
		}
		this.moTables = BillUIHelp.getBillMetaData().MetaTables;

		initList();
		initPanel();

		setSize(new Dimension(492, 342));
		setContentPane(frmPanel);
		setLocation(200, 100);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window without a choice reports -1.
				setMlQuoteID(-1);
				UnLoad();
			}
		});

		setVisible(true);
	}

	private void initPanel() {
		frmPanel = new JPanel();
		frmPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setSize(492, 342);
		frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 1));
	}

	private void initList() throws Throwable {
		DefaultListModel listModel = new DefaultListModel();
		list = new JList(listModel);
		String sQuoteStatus = "";
		if (this.mlQuoteStatus == 1) {
			sQuoteStatus = "上引";
		} else if (this.mlQuoteStatus == 2) {
			sQuoteStatus = "核销";
		}
		// Status 1 and status 2 each add their own word to the title; any other status adds none.
		setTitle(App.t("查看" + sQuoteStatus));

		for (int i = 0; i < mlCount; i++) {
			TypeQuoteSetup tTypeQuoteSetup = moSetup[i];
			// Only setups whose status equals the requested positive status are listed.
			if (this.mlQuoteStatus > 0 && tTypeQuoteSetup.getQuoteStatus() == this.mlQuoteStatus) {
				String sQuoteDes = tTypeQuoteSetup.getQuoteDes();
				// A non-empty description labels the entry; otherwise the translated caption of
				// the source table is used, and either way the item's value is the quote ID.
				if (sQuoteDes.length() > 0) {
					ListItem<String, Integer> oList = new ListItem<String, Integer>(sQuoteDes,
							tTypeQuoteSetup.getQuoteID());
					listModel.addElement(oList);
				} else {
					ListItem<String, Integer> oList = new ListItem<String, Integer>(
							App.t(moTables.Item(tTypeQuoteSetup.getSourceKey()).Caption),
							tTypeQuoteSetup.getQuoteID());
					listModel.addElement(oList);
				}
			}
		}
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// Only a left-button double-click selects; it stores the ID and closes the
					// dialog, ending the caller's wait.
					if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
						ListItem<String, Integer> oList = (ListItem<String, Integer>) list.getSelectedValue();
						setMlQuoteID(oList.getValue());
						UnLoad();
					}
				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}
			}
		});
	}

	private void setMlQuoteID(int mlQuoteID) {
		this.mlQuoteID = mlQuoteID;
	}

	public int getMlQuoteID() {
		return this.mlQuoteID;
	}

	/**
	 * 关闭窗口
	 */
	public void UnLoad() {
		dispose();
	}
}
