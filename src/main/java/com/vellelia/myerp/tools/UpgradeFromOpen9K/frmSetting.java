/*
 * Presents a modal Swing dialog that collects connection settings for a source database, lists its
 * corporations, and lets the user pick which dictionaries and balances to migrate. It then drives
 * the migration through the modUpgradeGL and modUpgradeBiz helpers. connect() opens the source
 * database through modDBFunction and fills the corporation combo via setCorpCmd(). Pressing OK
 * calls commit(), which copies every widget into fields with setUIVariants() and then runs each
 * selected import in a fixed order, logging each outcome to the console and a log file. main()
 * must log in through AppLogin() first, because commit() uses the global environment and the
 * viewer manager that login provides.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/*
 * 参数设定
 */
public class frmSetting extends JCentererDialog implements ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Viewer manager handed to the balance imports in commit(); the OK handler passes this field,
	 * not the static g_viewerMgr.
	 */
	private IBillViewerMgr _viewerMgr = null;

	/**
	 * Builds four stacked panels (connection settings, dictionary choices, other data, buttons) in
	 * FormLayout grids and wires the buttons. The third super argument makes the dialog modal, so
	 * setVisible blocks the caller until the dialog is disposed.
	 */
	public frmSetting(java.awt.Frame parent, IBillViewerMgr viewerMgr) {
		super(parent, gsFrameTitle, true);
		_viewerMgr = viewerMgr;

		JPanel panel01 = new JPanel();// Open9000数据库连接参数
		FormLayout layout01 = null;
		// Three columns: a fixed 140px label column, a growing field column, and a 60px column
		// used only by the connect button. There are six 20px rows, one per setting.
		layout01 = new FormLayout(
				"fill:140px:none,fill:pref:grow,fill:60px:none",
				"fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none,fill:20px:none");
		Border etched = BorderFactory.createEtchedBorder();
		TitledBorder titled = BorderFactory.createTitledBorder(etched,
				"设置Open9000产品相关参数");
		panel01.setLayout(layout01);
		panel01.setBorder(titled);
		JLabel lbl_dbType = new JLabel("数据库类型:");
		JLabel lbl01 = new JLabel("Open9000数据库名称:");
		JLabel lbl02 = new JLabel("账套:");
		JLabel lbl05 = new JLabel("数据库编码方式:");

		JLabel lbl_user = new JLabel("用户名:");
		JLabel lbl_pw = new JLabel("密码:");

		txtDBPath = new JTextField();
		btnConnect = new JButton("连接");
		cmbCorp = new JComboBox<String>();
		cmbCorp.setEditable(false);

		// The codeset is passed on as its index, so positions matter: 0 GBK, 1 UTF-8, 2 GB2312, 3
		// ISO-8859-1 end up in m_DB2Codeset. Reordering these entries changes the value sent to
		// the import.
		Vector<String> vDB2Codeset = new Vector<String>();
		vDB2Codeset.add(0, "GBK");
		vDB2Codeset.add(1, "UTF-8");
		vDB2Codeset.add(2, "GB2312");
		vDB2Codeset.add(3, "ISO-8859-1");

		cmbCodeset = new JComboBox<String>(vDB2Codeset);
		cmbCodeset.setSelectedIndex(0);
		cmbCodeset.setEditable(false);

		// The text of these entries is matched in connect() and setUIVariants() to set dbType. The
		// first entry gives 0 and the second gives 1; renaming one leaves dbType at its previous
		// value.
		Vector<String> dbType = new Vector<String>();
		dbType.add(0, "DB2");
		dbType.add(1, "MSSQL");

		cmbDBType = new JComboBox<String>(dbType);
		cmbDBType.setSelectedIndex(0);
		cmbDBType.setEditable(false);

		txtDBUser = new JTextField();
		txtDBPW = new JTextField();

		// Rows counted from y: 1 type, 2 database name, 3 corporation, 4 codeset, 5 user, 6
		// password.
		int x = 1, y = 1;
		panel01.add(lbl_dbType, new CellConstraints(x, y, 1, 1));
		panel01.add(lbl01, new CellConstraints(x, y + 1, 1, 1));
		panel01.add(lbl02, new CellConstraints(x, y + 2, 1, 1));
		panel01.add(lbl05, new CellConstraints(x, y + 3, 1, 1));
		panel01.add(lbl_user, new CellConstraints(x, y + 4, 1, 1));
		panel01.add(lbl_pw, new CellConstraints(x, y + 5, 1, 1));

		panel01.add(txtDBUser, new CellConstraints(x + 1, y + 4, 2, 1));
		panel01.add(txtDBPW, new CellConstraints(x + 1, y + 5, 2, 1));
		panel01.add(cmbDBType, new CellConstraints(x + 1, y, 2, 1));
		// The database name takes only the middle column so the connect button fits beside it in
		// column 3; the other fields span both columns.
		panel01.add(txtDBPath, new CellConstraints(x + 1, y + 1, 1, 1));
		panel01.add(btnConnect, new CellConstraints(x + 2, y + 1, 1, 1));
		panel01.add(cmbCorp, new CellConstraints(x + 1, y + 2, 2, 1));
		panel01.add(cmbCodeset, new CellConstraints(x + 1, y + 3, 2, 1));

		JPanel panel02 = new JPanel();// 选择升级的字典项
		FormLayout layout02 = null;
		// Odd columns hold checkboxes and even columns are growing gaps, giving five boxes per
		// row. Odd rows hold boxes, with 8px spacer rows between them.
		layout02 = new FormLayout(
				"fill:pref:none,fill:10px:grow,fill:pref:none,fill:10px:grow,fill:pref:none,fill:10px:grow,fill:pref:none,fill:10px:grow,fill:pref:none",
				"fill:pref:none,fill:8px:none,fill:pref:none,fill:8px:none,fill:pref:none,fill:8px:none,fill:pref:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched, "选择Open9000升级的字典项");
		panel02.setLayout(layout02);
		panel02.setBorder(titled);
		// Only these two boxes and the fourteen dictionary boxes below get this dialog as item
		// listener. The three boxes in the other-items panel are left out, so select-all and
		// invert never touch them.
		chkAll = new JCheckBox("全选", true);
		chkReverse = new JCheckBox("反选", false);
		chkAll.addItemListener(this);
		chkReverse.addItemListener(this);

		chkOpt = new JCheckBox("操作员", true);
		chkEmp = new JCheckBox("人员", true);
		chkDep = new JCheckBox("部门", true);
		chkCry = new JCheckBox("币种", true);
		chkBank = new JCheckBox("银行账号", true);
		chkOpt.addItemListener(this);
		chkEmp.addItemListener(this);
		chkDep.addItemListener(this);
		chkCry.addItemListener(this);
		chkBank.addItemListener(this);

		chkItem = new JCheckBox("项目", true);
		chkItemType = new JCheckBox("项目类别", true);
		chkSettleMode = new JCheckBox("结算方式", true);
		chkWhs = new JCheckBox("仓库", true);
		chkAccount = new JCheckBox("科目", true);
		chkItem.addItemListener(this);
		chkItemType.addItemListener(this);
		chkSettleMode.addItemListener(this);
		chkWhs.addItemListener(this);
		chkAccount.addItemListener(this);

		chkVchType = new JCheckBox("凭证类别", true);
		chkUnit = new JCheckBox("计量单位", true);
		chkMtl = new JCheckBox("物料", true);
		chkDealer = new JCheckBox("往来户", true);
		chkVchType.addItemListener(this);
		chkUnit.addItemListener(this);
		chkMtl.addItemListener(this);
		chkDealer.addItemListener(this);

		panel02.add(chkAll, new CellConstraints(3, 1, 2, 1));
		panel02.add(chkReverse, new CellConstraints(5, 1, 2, 1));
		panel02.add(chkOpt, new CellConstraints(1, 3, 1, 1));
		panel02.add(chkEmp, new CellConstraints(3, 3, 1, 1));
		panel02.add(chkDep, new CellConstraints(5, 3, 1, 1));
		panel02.add(chkCry, new CellConstraints(7, 3, 1, 1));
		panel02.add(chkBank, new CellConstraints(9, 3, 1, 1));
		panel02.add(chkItem, new CellConstraints(1, 5, 1, 1));
		panel02.add(chkItemType, new CellConstraints(3, 5, 1, 1));
		panel02.add(chkSettleMode, new CellConstraints(5, 5, 1, 1));
		panel02.add(chkWhs, new CellConstraints(7, 5, 1, 1));
		panel02.add(chkAccount, new CellConstraints(9, 5, 1, 1));
		panel02.add(chkVchType, new CellConstraints(1, 7, 1, 1));
		panel02.add(chkUnit, new CellConstraints(3, 7, 1, 1));
		panel02.add(chkMtl, new CellConstraints(5, 7, 1, 1));
		panel02.add(chkDealer, new CellConstraints(7, 7, 1, 1));

		JPanel panel03 = new JPanel();// 选择升级的其它项
		FormLayout layout03 = null;
		layout03 = new FormLayout("fill:100px:none,fill:60px:grow,fill:pref:none",
				"fill:pref:none,fill:8px:none,fill:pref:none");
		etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched, "选择Open9000升级的其它项");
		panel03.setLayout(layout03);
		panel03.setBorder(titled);
		JLabel lbl03 = new JLabel("业务数据设置:");
		JLabel lbl04 = new JLabel("总账数据设置:");
		// These three start unchecked, unlike the dictionary boxes, so ledger and balance data are
		// only migrated when chosen explicitly.
		chkGLInit = new JCheckBox("期初余额");
		chkGLVch = new JCheckBox("凭证");
		chkBiz = new JCheckBox("库存和收付款余额");
		panel03.add(lbl03, new CellConstraints(1, 1, 1, 1));
		panel03.add(chkBiz, new CellConstraints(2, 1, 2, 1));
		panel03.add(lbl04, new CellConstraints(1, 3, 1, 1));
		panel03.add(chkGLInit, new CellConstraints(2, 3, 1, 1));
		panel03.add(chkGLVch, new CellConstraints(3, 3, 1, 1));

		JPanel panel04 = new JPanel();// 操作按钮
		FormLayout layout04 = null;
		layout04 = new FormLayout(
				"fill:pref:grow,fill:8px:none,fill:60px:none,fill:8px:none,fill:60px:none,fill:8px:none",
				"fill:pref:none");
		panel04.setLayout(layout04);
		btnOK = new JButton("确定");
		btnCancel = new JButton("取消");
		panel04.add(btnOK, new CellConstraints(3, 1, 1, 1));
		panel04.add(btnCancel, new CellConstraints(5, 1, 1, 1));

		// Outer grid with 10px margins; the four panels sit in column 2, rows 2, 4, 6 and 8.
		LayoutManager layout = new FormLayout(
				"fill:10px:none,fill:pref:grow,fill:10px:none",
				"fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none");
		setLayout(layout);
		this.add(panel01, new CellConstraints(2, 2, 1, 1));
		this.add(panel02, new CellConstraints(2, 4, 1, 1));
		this.add(panel03, new CellConstraints(2, 6, 1, 1));
		this.add(panel04, new CellConstraints(2, 8, 1, 1));

		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});

		// An exception from commit() is only printed to standard error. The steps after the
		// throwing one are skipped without any message to the user.
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Uses the application's global environment, which AppLogin() checks for
					// before the dialog is opened from main().
					commit(App.getGlobalEnv(), _viewerMgr);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		// Fixed 460 by 475 pixel start size; the dialog stays resizable, and the outer middle
		// column grows with it.
		this.setSize(Default_Width, Default_Height);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(true);
	}

	/**
	 * Reacts only to a box becoming selected. Selecting chkAll checks all fourteen dictionary
	 * boxes and clears chkReverse; selecting chkReverse flips each of them and clears chkAll.
	 * Deselection events, including those these setSelected calls fire back into this method, fall
	 * through, so unchecking chkReverse does not invert again and it must be checked anew.
	 * Example: with only chkOpt and chkEmp checked, checking chkReverse leaves those two unchecked
	 * and the other twelve checked.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (source.equals(chkAll)) {
				chkReverse.setSelected(false);
				chkOpt.setSelected(true);
				chkAccount.setSelected(true);
				chkBank.setSelected(true);
				chkCry.setSelected(true);
				chkDep.setSelected(true);
				chkEmp.setSelected(true);
				chkItem.setSelected(true);
				chkItemType.setSelected(true);
				chkSettleMode.setSelected(true);
				chkWhs.setSelected(true);
				chkUnit.setSelected(true);
				chkMtl.setSelected(true);
				chkDealer.setSelected(true);
				chkVchType.setSelected(true);
			} else if (source.equals(chkReverse)) {
				chkAll.setSelected(false);
				chkOpt.setSelected(!chkOpt.isSelected());
				chkAccount.setSelected(!chkAccount.isSelected());
				chkBank.setSelected(!chkBank.isSelected());
				chkCry.setSelected(!chkCry.isSelected());
				chkDep.setSelected(!chkDep.isSelected());
				chkEmp.setSelected(!chkEmp.isSelected());
				chkItem.setSelected(!chkItem.isSelected());
				chkItemType.setSelected(!chkItemType.isSelected());
				chkSettleMode.setSelected(!chkSettleMode.isSelected());
				chkWhs.setSelected(!chkWhs.isSelected());
				chkUnit.setSelected(!chkUnit.isSelected());
				chkMtl.setSelected(!chkMtl.isSelected());
				chkDealer.setSelected(!chkDealer.isSelected());
				chkVchType.setSelected(!chkVchType.isSelected());
			}
		}
	}

	/**
	 * Disposes the dialog without running any import.
	 */
	private void cancel() {
		this.dispose();
	}

	/**
	 * Runs the migration by snapshotting the form, preparing both helper modules, then running
	 * each selected step in a fixed order. A step that fails sets the shared error flag, and the
	 * run continues with the next step. A step that succeeds turns its checkbox red and unchecks
	 * it, so pressing OK again repeats only steps that failed or were not chosen.
	 */
	private void commit(Env env, IBillViewerMgr viewerMgr) throws Throwable {
		// Must come first: every b* flag and connection field read below is set here from the
		// current widgets.
		setUIVariants();

		// If either initialisation returns false, commit() returns without a message and without
		// running any step.
		if (!modUpgradeGL.InitForUpgrade(m_DBName, m_CorpID, m_DB2Codeset, dbType, m_DBUser, m_DBPD, env)) {
			return;
		}

		if (modUpgradeBiz.InitForUpgrade(m_CorpID) == false) {
			return;
		}

		String sInfor = "";
		System.out.println("升级中...");
		// 升级操作员
		if (bOpt) {
			// Each block below has the same shape. The import's boolean result picks the message,
			// and that message is printed and appended to the log file whether or not the step
			// worked.
			if (modUpgradeGL.ImportOperator()) {
				chkOpt.setForeground(Color.RED);
				chkOpt.setSelected(false);
				sInfor = "...升级操作员已完成!";
			} else {
				sInfor = "...升级操作员过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级银行账号
		if (bBank) {
			if (modUpgradeGL.ImportBankAccount(env)) {
				chkBank.setForeground(Color.RED);
				chkBank.setSelected(false);
				sInfor = "...升级银行账户已完成!";
			} else {
				sInfor = "...升级银行账户过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级币种
		if (bCry) {
			if (modUpgradeGL.ImportCurrency(env)) {
				chkCry.setForeground(Color.RED);
				chkCry.setSelected(false);
				sInfor = "...升级币种已完成!";
			} else {
				sInfor = "...升级币种过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级部门
		if (bDep) {
			if (modUpgradeGL.ImportDepartment(env)) {
				chkDep.setForeground(Color.RED);
				chkDep.setSelected(false);
				sInfor = "...升级部门已完成!";
			} else {
				sInfor = "...升级部门过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级人员
		if (bEmp) {
			if (modUpgradeGL.ImportEmployee(env)) {
				chkEmp.setForeground(Color.RED);
				chkEmp.setSelected(false);
				sInfor = "...升级人员已完成!";
			} else {
				sInfor = "...升级人员过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级项目类型
		if (bItemType) {
			// Item types run before items, and further down the extended properties and strategy
			// run before dealers and materials. Changing this order changes what already exists
			// when the later imports run.
			if (modUpgradeGL.ImportItemType(env)) {
				chkItemType.setForeground(Color.RED);
				chkItemType.setSelected(false);
				sInfor = "...升级项目类型已完成!";
			} else {
				sInfor = "...升级项目类型过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级项目
		if (bItem) {
			if (modUpgradeGL.ImportItem(env)) {
				chkItem.setForeground(Color.RED);
				chkItem.setSelected(false);
				sInfor = "...升级项目已完成!";
			} else {
				sInfor = "...升级项目过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级结算方式
		if (bSettleMode) {
			if (modUpgradeGL.ImportSettleMode(env)) {
				chkSettleMode.setForeground(Color.RED);
				chkSettleMode.setSelected(false);
				sInfor = "...升级结算方式已完成!";
			} else {
				sInfor = "...升级结算方式过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级仓库 ImportWareHouse
		if (bWhs) {
			if (modUpgradeGL.ImportWareHouse(env)) {
				chkWhs.setForeground(Color.RED);
				chkWhs.setSelected(false);
				sInfor = "...升级仓库已完成!";
			} else {
				sInfor = "...升级仓库过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级科目
		if (bAccount) {
			if (modUpgradeGL.ImportAccount(env)) {
				chkAccount.setForeground(Color.RED);
				chkAccount.setSelected(false);
				sInfor = "...升级科目已完成!";
			} else {
				sInfor = "...升级科目过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级凭证类别
		if (bVchType) {
			if (modUpgradeGL.ImportVoucherType(env)) {
				chkVchType.setForeground(Color.RED);
				chkVchType.setSelected(false);
				sInfor = "...升级凭证类别已完成!";
			} else {
				sInfor = "...升级凭证类别过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级计量单位
		if (bUnit) {
			// Units are imported by the business module, but a failure still sets the flag on
			// modUpgradeGL, which is the only flag checked at the end.
			if (modUpgradeBiz.ImportUnit(env)) {
				chkUnit.setForeground(Color.RED);
				chkUnit.setSelected(false);
				sInfor = "...升级计量单位已完成!";
			} else {
				sInfor = "...升级计量单位过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 预设往来户、物料扩展字典属性
		if (bMtl || bDealer) {
			// 往来户、物料扩展字典属性
			if (bMtl) {
				// The code and label passed here differ only between materials ("11") and dealers
				// ("12"). These preset steps neither recolour nor uncheck a box, so they run again
				// on every commit that includes materials or dealers. The shared strategy step
				// below runs once when either box is checked.
				if (modUpgradeBiz.PreSetDicExpand("11", "物料类别", env)) {
					sInfor = "...升级物料扩展字典属性已完成!";
				} else {
					sInfor = "...升级物料扩展字典属性过程中遇到错误!";
					modUpgradeGL.setHasError(true);
				}
				System.out.println(sInfor);
				modCommon.WriteInfo(m_sLogFile, sInfor);
			}
			if (bDealer) {
				if (modUpgradeBiz.PreSetDicExpand("12", "往来户类别", env)) {
					sInfor = "...升级往来户扩展字典属性已完成!";
				} else {
					sInfor = "...升级往来户扩展字典属性过程中遇到错误!";
					modUpgradeGL.setHasError(true);
				}
				System.out.println(sInfor);
				modCommon.WriteInfo(m_sLogFile, sInfor);
			}
			// 预设往来户、物料字典策略
			if (modUpgradeBiz.PreSetStrategy(env)) {
				sInfor = "...升级物料和往来户字典策略已完成!";
			} else {
				sInfor = "...升级物料和往来户字典策略过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级往来户
		if (bDealer) {
			if (modUpgradeBiz.ImportDealer(env)) {
				chkDealer.setForeground(Color.RED);
				chkDealer.setSelected(false);
				sInfor = "...升级往来户已完成!";
			} else {
				sInfor = "...升级往来户过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级物料
		if (bMtl) {
			if (modUpgradeBiz.ImportMaterial(env)) {
				chkMtl.setForeground(Color.RED);
				chkMtl.setSelected(false);
				sInfor = "...升级物料已完成!";
			} else {
				sInfor = "...升级物料过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级总账期初余额
		if (bGLInit) {
			if (modUpgradeGL.ImportQCYE(env)) {
				chkGLInit.setForeground(Color.RED);
				chkGLInit.setSelected(false);
				sInfor = "...升级总账期初余额已完成!";
			} else {
				sInfor = "...升级总账期初余额过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级总账凭证
		if (bGLVch) {
			if (modUpgradeGL.ImportVoucher(env)) {
				chkGLVch.setForeground(Color.RED);
				chkGLVch.setSelected(false);
				sInfor = "...升级总账凭证已完成!";
			} else {
				sInfor = "...升级总账凭证过程中遇到错误!";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// 升级库存和收付款余额
		if (bBiz) {
			// Balances are imported only when this pre-check passes; a failed check logs a
			// settings-mismatch message instead.
			if (modUpgradeBiz.CheckBeforeImportBiz(env)) {
				// Because of &&, the money balance import runs only when the storage balance
				// import returned true; both receive the viewer manager.
				if (modUpgradeBiz.ImportStorageBalance(env, viewerMgr) && modUpgradeBiz.ImportStorageMoneyBalance(env, viewerMgr)) {
					chkBiz.setForeground(Color.RED);
					chkBiz.setSelected(false);
					sInfor = "...升级库存和收付款余额已完成!";
				} else {
					sInfor = "...升级库存和收付款余额过程中遇到错误!";
					modUpgradeGL.setHasError(true);
				}
			} else {
				sInfor = "O9与MTERP系统设置环境不一致";
				modUpgradeGL.setHasError(true);
			}
			System.out.println(sInfor);
			modCommon.WriteInfo(m_sLogFile, sInfor);
		}
		// A run without failures ends with no closing message and leaves the dialog open; only the
		// error flag leads to this warning, which names the log file.
		if (modUpgradeGL.HasError()) {
			sInfor = "导入过程中有错误,详细内容请查看日志文件(" + m_sLogFile + ").";
			JOptionPane.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	/**
	 * Validates the database name, maps the type combo to dbType, and opens the source connection
	 * through modDBFunction.Init with the trimmed user and password. On failure the corporation
	 * combo is emptied so no stale entries stay selectable. On success the name is kept in
	 * m_DBName and the combo is reloaded.
	 */
	private void connect() {
		String sInfor = "请输入Open9000数据库名称!";
		String sDBName = txtDBPath.getText().trim();
		// An empty or all-blank name stops here, before any connection attempt.
		if (sDBName.length() == 0) {
			JOptionPane.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// 取得数据库类型
		String sDBType = (String) cmbDBType.getSelectedItem();
		// The first type entry maps to 0 and the second to 1; any other text would keep the
		// previous dbType, which starts at -1.
		if (sDBType.equalsIgnoreCase("DB2")) {
			dbType = 0;
		} else if (sDBType.equalsIgnoreCase("MSSQL")) {
			dbType = 1;
		}

		boolean br = modDBFunction.Init(sDBName, dbType, txtDBUser.getText().trim(), txtDBPW.getText().trim());
		if (!br) {

			sInfor = "连接数据库" + sDBName + "失败!";
			JOptionPane.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);

			// 清掉所有帐套信息
			if (cmbCorp.getItemCount() > 0) {
				cmbCorp.removeAllItems();
			}

			return;
		} else {
			sInfor = "连接数据库" + sDBName + "成功!";
			JOptionPane.showMessageDialog(null, sInfor, "提示", JOptionPane.INFORMATION_MESSAGE);
			m_DBName = sDBName;
			setCorpCmd();
		}
	}

	/**
	 * 设置账套
	 */
	private void setCorpCmd() {
		// Rows with id 0 or below are left out of the list.
		String sql = "select id,name from GP_CORPORATION where id > 0";
		String sName = "";
		int nCorpID = -1;
		if (cmbCorp.getItemCount() > 0) {
			cmbCorp.removeAllItems();
		}

		if (g_Corps != null && !g_Corps.isEmpty()) {
			g_Corps = new HashMap<String, Integer>();
		}
		try {
			// Looks up the statement by m_DBName, which connect() sets just before calling this,
			// so it relies on the connection opened by Init.
			Statement stmt = modDBFunction.getDBStatement(m_DBName);// 在这儿进行数据库的连接
			ResultSet DB2rst = stmt.executeQuery(sql);
			if (DB2rst != null) {
				while (DB2rst.next()) {
					sName = DB2rst.getString("name");
					nCorpID = DB2rst.getInt("id");
					// Keyed by display name: two corporations with the same name collapse to one
					// entry holding the id read last.
					g_Corps.put(sName, nCorpID);
				}
				// The combo follows the HashMap's key order, not the query's row order.
				Set<String> keySet = g_Corps.keySet();
				for (String s : keySet) {
					cmbCorp.addItem(s);
				}
				cmbCorp.setSelectedIndex(0);
				DB2rst.close();
			}
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every widget value into the fields that commit() and the helper modules use, and logs
	 * the chosen database and corporation id. The database name is read again from the text field,
	 * so text edited after connecting replaces the name used to connect.
	 */
	private void setUIVariants() {
		m_DBName = txtDBPath.getText().trim();

		if (cmbCorp.getItemCount() > 0) {
			// The combo shows names, and the id comes from g_Corps by that name; with no
			// corporation listed the id is -1.
			Object oCorpID = cmbCorp.getSelectedItem();
			String sCorpID = VariantConvertor.toString(oCorpID);
			m_CorpID = g_Corps.get(sCorpID).intValue();
		} else {
			m_CorpID = -1;
		}

		// Stored as an index, so choosing UTF-8 gives 1.
		m_DB2Codeset = cmbCodeset.getSelectedIndex();

		// 取得数据库类型
		String sDBType = (String) cmbDBType.getSelectedItem();
		if (sDBType.equalsIgnoreCase("DB2")) {
			dbType = 0;
		} else if (sDBType.equalsIgnoreCase("MSSQL")) {
			dbType = 1;
		}

		m_DBUser = txtDBUser.getText().trim();
		m_DBPD = txtDBPW.getText().trim();

		// commit() reads these copies rather than the checkboxes, so the boxes it unchecks on
		// success do not change which steps run in the same call.
		bOpt = chkOpt.isSelected();
		bEmp = chkEmp.isSelected();
		bDep = chkDep.isSelected();
		bCry = chkCry.isSelected();
		bBank = chkBank.isSelected();
		bItem = chkItem.isSelected();
		bItemType = chkItemType.isSelected();
		bAccount = chkAccount.isSelected();
		bSettleMode = chkSettleMode.isSelected();
		bWhs = chkWhs.isSelected();
		bVchType = chkVchType.isSelected();
		bGLInit = chkGLInit.isSelected();
		bGLVch = chkGLVch.isSelected();
		bUnit = chkUnit.isSelected();
		bDealer = chkDealer.isSelected();
		bMtl = chkMtl.isSelected();
		bBiz = chkBiz.isSelected();
		String sInfor = "数据库名:" + m_DBName + ";账套ID:" + m_CorpID;
		System.out.println(sInfor);
		modCommon.WriteInfo(m_sLogFile, sInfor);

	}

	/**
	 * Initial dialog size in pixels, applied once in the constructor.
	 */
	private final int Default_Width = 460;
	private final int Default_Height = 475;

	/** 窗口标题 */
	private static final String gsFrameTitle = "从Open9000产品升级到myERP产品(09.12.31版本)的工具";

	/**
	 * Log file for every message written through modCommon.WriteInfo; its path is also shown in
	 * the final error dialog.
	 */
	private static String m_sLogFile = "C:/O9ToERPInfo.log";

	// 从用户所填的字段中得到的信息
	private javax.swing.JTextField txtDBPath = null;// Open9000数据库名称

	private javax.swing.JTextField txtDBUser = null;// Open9000数据库访问用户

	private javax.swing.JTextField txtDBPW = null;// 密码

	/**
	 * Filled by setCorpCmd() with corporation names; each name maps to its id through g_Corps.
	 */
	private javax.swing.JComboBox cmbCorp = null;// 账套

	private javax.swing.JComboBox cmbCodeset = null;// 编码方式

	/**
	 * Holds the database type names that are matched to set dbType.
	 */
	private javax.swing.JComboBox cmbDBType = null;

	private javax.swing.JButton btnConnect = null;

	private javax.swing.JButton btnOK = null;

	private javax.swing.JButton btnCancel = null;

	// 升级的字典表
	private javax.swing.JCheckBox chkAll = null;

	private javax.swing.JCheckBox chkReverse = null;

	private javax.swing.JCheckBox chkOpt = null;

	private javax.swing.JCheckBox chkEmp = null;

	private javax.swing.JCheckBox chkDep = null;

	private javax.swing.JCheckBox chkCry = null;

	private javax.swing.JCheckBox chkBank = null;

	private javax.swing.JCheckBox chkItem = null;

	private javax.swing.JCheckBox chkItemType = null;

	private javax.swing.JCheckBox chkAccount = null;

	private javax.swing.JCheckBox chkSettleMode = null;

	private javax.swing.JCheckBox chkWhs = null;

	private javax.swing.JCheckBox chkVchType = null;

	private javax.swing.JCheckBox chkGLInit = null;

	private javax.swing.JCheckBox chkGLVch = null;

	private javax.swing.JCheckBox chkUnit = null;

	private javax.swing.JCheckBox chkDealer = null;

	private javax.swing.JCheckBox chkMtl = null;

	private javax.swing.JCheckBox chkBiz = null;

	// 升级变量
	private boolean bOpt = false;

	private boolean bEmp = false;

	private boolean bDep = false;

	private boolean bCry = false;

	private boolean bBank = false;

	private boolean bItem = false;

	private boolean bItemType = false;

	private boolean bAccount = false;

	private boolean bVchType = false;

	private boolean bSettleMode = false;

	private boolean bWhs = false;

	private boolean bGLInit = false;

	private boolean bGLVch = false;

	private boolean bUnit = false;

	private boolean bDealer = false;

	private boolean bMtl = false;
	
	private boolean bBiz = false;

	/**
	 * Set when a connection succeeds, and overwritten from the text field in setUIVariants().
	 */
	private String m_DBName = "";

	private String m_DBUser = "";

	private String m_DBPD = "";

	/**
	 * -1 means no corporation was listed when the form was read.
	 */
	private int m_CorpID = -1;

	/**
	 * Index into the codeset list built in the constructor.
	 */
	private int m_DB2Codeset = 0;

	/**
	 * 0 or 1 from the type combo; -1 until a selection has been read.
	 */
	private int dbType = -1;

	// 账套
	private static HashMap<String, Integer> g_Corps = new HashMap<String, Integer>();

	/**
	 * Set by AppLogin() and passed to the dialog by main().
	 */
	private static IBillViewerMgr g_viewerMgr = null;

	/**
	 * Creates and starts the main application shell with the server and service read from
	 * SharedBundle, keeping its viewer manager in g_viewerMgr. Returns false when the application
	 * instance, its global environment, or that environment's DSN is missing or blank; main() then
	 * skips the dialog. A failure while reading the settings is rethrown through
	 * BKException.dealEx.
	 */
	public static Boolean AppLogin() {
		MDIMain myerp = new MDIMain();
		try {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
		myerp.init();

		// Captured before start(), so it is set even when the login check below fails.
		g_viewerMgr = myerp.mdiMainObj;

		myerp.start();
		if (App.getInstance() == null || App.getGlobalEnv() == null || StringUtil.isBlankOrNull(App.getGlobalEnv().getDSN())) {
			return false;
		}
		return true;
	}

	/**
	 * Entry point for running the tool on its own: logs in, prints the current corporation id, and
	 * opens the dialog owned by a new invisible Frame. Nothing is shown when login fails.
	 */
	public static void main(String[] args) {
		if (AppLogin()) {
			int lCorpID = App.getGlobalEnv().getCorpID();
			System.out.print("CorpID:" + lCorpID);
			// setVisible blocks here until the modal dialog is closed.
			frmSetting frm = new frmSetting(new java.awt.Frame(), g_viewerMgr);
			frm.setVisible(true);

		}
	}

}
