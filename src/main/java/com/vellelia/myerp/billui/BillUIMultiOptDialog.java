/*
 * Modal dialog that runs one bill UI operation in batch over the bills of the current list grid.
 * The constructor builds the layout, fills the combo box with the operations marked for
 * multi-processing that the current role may run, counts the target bills, then shows itself
 * modally. executeBatch reloads the target IDs, asks for confirmation, loads each bill into a
 * temporary document and viewer through the middle tier's LoadObject operation, checks that the
 * operation is enabled for it, and runs it. Afterwards the list document is reloaded and its grid
 * refreshed. billIDs, addedOpts and the log area are shared across these steps.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import unnamed.CancelButtonMouseListener;
import unnamed.OkButtonMouseListener;
import unnamed.OptionCaptionItem;

/**
 * 页面的批量操作处理<br>
 * 使用单据设计器里配置且配置开启"批量处理"的操作
 */
public class BillUIMultiOptDialog extends JDialog {
	// 序时簿表格显示的单据信息
	private BillViewer viewer;
	// 待批量处理的单据ID列表（BIll表数据）
	private ArrayList billIDs;
	// 配置开启"批量处理"的操作
	private ArrayList addedOpts;

	// 主面板
	private JPanel contentPanel;
	/**
	 * The first entry is a caption with a null option, meaning nothing is chosen; executeBatch
	 * returns at once on it.
	 */
	private JComboBox optComboBox;
	/**
	 * When ticked, an error on any bill aborts the remaining bills.
	 */
	private JCheckBox stopOnErrorBox;
	private JTextArea logArea;
	private JLabel countLabel;
	private JButton okButton;
	private boolean running;
	private JButton cancelButton;

	/**
	 * Create the dialog.
	 */
	public BillUIMultiOptDialog(BillViewer viewer, String title) throws Throwable {
		super(JOptionPaneEx.getFrameForComponent(viewer.getBillUIForm().getPanel()));
		this.viewer = viewer;

		// optComboBox & Label
		optComboBox = new JComboBox();
		optComboBox.addItem(new OptionCaptionItem(null));

		stopOnErrorBox = new JCheckBox();
		stopOnErrorBox.setText("遇到错误就停止(s)");

		// 正在进行的处理信息
		logArea = new JTextArea();

		// 符合条件的单据个数显示
		countLabel = new JLabel("待处理单据数:");

		contentPanel = new JPanel();
		// Three columns around a 400px centre; rows 2, 4, 6, 8 and 10 hold the option row, a
		// separator, the output area, a separator and the buttons, and only row 6 grows.
		contentPanel.setLayout(new FormLayout("fill:5px:none,fill:400px:none,fill:5px:none",
				"fill:5px:none,fill:25px:none,fill:5px:none,fill:5px:none,fill:5px:none,fill:pref:grow,fill:5px:none,fill:5px:none,fill:5px:none,fill:50px:none,fill:5px:none"));

		JPanel pOption = new JPanel();
		pOption.setLayout(new FormLayout("fill:80px:none,fill:5px:none,fill:pref:grow,fill:5px:none,fill:150px:none",
				"fill:25px:none"));
		pOption.add(new JLabel("执行操作(P)"), new CellConstraints(1, 1, 1, 1));
		pOption.add(optComboBox, new CellConstraints(3, 1, 1, 1));
		pOption.add(stopOnErrorBox, new CellConstraints(5, 1, 1, 1));
		contentPanel.add(pOption, new CellConstraints(2, 2, 1, 1));
		contentPanel.add(new JSeparator(), new CellConstraints(2, 4, 1, 1));

		JPanel pOutput = new JPanel();
		pOutput.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow",
				"fill:25px:none,fill:5px:none,fill:pref:grow"));
		pOutput.add(new JLabel("信息输出:"), new CellConstraints(1, 1, 1, 1));
		pOutput.add(countLabel, new CellConstraints(2, 1, 1, 1));
		pOutput.add(new JScrollPane(logArea), new CellConstraints(1, 3, 2, 1));
		contentPanel.add(pOutput, new CellConstraints(2, 6, 1, 1));
		contentPanel.add(new JSeparator(), new CellConstraints(2, 8, 1, 1));

		JPanel pButton = new JPanel();
		pButton.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:pref:grow",
				"fill:30px:none"));

		okButton = new JButton(App.t("OK"));
		okButton.setPreferredSize(new Dimension(50, 30));
		okButton.setSize(new Dimension(50, 30));
		okButton.addMouseListener(new OkButtonMouseListener(this));
		pButton.add(okButton, new CellConstraints(2, 1, 1, 1));

		cancelButton = new JButton(App.t("Cancel"));
		cancelButton.setPreferredSize(new Dimension(50, 30));
		cancelButton.setSize(new Dimension(50, 30));
		cancelButton.addMouseListener(new CancelButtonMouseListener(this));
		pButton.add(cancelButton, new CellConstraints(4, 1, 1, 1));

		contentPanel.add(pButton, new CellConstraints(2, 10, 1, 1));

		// 载入界面操作到ComboBox
		loadUIOpts();
		if (optComboBox.getItemCount() == 0) {
			appendLog(" ** 没有可用于批量处理的单据界面操作", false);
		}

		// Loads billIDs and shows their count before the dialog appears.
		refreshBillCount();

		setSize(new Dimension(420, 500));
		setContentPane(contentPanel);

		setLocation(200, 100);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// Modal setVisible(true) blocks this constructor until the dialog closes, so all setup
		// must come before it.
		this.setModal(true);
		this.setVisible(true);
	}

	/**
	 * Returns false when no bills were found, leaving the label at 0.
	 */
	private boolean refreshBillCount() {
		boolean bsucc = false;
		if (loadBillIDs(true)) {
			countLabel.setText("待处理单据：" + billIDs.size());
			bsucc = true;
		}
		return bsucc;
	}

	/**
	 * Returns false when the active grid has no rows; otherwise uses the form's selected bill IDs,
	 * or, if none are selected, the BillID of every grid row.
	 */
	private boolean loadBillIDs(boolean bshowMsg) {
		try {
			Vector vBm = viewer.getAllBookmark(viewer.getActiveGrid(), false, false);
			int loop = vBm.size();
			if (loop == 0) {
				if (bshowMsg) {
					appendLog(" ** 当前序时簿上没有单据", true);
				}
				countLabel.setText("待处理单据：" + 0);
				return false;
			}

			// Fallback IDs below are added to the list returned here.
			billIDs = viewer.getBillUIForm().getMultiBillIDs();
			if (billIDs.size() == 0) {
				if (bshowMsg) {
					appendLog(" ** 序时簿上没有选择有效单据", true);
					appendLog(" ** 操作对象自动转为当前序时簿上的所有单据", true);
				}
				Iterator kItr = viewer.getBillDoc().getMetaTable().MetaFields.values().iterator();
				while (kItr.hasNext()) {
					BillMetaField field = (BillMetaField) kItr.next();
					// Only the first field mapped to a BillID column, matched case-insensitively,
					// is read; the loop breaks after it.
					if (field.DBColumnName.equalsIgnoreCase("BillID")) {
						for (int i = 0; i < loop; i++) {
							// Moving the document to each bookmark lets the field read return that
							// row's value, so the document ends on the last row.
							viewer.getBillDoc().setBookmarkAndGridIndex(viewer.getActiveGrid(), (BKBookmark) vBm.get(i));
							int billID = VariantConvertor.toInt(viewer.getBillDoc().GetFieldValueByObject(field));
							// Duplicates are skipped, so two grid rows of the same bill add one
							// ID.
							if (!billIDs.contains(billID)) {
								billIDs.add(billID);
							}
						}
						break;
					}
				}
			}
			countLabel.setText("待处理单据：" + billIDs.size());
			return true;
		} catch (Throwable e) {
			// Rethrows the original Throwable without wrapping it.
			throw sneakyThrow(e);
		}
	}

	private void appendLog(String sLog, boolean newLine) {
		// A new-line entry starts a fresh line unless the log is still empty, so the first entry
		// never begins with a blank line; newLine false continues the current line.
		if (logArea.getText().trim().length() == 0 || !newLine) {
			logArea.append(sLog);
		} else {
			logArea.append("\n" + sLog);
		}
	}

	/** 加载当前单据的界面操作 */
	private boolean loadUIOpts() {
		BillMetaLinkedTable mtbl = viewer.getBillDoc().getMetaTable();
		// The list's meta table refers to the source bill's meta table, whose operations are
		// offered.
		BillMetaLinkedTable mtblParent = mtbl.getMetaTable();
		if (mtblParent == null) {
			appendLog(" ** 当前序时簿配置定义有问题，它没有指定源单据配置", false);
			return false;
		}

		// Workflow operations are added first, then every UI operation key; addUIOpt skips
		// repeats, so an operation found in both appears once, in workflow order.
		Iterator iWfs = mtblParent.MetaWorkFlow.values().iterator();
		while (iWfs.hasNext()) {
			BillMetaWorkFlowItem wi = (BillMetaWorkFlowItem) iWfs.next();
			BillMetaUIOpt uiopt = mtblParent.getUIOpt(wi.OptKey);
			if (uiopt.MultiAllow) {
				addUIOpt(uiopt);
			}
		}

		List optKeys = mtblParent.getUIOptKeys();
		for (int i = 0; i < optKeys.size(); i++) {
			BillMetaUIOpt bmuo = mtblParent.getUIOpt((String) optKeys.get(i));
			if (bmuo == null) {
				continue;
			}
			if (bmuo.MultiAllow) {
				addUIOpt(bmuo);
			}
		}

		return true;
	}

	private void addUIOpt(BillMetaUIOpt uiopt) {
		// The first call replaces the combo contents with the caption entry and creates the list
		// of added options.
		if (addedOpts == null) {
			optComboBox.removeAllItems();
			optComboBox.addItem(new OptionCaptionItem(null));
			addedOpts = new ArrayList();
		}
		if (addedOpts.contains(uiopt)) {
			return;
		}
		Env env = App.getEnv(viewer);
		BillMetaLinkedTable mtbl = viewer.getBillDoc().getMetaTable().getMetaTable();
		BillMetaData bmd = BillUIHelp.getBillMetaData();
		// The normal entry is added only if the role holds the right for the operation key on the
		// source bill.
		if (CRights.hasOperationRight(env, App.getMetaRight(env, bmd.MergeRoleRights), mtbl.Key, uiopt.getKey(),
				bmd.MergeRoleRights, env.getRoleID())) {
			optComboBox.addItem(new OptionCaptionItem(uiopt));
			addedOpts.add(uiopt);
		}
		// Reserve-capable operations get a second entry, checked against the key with "-R"
		// appended.
		if (uiopt.CanBeReserve) {
			if (CRights.hasOperationRight(env, App.getMetaRight(env, bmd.MergeRoleRights), mtbl.Key,
					uiopt.getKey() + "-R", bmd.MergeRoleRights, env.getRoleID())) {
				optComboBox.addItem(new OptionCaptionItem(uiopt, true));
			}
		}
	}

	public void executeBatch() {
		try {
			// Reloads the targets so selection changes made since opening are used.
			if (!loadBillIDs(true)) {
				return;
			}
			BillMetaUIOpt uiopt = ((OptionCaptionItem) optComboBox.getSelectedItem()).option;
			if (uiopt == null) {
				return;
			}

			// Reserve entries run under the key plus "-R", so option key X chosen as reserve runs
			// "X-R".
			String optKey = ((OptionCaptionItem) optComboBox.getSelectedItem()).option == null ? ""
					: ((OptionCaptionItem) optComboBox.getSelectedItem()).reserve
							? ((OptionCaptionItem) optComboBox.getSelectedItem()).option.getKey() + "-R"
							: ((OptionCaptionItem) optComboBox.getSelectedItem()).option.getKey();
			boolean isReserve = ((OptionCaptionItem) optComboBox.getSelectedItem()).reserve;
			int choice = JOptionPaneEx.showConfirmDialog(this,
					"您确信要执行 " + optComboBox.getSelectedItem().toString() + "的批量操作吗?", "提示",
					JOptionPane.YES_NO_OPTION);
			// Any answer other than No or closing the dialog counts as confirmation.
			if (choice != JOptionPane.NO_OPTION && choice != JOptionPane.CLOSED_OPTION) {
				running = true;
				appendLog("===批量处理开始===", true);
				// Both buttons stay disabled while bills are processed and are re-enabled after
				// success or failure.
				okButton.setEnabled(false);
				cancelButton.setEnabled(false);
				int size = (billIDs != null) ? billIDs.size() : 0;
				BillMetaLinkedTable mtbl = viewer.getBillDoc().getMetaTable().getMetaTable();
				Env env = App.getEnv(viewer);
				// One temporary document and viewer are reused for every bill; the viewer copies
				// the list viewer's UI variables.
				final BillDocument tmpDoc = new BillDocument(env, mtbl);

				final BillViewer billViewer = new BillViewer(viewer.getInstanceViewerMgr(), tmpDoc);
				billViewer.getUIVariable().putAll(viewer.getUIVariable());
				try {
					String docData = null;
					String specFilter = "BillID=";
					for (int i = 0; i < size; i++) {
						try {
						// The filter "BillID=<id>" is serialized with the document, sent to the
						// middle tier's LoadObject, and the returned string is loaded back against
						// the parent metadata.
						tmpDoc.setFilter(specFilter + billIDs.get(i));
						docData = tmpDoc.saveToStr();
						docData = BillMidLib.MBillContext_MidSubOperation(docData, "LoadObject", env);
						tmpDoc.loadFromStr(mtbl.getParentMetaData(), docData);
						billViewer.setBillDoc(tmpDoc);

						billViewer.showBill(true, true);
						billViewer.setMbShowed(true);
						appendLog("载入单据...", true);
						// The bill number is logged only when the bill has a "No" field.
						if (tmpDoc.getMetaTable().MetaFields.exists("No")) {
							appendLog(tmpDoc.GetFieldValueByKey("No") + "完成", false);
						} else {
							appendLog("完成", false);
						}
						// A bill whose state does not allow the operation is logged and skipped,
						// and the loop moves on.
						if (!ModUICommon.checkOptEnable(uiopt, tmpDoc, isReserve, viewer, billViewer, null)) {
							appendLog(" ** 单据状态不符合操作条件", true);
							running = false;
						} else {
							appendLog(" 执行" + optComboBox.getSelectedItem() + "操作...", true);

							// ResultCode is set to 1 before each operation.
							tmpDoc.ResultCode = 1;
							billViewer.UIOperation(optKey, false, true);
							appendLog(" 完成", false);
							// Clears the temporary form before the next bill is loaded.
							billViewer.resetBillForm();
						}
						} catch (Throwable ex) {
							// With stop-on-error ticked the error goes to the outer catch, ending
							// the loop and skipping the list reload; otherwise its message is
							// logged and the next bill is processed.
							if (stopOnErrorBox.isSelected()) {
								throw ex;
							}
							appendLog(" " + ex.getMessage(), true);
						}
					}
					// After the last bill the temporary viewer is closed, the list document is
					// reloaded from the middle tier, its grid refreshed and the targets recounted
					// without messages.
					billViewer.doCloseOpt();
					appendLog("===批量处理结束===", true);
					docData = viewer.getBillDoc().saveToStr();
					docData = BillMidLib.MBillContext_MidSubOperation(docData, "LoadObject", env);
					viewer.getBillDoc().loadFromStr(mtbl.getParentMetaData(), docData);
					viewer.getBillUIForm().gridRefresh(true);
					loadBillIDs(false);
				} catch (Throwable e) {
					running = false;
					appendLog(" " + e.getMessage(), true);
				}
				okButton.setEnabled(true);
				cancelButton.setEnabled(true);
				repaint();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows the given exception unchanged, without wrapping checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
		// return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
